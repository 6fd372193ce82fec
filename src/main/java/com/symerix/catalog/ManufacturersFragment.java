/*
 * Fetches the manufacturer list for the current section from the catalog API, sorts it by name and
 * shows it in a fast-scroll list; tapping a row opens the product list for that manufacturer.
 * onCreateView wires the views and then either calls loadData or, if a list is already held, shows
 * it directly. The success listener passes the response to parseManufacturers, which fills the
 * shared manufacturers field and calls showManufacturers. The click handler reads that same list
 * by position, so the adapter and the list must stay in step.
 */
package com.symerix.catalog;

import com.symerix.config.ApiConfig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.version2.filter.viewmodel.AggregationVM;
import com.symerix.version2.productList.ProductListActivity;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManufacturersFragment extends Fragment {

    /**
     * Null until a response is parsed; the field outlives view recreation on the same fragment
     * instance, which lets onCreateView skip the network call.
     */
    private ArrayList<Manufacturer> manufacturers;

    private PreferencesHelper preferences;
    private Context           context;

    private ProgressBar pbLoading;
    private TextView    tvEmpty;

    private ListView lvManufacturers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manufacturers, container, false);

        context     = getActivity();
        preferences = new PreferencesHelper(context);

        pbLoading = (ProgressBar) rootView.findViewById(R.id.pb_manufacturers_loading);
        pbLoading.setVisibility(View.VISIBLE);

        tvEmpty = (TextView) rootView.findViewById(R.id.tv_manufacturers_empty);
        tvEmpty.setVisibility(View.GONE);

        lvManufacturers = (ListView) rootView.findViewById(R.id.lv_manufacturers);
        lvManufacturers.setFastScrollEnabled(true);

        if (manufacturers == null) {
            loadData();
        } else {
            showManufacturers();
        }

        return rootView;
    }

    private void loadData() {
        // The section id goes both into the URL query string and into the params map handed to the
        // request.
        String columns = "?section=" + preferences.getSectionId();

        String url = ApiConfig.API_URL + "wscatalog/manufacturers" + columns;

        Map<String, String> params = new HashMap<>();
        params.put("section", preferences.getSectionId());

        JsonObjectRequest request = new JsonObjectRequest(
                getActivity(),
                Request.Method.GET,
                url,
                params,
                null,
                loadSuccessListener,
                loadErrorListener);
        // The request runs asynchronously and reports to the listener fields below, which are set
        // by field initializers at construction and so exist before this call.
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(request);
    }

    /**
     * Handles the manufacturers response: shows the error description or parses the list.
     */
    private final Response.Listener<JSONObject> loadSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonResponseObj) {
            pbLoading.setVisibility(View.GONE);
            try {
                // If the response has no "result" object, optJSONObject returns null and the next
                // line throws, which lands in the catch and shows the empty text.
                JSONObject jsonResult = jsonResponseObj.optJSONObject("result");
                if (jsonResult.optBoolean("error")) {
                    tvEmpty.setText(jsonResult.optString("description"));
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                    parseManufacturers(jsonResponseObj.optJSONArray("response"));
                }
            } catch (Exception e) {
                // Only visibility changes here, so the text view keeps whatever text it already
                // had.
                tvEmpty.setVisibility(View.VISIBLE);
            }
        }
    };

    private final Response.ErrorListener loadErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            pbLoading.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Entries that fail to convert are logged and skipped, so the list can be shorter than the
     * array; a fresh list replaces any earlier one.
     */
    private void parseManufacturers(JSONArray jsonManufacturers) {
        manufacturers = new ArrayList<>();
        int jsonLength = jsonManufacturers.length();
        for (int i = 0; i < jsonLength; i++) {
            try {
                Manufacturer manufacturer = Manufacturer.generateManufacturer(jsonManufacturers.getJSONObject(i));
                manufacturers.add(manufacturer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // CustomComparator uses String.compareTo, which is case-sensitive: "Zeta" sorts before
        // "alpha" because uppercase letters have lower code points.
        Collections.sort(manufacturers, new CustomComparator());

        showManufacturers();
    }

    private void showManufacturers() {
        // context was taken from getActivity() in onCreateView and may be null if the fragment had
        // no activity then.
        if (context == null) return;
        ManufacturersAdapter adapter = new ManufacturersAdapter(context, 0, manufacturers);
        lvManufacturers.setAdapter(adapter);

        lvManufacturers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                try{
                    // Any exception from the analytics call is swallowed so that navigation still
                    // happens.
                    FacebookAnalyticsSingleton.getInstance(getActivity()).eventManufacturerNavigation(manufacturers.get(i));
                } catch (Exception e){

                }

                Intent intent = new Intent().setClass(getActivity(), ProductListActivity.class);

                // Position i indexes the same sorted list the adapter was built from, so the
                // tapped row and the extras refer to the same manufacturer.
                intent.putExtra("com.symerix.version2.productList.id", manufacturers.get(i).getId());
                intent.putExtra("com.symerix.version2.productList.name", manufacturers.get(i).getName());
                intent.putExtra("com.symerix.version2.productList.type", AggregationVM.TypeCatalog.MANUFACTURER);
                intent.putExtra("com.symerix.version2.productList.section", preferences.getSectionName());

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
            }
        });

        // Needed on the cached path, where no response listener runs to hide the progress bar
        // shown in onCreateView.
        pbLoading.setVisibility(View.GONE);
    }

    private class CustomComparator implements Comparator<Manufacturer> {
        @Override
        public int compare(Manufacturer manufacturer1, Manufacturer manufacturer2) {
            return manufacturer1.getName().compareTo(manufacturer2.getName());
        }
    }
}
