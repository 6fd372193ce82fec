/*
 * Fetches catalog categories from the web service and shows them in a list, in one of three modes:
 * top-level categories, the children of one category, or "tops". onCreateView reads the arguments
 * set by a newInstance factory, binds the views, and then either calls loadData or redraws the
 * list it already holds. loadData queues a Volley GET request. The success listener hands the JSON
 * array to parseCategories, which builds the Category list and calls showCategories to attach the
 * adapter and click handling. A click opens the top-products screen, a product list or a
 * subcategory screen, depending on the mode and the category's child count.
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
import com.symerix.cms.TopProductsActivity;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.version2.filter.viewmodel.AggregationVM;
import com.symerix.version2.productList.ProductListActivity;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesFragment extends Fragment {

    private ProgressBar pbLoading;
    private TextView tvEmpty;

    private ListView lvCategories;
    /**
     * Stays null until the first successful parse; onCreateView uses the null check to decide
     * whether a network fetch is needed or the held list can be redrawn.
     */
    private ArrayList<Category> categories;

    private PreferencesHelper preferences;

    /**
     * True only when the "show_tops" argument is present and true. It makes every click go to
     * TopProductsActivity, and its inverse is passed to the adapter.
     */
    private boolean showTops;

    /**
     * Category whose subcategories are shown; null for the top level categories.
     */
    private String categoryId;

    /**
     * Name of the parent category, set only by the two-argument factory. It replaces "See all" as
     * the product list title and tells analytics whether a parent is known.
     */
    private String parentCategory;

    private CategoriesAdapter adapter;

    /**
     * Activity captured in onCreateView; showCategories does nothing while this is still null.
     */
    private Context context;

    /**
     * Builds the URL from the base path, an optional "/categoryId" and a section query. For
     * example, id "42" with section "S" gives API_URL + "wscatalog/categories/42?section=S". The
     * section is also sent in the params map, and the listeners receive the reply.
     */
    private void loadData() {

        String url = ApiConfig.API_URL + "wscatalog/categories";

        if (categoryId!=null)
            url += "/"+categoryId;

        url+="?section="+preferences.getSectionId();

        Map<String, String> params = new HashMap<>();
        params.put("section", preferences.getSectionId());

        final JsonObjectRequest request = new JsonObjectRequest(getActivity(), Request.Method.GET,
                url,
                params, null, loadData_success,
                loadData_error);

        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(request);
    }

    /**
     * A true result.error flag shows the server's description in the empty view. Otherwise the
     * top-level mode reads "response" as an array, while the subcategory mode reads the "children"
     * array inside a "response" object. Any exception, such as a missing "result" object, shows
     * the empty view with its current text.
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
                    if (categoryId==null)
                        parseCategories(response.optJSONArray("response"));
                    else
                        parseCategories(response.optJSONObject("response").getJSONArray("children"));
                }
            } catch (Exception e) {
                tvEmpty.setVisibility(View.VISIBLE);
            }
        }

    };

    /**
     * On a network or server error, the progress bar is hidden and the empty view is shown without
     * changing its text.
     */
    private final Response.ErrorListener loadData_error = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            pbLoading.setVisibility(ViewGroup.GONE);
            tvEmpty.setVisibility(View.VISIBLE);

        }

    };

    /**
     * Create a new instance via the category id.
     */
    public static CategoriesFragment newInstance(String idCategory) {
        // Stores only "category_id". The key exists even when the id is null, and onCreateView
        // then reads a null categoryId, which means the top-level list. parentCategory stays null
        // here.
        CategoriesFragment instance = new CategoriesFragment();

        Bundle arguments = new Bundle();
        arguments.putString("category_id", idCategory);
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * Create a new instance via the category id
     *
     * @param idCategory id of the selected category
     * @param parentCategory name of the parent category of these subcategories
     */
    public static CategoriesFragment newInstance(String idCategory, String parentCategory) {
        CategoriesFragment instance = new CategoriesFragment();

        Bundle arguments = new Bundle();
        arguments.putString("category_id", idCategory);
        arguments.putString("name_parent_category", parentCategory);
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * Create a new instance for showing tops
     */
    public static CategoriesFragment newInstance(Boolean showTops) {
        // Sets no "category_id", so the top-level categories are fetched and clicks go to top
        // products.
        CategoriesFragment instance = new CategoriesFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean("show_tops", showTops);
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * Rebuilds the list from scratch. In subcategory mode it first prepends a synthetic "See all"
     * entry that carries the current categoryId and 0 children, so clicking it lists the current
     * category's products. An element that getJSONObject rejects is logged and skipped, and the
     * rest are still added.
     */
    private void parseCategories(JSONArray response) {

        categories = new ArrayList<>();

        // Adds a category for see all products under current category
        if(categoryId != null){
            Category seeAll = new Category(getString(R.string.subcategory_see_all),categoryId, 0);
            categories.add(seeAll);
        }

        for (int i = 0; i < response.length(); i++) {
            try {
                Category cate = Category.generateCategory(response.getJSONObject(i));
                categories.add(cate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        showCategories();

    }

    private void showCategories(){

        if(context == null){
            return;
        }

        adapter = new CategoriesAdapter(context, 0, categories, !showTops);
        lvCategories.setAdapter(adapter);

        lvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i,
                                    long id) {

                // Tops mode ignores the child count and always opens the top products of the
                // clicked category.
                if (showTops) {
                    Intent intent = new Intent().setClass(getActivity(), TopProductsActivity.class);
                    intent.putExtra("id_category", categories.get(i).getId());
                    intent.putExtra("name_category", categories.get(i).getName());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                } else {
                    // Analytics
                    try {
                        // "See all" is recognised by its name. String.matches treats the resource
                        // string as a regular expression, and a real category with that exact name
                        // is also excluded from analytics.
                        if(!categories.get(i).getName().matches(getString(R.string.subcategory_see_all))) {
                            // Analytics failures are swallowed so that navigation below still
                            // runs.
                            FacebookAnalyticsSingleton.getInstance(getActivity()).eventCategoryNavigation(categories.get(i), parentCategory != null, categoryId);
                        }
                    } catch (Exception e) {
                        // Exception for analytics
                    }

                    // "See all" always has 0 children, so it always ends up in this product-list
                    // branch.
                    if (categories.get(i).getNumChildren() == 0) { // If does not have subcategories, goes to products

                        Intent intent = new Intent().setClass(getActivity(), ProductListActivity.class);
                        intent.putExtra("com.symerix.version2.productList.id", categories.get(i).getId());
                        // If the selected entry is "See All" and the parent category name is known, the title of the products shown is the parent category name, else the name of the selected category
                        String titleCategoryProducts = categories.get(i).getName();
                        // A "See all" click with a known parent shows the parent's name instead of
                        // "See all" as the title.
                        if(titleCategoryProducts.matches(getString(R.string.subcategory_see_all)) && parentCategory != null){
                            titleCategoryProducts = parentCategory;
                        }
                        intent.putExtra("com.symerix.version2.productList.name", titleCategoryProducts);
                        intent.putExtra("com.symerix.version2.productList.type", AggregationVM.TypeCatalog.CATEGORY);
                        intent.putExtra("com.symerix.version2.productList.section", preferences.getSectionName());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                    } else {

                        Intent intent = new Intent().setClass(getActivity(), SubCategoriesActivity.class);
                        intent.putExtra("id_category", categories.get(i).getId());
                        intent.putExtra("name_category", categories.get(i).getName());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                    }
                }

            }

        });

        // Needed when this runs from onCreateView with an already loaded list, because the
        // progress bar was just made visible there and no listener will hide it.
        pbLoading.setVisibility(ViewGroup.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        context = this.getActivity();

        preferences = new PreferencesHelper(getActivity());

        Bundle arguments = getArguments();

        // parentCategory is only read when "category_id" exists; without that key, the fragment is
        // in top-level mode.
        if (arguments != null && arguments.containsKey("category_id")) {
            categoryId = arguments.getString("category_id");

            if(arguments.containsKey("name_parent_category"))
                parentCategory = arguments.getString("name_parent_category");
        }
        else categoryId = null;

        showTops = (arguments != null && arguments.containsKey("show_tops") && arguments.getBoolean("show_tops"));

        pbLoading = (ProgressBar) view.findViewById(R.id.pb_categories_loading);
        pbLoading.setVisibility(ViewGroup.VISIBLE);

        tvEmpty = (TextView) view.findViewById(R.id.tv_categories_empty);
        tvEmpty.setVisibility(ViewGroup.GONE);

        lvCategories = (ListView) view.findViewById(R.id.lv_categories);
        lvCategories.setFastScrollEnabled(true);

        // When the view is recreated but the fragment instance survives, the parsed list is kept
        // and no request is sent.
        if (categories == null)
            loadData();
        else
            showCategories();

        return view;
    }

}
