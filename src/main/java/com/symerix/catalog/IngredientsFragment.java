/*
 * Fetches the full ingredient list from the catalog web service and shows it in an indexable,
 * fast-scrolling list. The flow matches the category screen: onCreateView binds the views, then
 * either calls loadData or redraws the held list. The success listener passes the JSON array to
 * parseIngredients, which builds Ingredient objects and calls showIngredients. A click logs an
 * analytics event and opens the product list filtered by the chosen ingredient.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.utils.indexlist.IndexableListView;
import com.symerix.version2.filter.viewmodel.AggregationVM;
import com.symerix.version2.productList.ProductListActivity;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IngredientsFragment extends Fragment {

    private PreferencesHelper preferences;

    private ProgressBar pbLoading;
    private TextView tvEmpty;

    private IndexableListView lvIngredients;
    /**
     * Stays null until the first successful parse; onCreateView uses the null check to decide
     * whether to fetch again.
     */
    private ArrayList<Ingredient> ingredients;

    private Context context;

    /**
     * Sends a GET request with an empty params map and no section, unlike the category request.
     * The reply goes to the two listeners below.
     */
    private void loadData() {

        String url = ApiConfig.API_URL + "wscatalog/ingredients";

        HashMap<String, String> params = new HashMap<>();

        final JsonObjectRequest request = new JsonObjectRequest(getActivity(), Request.Method.GET,
                url,
                params, null, loadData_success,
                loadData_error);

        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(request);
    }

    /**
     * A true result.error flag shows the server's description. Otherwise "response" is parsed as
     * an array. Any exception, such as a missing "result" object, just shows the empty view.
     */
    private final Response.Listener<JSONObject> loadData_success = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            pbLoading.setVisibility(ViewGroup.GONE);

            try {
                if (response.optJSONObject("result").optBoolean("error")) {
                    tvEmpty.setText(response.optJSONObject("result").optString("description"));
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                    parseIngredients(response.optJSONArray("response"));
                }
            } catch (Exception e) {
                tvEmpty.setVisibility(View.VISIBLE);
            }
        }

    };

    /**
     * On a network or server error, the progress bar is hidden and the empty view is shown without
     * new text.
     */
    private final Response.ErrorListener loadData_error = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            pbLoading.setVisibility(ViewGroup.GONE);
            tvEmpty.setVisibility(View.VISIBLE);

        }

    };

    /**
     * Rebuilds the list. Elements that getJSONObject rejects are logged and skipped, so one bad
     * entry does not drop the others.
     */
    private void parseIngredients(JSONArray response) {

        ingredients = new ArrayList<>();

        for (int i = 0; i < response.length(); i++) {
            try {
                Ingredient manuf = Ingredient.generateIngredient(response.getJSONObject(i));
                ingredients.add(manuf);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showIngredients();

    }

    private void showIngredients(){

        // The adapter needs the Activity context captured in onCreateView; without it, nothing is
        // drawn.
        if(context == null){
            return;
        }

        IngredientsAdapter adapter = new IngredientsAdapter(context, 0, ingredients);
        lvIngredients.setAdapter(adapter);
        lvIngredients.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i,
                                    long id) {
                // Analytics
                try {
                    // Analytics failures are swallowed so that opening the product list still
                    // happens.
                    FacebookAnalyticsSingleton.getInstance(getActivity()).eventIngredientNavigation(ingredients.get(i));
                } catch (Exception e) {
                    // Exception for analytics
                }

                Intent intent = new Intent().setClass(getActivity(), ProductListActivity.class);
                intent.putExtra("com.symerix.version2.productList.id", ingredients.get(i).getId());
                intent.putExtra("com.symerix.version2.productList.name", ingredients.get(i).getName());
                // The INGREDIENT type tells the product list to treat the id as an ingredient
                // rather than a category.
                intent.putExtra("com.symerix.version2.productList.type", AggregationVM.TypeCatalog.INGREDIENT);
                intent.putExtra("com.symerix.version2.productList.section", preferences.getSectionName());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
            }

        });
        // Needed when this runs from onCreateView with cached data, because the progress bar was
        // just made visible there.
        pbLoading.setVisibility(ViewGroup.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ingredients, container, false);

        context = this.getActivity();

        preferences = new PreferencesHelper(getActivity());

        pbLoading = (ProgressBar) view.findViewById(R.id.pb_ingredients_loading);
        pbLoading.setVisibility(ViewGroup.VISIBLE);

        tvEmpty = (TextView) view.findViewById(R.id.tv_ingredients_empty);
        tvEmpty.setVisibility(ViewGroup.GONE);

        lvIngredients = (IndexableListView) view.findViewById(R.id.lv_ingredients);
        // Fast scrolling lets the list use the adapter's SectionIndexer labels to jump by initial
        // character.
        lvIngredients.setFastScrollEnabled(true);

        // A surviving fragment instance keeps its parsed list, so a recreated view skips the
        // request.
        if (ingredients == null)
            loadData();
        else
            showIngredients();

        return view;
    }
}
