/*
 * Fetches shops from the wsshops/shops web service, filtered by whichever of country, region and
 * position are set, and lists them sorted by distance. onCreateView starts the request only when
 * no list is held yet. Otherwise it shows the list it already has. The success listener either
 * shows the server's error description, or flattens the pages into shops, sorts them and hands
 * them to showShops, which installs the adapter and the click handler. Clicks go to the host
 * activity when it implements OnSelectedShop, captured in onAttach. The shops field stays null,
 * also for getShops, until the first response has been parsed.
 */
package com.symerix.company.shops;

import com.symerix.config.ApiConfig;

import android.app.Activity;
import android.content.Context;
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
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopListFragment extends Fragment {

    private Context context;

    private String country;
    private String region;
    private String coordinates;

    /**
     * Stays null until parseShops runs. Once set, a recreated view reuses it and no new request is
     * made.
     */
    private ArrayList<Shop> shops;

    private ProgressBar pbLoading;
    private TextView tvEmpty;

    private ListView lvShops;
    /**
     * Stays null when the host does not implement the interface, and clicks are then ignored.
     */
    private OnSelectedShop shopListener;


    public interface OnSelectedShop {
        void onSelectedShop(Shop selShop);
    }

    /**
     * Success load shops listener.
     */
    private final Response.Listener<JSONObject> loadSuccessListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {

            pbLoading.setVisibility(View.GONE);
            try {
                // The body is expected to hold a "result" object with an error flag and a
                // description, and on success a "response" object holding "shops_pages". Any
                // exception while reading it, such as a missing "result", lands in the catch
                // below.
                if (response.optJSONObject("result").optBoolean("error")) {
                    // Show the response error message
                    tvEmpty.setText(response.optJSONObject("result").optString("description"));
                    tvEmpty.setVisibility(View.VISIBLE);

                } else {
                    // Make the empty text invisible
                    tvEmpty.setVisibility(View.GONE);
                    JSONObject result = response.optJSONObject("response");
                    JSONArray shops_pages = result.optJSONArray("shops_pages");
                    parseShops(shops_pages);
                }

            } catch (Exception ignored) {

                // No text is set here, so the empty view keeps whatever text it already had.
                tvEmpty.setVisibility(View.VISIBLE);

            }

        }
    };

    /**
     * Error load shops listener.
     */
    private final Response.ErrorListener loadErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Hiding the progress bar in both listeners keeps it from spinning after either
            // outcome.
            pbLoading.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }

    };

    /**
     * Load data from server using Volley
     */
    private void loadData() {

        String url;

        // Prepare the url to execute the webservice

        url = ApiConfig.API_URL + "wsshops/shops";

        // The first parameter present gets "?" and later ones "&". For example country "ES" with
        // coordinates "40.4,-3.7" and no region gives
        // "wsshops/shops?country=ES&position=40.4,-3.7". Values are appended as they are, without
        // URL encoding.
        if (country != null) {
            url = url + "?country=" + country;
        }
        if (region != null) {
            if (country != null) {
                url = url + "&region=" + region;
            } else {
                url = url + "?region=" + region;
            }
        }
        if (coordinates != null) {
            if (region != null || country != null) {
                url = url + "&position=" + coordinates;
            } else {
                url = url + "?position=" + coordinates;
            }
        }

        // Build the request object
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(getActivity(), Request.Method.GET,
                url, null, null, loadSuccessListener, loadErrorListener);

        // Get the request queue from VolleySingleton and add the request object
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(jsonObjectRequest);

    }

    //
    // PUBLIC METHODS
    //

    public static ShopListFragment newInstance(String country, String region, String coordinates) {

        // putString stores the key even when its value is null, so all three keys are always
        // present in these arguments.
        ShopListFragment slf = new ShopListFragment();

        Bundle args = new Bundle();

        args.putString("country", country);
        args.putString("region", region);
        args.putString("coordinates", coordinates);
        slf.setArguments(args);

        return slf;
    }

    /**
     * Parse the shop list from response.
     *
     * @param shops_pages   array of shops pages.
     *
     */

    private void parseShops(JSONArray shops_pages) {

        JSONArray pageShops;
        Shop shop;
        shops = new ArrayList<>();

        // Pages are flattened in order, and each page object is read through its "shops_page"
        // array.
        for (int i = 0; i < shops_pages.length(); i++) {

            pageShops = shops_pages.optJSONObject(i).optJSONArray("shops_page");

            for (int j = 0; j < pageShops.length(); j++) {

                shop = Shop.generateShop(pageShops.optJSONObject(j));

                shops.add(shop);
            }
        }

        // Sorting shops by distance
        Collections.sort(shops, new Comparator<Shop>() {

            // Example: distances "2.5", none and "0.8" sort to 0.8, 2.5, then the shop without a
            // distance. Collections.sort is stable, so shops without a distance keep the order the
            // server sent.
            @Override
            public int compare(Shop lhs, Shop rhs) {

                // A shop with no distance, or one that does not parse, sorts after every shop with
                // a distance.
                Float fl = parseDistance(lhs);
                Float fr = parseDistance(rhs);

                if (fl != null && fr != null) {

                    return Float.compare(fl, fr);

                } else if (fl == null && fr == null) {

                    return 0;

                } else {

                    return fl == null ? 1 : -1;
                }

            }
        });

        showShops();

    }

    /**
     * Returns null both for a missing distance and for text that is not a number, such as "abc".
     * The comparator treats the two cases alike.
     */
    private static Float parseDistance(Shop shop) {
        if (shop.getDistance() == null) {
            return null;
        }
        try {
            return Float.parseFloat(shop.getDistance());
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Show the shop list.
     */
    private void showShops() {

        // context is set in onCreateView, so a null here means the views this method uses do not
        // exist yet either.
        if (context == null) {
            return;
        }

        ShopListAdapter slAdapter = new ShopListAdapter(context, 0, shops);
        lvShops.setAdapter(slAdapter);
        lvShops.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (shopListener != null) {
                    // position indexes shops directly, which matches because the adapter was built
                    // on this same list after sorting.
                    shopListener.onSelectedShop(shops.get(position));
                }

            }
        });

        // Also hides the progress bar on the path from onCreateView where no request was made.
        pbLoading.setVisibility(View.GONE);

    }

    public ArrayList<Shop> getShops() {
        return shops;
    }


    //
    // LIFE CYCLE
    //

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {
            // A host that does not implement OnSelectedShop fails the cast and leaves shopListener
            // null.
            shopListener = (OnSelectedShop) activity;
        } catch (ClassCastException ignored) {
            // The activity does not listen for shop selection
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_shop_list, container, false);

        context = getActivity();
        PreferencesHelper pref = new PreferencesHelper(context);

        pbLoading = (ProgressBar) view.findViewById(R.id.pb_shop_list_loading);
        pbLoading.setVisibility(View.VISIBLE);

        tvEmpty = (TextView) view.findViewById(R.id.tv_shop_list_empty);
        tvEmpty.setVisibility(View.GONE);

        // Load shops
        lvShops = (ListView) view.findViewById(R.id.lv_shop_list);
        lvShops.setFastScrollEnabled(true);

        // A non-null list survives on this instance when only the view is recreated, so it is
        // shown without fetching again.
        if (shops == null) {

            Bundle extra = getArguments();
            // Arguments from newInstance always pass this check. Arguments lacking region or
            // coordinates leave all three filters null, and loadData then requests the unfiltered
            // URL.
            if (extra != null && extra.containsKey("region") && extra.containsKey("coordinates")) {
                country = extra.getString("country");
                region = extra.getString("region");
                coordinates = extra.getString("coordinates");
            }

            loadData();

        } else {

            showShops();
        }

        return view;
    }

}
