/*
 * Loads every country and its geozones from the server and shows them in a list. When the user
 * taps a different geozone, it posts that choice to the server. On success it writes the chosen
 * geozone and its country to preferences, and only then tells the host activity through
 * OnGeozoneSelectedListener. The tapped position is kept in selectedPos between the tap and the
 * asynchronous reply. When the fragment is opened with fromAccountUser set, the current geozone is
 * highlighted and a confirmation dialog comes before the change request.
 */
package com.symerix.geozones;

import com.symerix.config.ApiConfig;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeozonesFragment extends Fragment {
    /**
     * Set by casting the host activity in onAttach; a host that does not implement the interface
     * fails there with a ClassCastException.
     */
    private OnGeozoneSelectedListener mListener;
    private ProgressBar pbLoading;

    private ArrayList<Geozone> geozones;
    private TextView tvEmpty;
    private ListView lvGeozones;
    private Context context;
    private PreferencesHelper preferences;
    /**
     * Read from the fromAccountUser argument in onCreateView; it stays false when no arguments are
     * passed.
     */
    private Boolean fromAccountUser = false;
    /**
     * Index into geozones, set on tap and read by selectSuccessListener. The reply uses whatever
     * row is at this index when it arrives.
     */
    private int selectedPos;

    public interface OnGeozoneSelectedListener {
        void onGeozoneSelected();
    }

    public GeozonesFragment() {
    }

    private final Response.Listener<JSONObject> loadSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            pbLoading.setVisibility(View.GONE);
            try {
                // A server error shows its description in the empty-state text. The catch shows
                // that view with whatever text it already holds, for example when result or
                // response is missing.
                if (response.optJSONObject("result").optBoolean("error")) {
                    tvEmpty.setText(response.optJSONObject("result").optString("description"));
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                    parseGeozones(response.optJSONArray("response"));
                }
            } catch (Exception ex) {
                tvEmpty.setVisibility(View.VISIBLE);
            }
        }
    };

    private final Response.ErrorListener loadErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            pbLoading.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    };

    private void loadData() {

        HashMap<String, String> header = new HashMap<>();

        // Plain GET with empty headers and no body; the reply holds a result object and a response
        // array of countries.
        String urlInformation = ApiConfig.API_URL + "wsgeozone/geozones";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(getActivity(), Request.Method.GET, urlInformation, header, null, loadSuccessListener, loadErrorListener);
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(jsObjRequest);

    }

    private final Response.Listener<JSONObject> selectSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                if (response.optJSONObject("result").optBoolean("error")) {
                    pbLoading.setVisibility(View.GONE);
                    Toast.makeText(context, response.optJSONObject("result").optString("description"), Toast.LENGTH_SHORT).show();
                } else {

                    pbLoading.setVisibility(View.GONE);
                    // These values must be written before mListener is called, because the host's
                    // loadMainData builds its URL from the stored geozone id.
                    preferences.saveGeozoneId(geozones.get(selectedPos).getId());
                    preferences.saveGeozoneName(geozones.get(selectedPos).getName());
                    preferences.saveGeozoneImage(geozones.get(selectedPos).getImageSmall());
                    preferences.saveCountryId(geozones.get(selectedPos).getCountryId());
                    preferences.saveCountryName(geozones.get(selectedPos).getCountryName());

                    // Marks first use as over once a geozone change succeeds.
                    preferences.saveFirstUse(false);
                    mListener.onGeozoneSelected();
                }
            } catch (Exception ex) {
                pbLoading.setVisibility(View.GONE);
                Toast.makeText(context, getString(R.string.comm_unexpected_error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private final Response.ErrorListener selectErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            pbLoading.setVisibility(View.GONE);
            Toast.makeText(context, getString(R.string.comm_unexpected_error), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Flattens the countries into one list in server order, adding each country's header and zone
     * rows from Geozone.generateGeozonesFromCountry. An entry that is not an object throws in
     * getJSONObject and is skipped without stopping the loop. Example: countries with three zones
     * and one zone give 4 + 1 = 5 rows.
     */
    private void parseGeozones(JSONArray jsonGeozones) {

        geozones = new ArrayList<>();

        for (int i = 0; i < jsonGeozones.length(); i++) {
            try {
                ArrayList<Geozone> geozonesByCountry = Geozone.generateGeozonesFromCountry(jsonGeozones.getJSONObject(i));
                geozones.addAll(geozonesByCountry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        showGeozones();
    }

    private void selectGeozone(String selectedGeozoneId) {
        pbLoading.setVisibility(View.VISIBLE);

        String urlInformation = ApiConfig.API_URL + "wscustomer/changegeozone";

        JSONObject jsonBody = new JSONObject();

        try {
            // The server receives only the chosen id under geo_zone, and the POST is sent with no
            // headers.
            jsonBody.put("geo_zone", selectedGeozoneId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(getActivity(), Request.Method.POST, urlInformation, null, jsonBody, selectSuccessListener, selectErrorListener);
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(jsObjRequest);
    }

    private void selectGeozoneAlert(final String selectedGeozoneId) {
        // Outside the account screen the change is sent at once. From the account screen a
        // confirmation dialog sends it only after accept, and nothing happens if the fragment has
        // no context.
        if (!fromAccountUser) {
            selectGeozone(selectedGeozoneId);
        } else {
            if (getContext() != null) {
                MaterialDialog dialog = new MaterialDialog(requireContext(), MaterialDialog.getDEFAULT_BEHAVIOR());
                dialog.title(R.string.title_geozone_question, null);
                dialog.message(R.string.text_geozone_question, null, null);
                // Confirm before changing the geozone
                dialog.positiveButton(R.string.accept, null, materialDialog -> {
                    selectGeozone(selectedGeozoneId);
                    return null;
                });
                dialog.show();
            }
        }
    }

    private void showGeozones() {
        // Returns without drawing when context is null, because the adapter needs it.
        if (context == null) {
            return;
        }

        String selectedGeozoneId;
        if (fromAccountUser) {
            selectedGeozoneId = preferences.getGeozoneId();
        } else {
            // Outside the account screen no row counts as current, so no row is highlighted and a
            // tap on any zone with a non-empty id sends a change request.
            selectedGeozoneId = "";
        }
        GeozonesAdapter adapter = new GeozonesAdapter(context, 0, geozones, selectedGeozoneId);
        lvGeozones.setAdapter(adapter);


        lvGeozones.setOnItemClickListener((adapterView, itemView, position, id) -> {
            // Tapping the geozone that is already current does nothing, so no request is sent that
            // would change nothing.
            if (!geozones.get(position).getId().equalsIgnoreCase(selectedGeozoneId)) {
                this.selectedPos = position;
                // Analytics failures are swallowed so that they never block the selection.
                try {
                    FacebookAnalyticsSingleton fbSingleton = FacebookAnalyticsSingleton.getInstance(getActivity());
                    fbSingleton.eventGeozoneNavigation(geozones.get(position));
                } catch (Exception ignored) {
                }

                String selectedGeozoneId1 = geozones.get(position).getId();
                selectGeozoneAlert(selectedGeozoneId1);

            }
        });

        pbLoading.setVisibility(View.GONE);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnGeozoneSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnGeozoneSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_geozones, container, false);

        context = getActivity();

        preferences = new PreferencesHelper(context);

        pbLoading = view.findViewById(R.id.pb_geozones_loading);
        pbLoading.setVisibility(View.VISIBLE);

        tvEmpty = view.findViewById(R.id.tv_geozones_empty);
        tvEmpty.setVisibility(View.GONE);

        this.lvGeozones = (ListView) view.findViewById(R.id.lv_geozones);
        this.lvGeozones.setFastScrollEnabled(true);

        if (getArguments() != null) {
            fromAccountUser = getArguments().getBoolean("fromAccountUser", false);
        }

        // geozones survives when only the view is recreated, so an existing list is drawn again
        // instead of being fetched again.
        if (this.geozones == null) {
            loadData();
        } else {
            showGeozones();
        }

        return view;
    }
}
