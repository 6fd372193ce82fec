/*
 * Loads one category or brand with a single GET and builds three fragments from the response: the
 * product pages, the simple filter list and the advanced filters. selectedFilters and options are
 * the state shared by every later step. Simple-filter picks and price changes update
 * selectedFilters and call filter(), which POSTs the selection and pushes the new pages and
 * options into the existing fragments through showFiltered. The selection and word option screens
 * are started for a result with the current state. On return, their state replaces both fields and
 * their pages are shown. Every refilter path assumes the first load has succeeded.
 */
package com.symerix.catalog.filters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.catalog.filters.advanced.AdvancedFilterOptions;
import com.symerix.catalog.filters.advanced.AdvancedFiltersFragment;
import com.symerix.catalog.filters.advanced.FilterSelectionsActivity;
import com.symerix.catalog.filters.advanced.FilterWordsActivity;
import com.symerix.catalog.products.SimpleProductsFragment;
import com.symerix.config.ApiConfig;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Products of one category or brand (extras filter_type = the ApiConfig path, filter_id,
 * filter_name) with a filter drawer: the simple filter (brands of a category, categories of a
 * brand) and the advanced filters, whose option screens return the refiltered pages.
 */
public class ProductsFilterActivity extends BaseSymerixActivity implements
        SimpleFilterFragment.OnFilterSelectedListener,
        AdvancedFiltersFragment.OnFilterSelectionsPressedListener,
        AdvancedFiltersFragment.OnFilterWordsPressedListener,
        AdvancedFiltersFragment.OnPriceChangeListener,
        SimpleProductsFragment.OnSizeChangeListener {

    /**
     * Request codes let onActivityResult tell the two option screens apart; results with any other
     * code are ignored.
     */
    private static final int REQUEST_SELECTIONS = 1;
    private static final int REQUEST_WORDS = 2;

    // Titles of the option screens, in the index order AdvancedFiltersFragment reports.
    private static final int[] SELECTION_TITLES = {R.string.adv_filter_format_title, R.string.adv_filter_servings_title,
            R.string.adv_filter_flavors_title, R.string.adv_filter_campaigns_title,
            R.string.adv_filter_applications_title, R.string.adv_filter_claims_title};
    /**
     * Indexed by the words index the fragment reports, so that index must be 0 or 1.
     */
    private static final int[] WORDS_TITLES = {R.string.adv_filter_ing_included_title, R.string.adv_filter_ing_excluded_title};

    private DrawerLayout drawer;
    private View pbLoading;
    private SimpleProductsFragment productsFragment;
    private SimpleFilterFragment simpleFilterFragment;
    private AdvancedFiltersFragment advancedFiltersFragment;
    /**
     * Stays null until the first response is parsed; the drawer button checks it.
     */
    private SelectedFilters selectedFilters;
    /**
     * filter() refreshes this same instance in place; only an option screen's result replaces it.
     */
    private AdvancedFilterOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_filter);

        setupToolbar((Toolbar) findViewById(com.symerix.app.R.id.app_bar), null);
        getSupportActionBar().setTitle(getIntent().getStringExtra("filter_name"));

        drawer = (DrawerLayout) findViewById(R.id.drawer_products_filter);
        pbLoading = findViewById(R.id.pb_products_filter_loading);
        findViewById(R.id.tv_products_filter_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer cannot open until loadProducts has set selectedFilters, and with it
                // has built the drawer's fragments.
                if (selectedFilters != null)
                    drawer.openDrawer(GravityCompat.END);
            }
        });

        // This request runs once per onCreate, and its response is the only place the three
        // fragments are created.
        loadProducts(getIntent().getStringExtra("filter_type"), getIntent().getStringExtra("filter_id"));
    }

    /**
     * GET <filter_type>/<filter_id>: response{products_pages:[…], selected_filters:{…},
     * products_filters:{…}, filter_items:[{id,name,product_count,children}]}.
     */
    private void loadProducts(final String filterType, String filterId) {
        // The URL is the API base, then the filter_type extra, a slash and the filter_id extra;
        // the request has no body.
        JsonObjectRequest request = new JsonObjectRequest(this, Request.Method.GET,
                ApiConfig.API_URL + filterType + "/" + filterId, null, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress bar is hidden first, so the error path and the success path
                        // both leave it hidden.
                        pbLoading.setVisibility(View.GONE);
                        try {
                            // If "result" is missing, optJSONObject returns null and this call
                            // throws; the catch below turns that into the unexpected-error toast.
                            if (response.optJSONObject("result").optBoolean("error")) {
                                showError(response.optJSONObject("result").optString("description"));
                                return;
                            }
                            JSONObject data = response.optJSONObject("response");
                            // Both shared fields are set before the fragments are built, because
                            // all three fragments are built from them.
                            selectedFilters = SelectedFilters.generateSelectedFilters(ProductsFilterActivity.this, data.optJSONObject("selected_filters"));
                            options = AdvancedFilterOptions.generateAdvancedFilterOptions(new AdvancedFilterOptions(),
                                    data.optJSONObject("products_filters"), selectedFilters);

                            // A brand's products are narrowed by category, a category's by brand.
                            boolean byCategory = ApiConfig.API_FILTER_MANUFACTURER.equals(filterType);
                            ArrayList<SimpleFilterItem> items = new ArrayList<>();
                            JSONArray jItems = data.optJSONArray("filter_items");
                            // Each top-level item is passed with 0 and the list it returns is
                            // appended, so items keeps JSON order. A missing array leaves items
                            // empty.
                            for (int i = 0; jItems != null && i < jItems.length(); i++)
                                items.addAll(SimpleFilterItem.generateSimpleFilterItems(jItems.optJSONObject(i), 0));

                            productsFragment = SimpleProductsFragment.newInstance(data.optJSONArray("products_pages"), 0, filterType);
                            // The fragment receives the id currently selected for the dimension it
                            // lists: the category id when showing a brand, the brand id when
                            // showing a category.
                            simpleFilterFragment = SimpleFilterFragment.newInstance(
                                    byCategory ? selectedFilters.getCategoryId() : selectedFilters.getManufacturerId(),
                                    byCategory ? SimpleFilterFragment.FILTER_TYPE_CATEGORIES : SimpleFilterFragment.FILTER_TYPE_MANUFACTURERS,
                                    items);
                            advancedFiltersFragment = AdvancedFiltersFragment.newInstance(selectedFilters, options);
                            // commitAllowingStateLoss is used because the response can arrive
                            // after onSaveInstanceState, where a plain commit would throw.
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.fragment_container_filter_products, productsFragment)
                                    .replace(R.id.fragment_container_simple_filter, simpleFilterFragment)
                                    .replace(R.id.fragment_container_advanced_filters, advancedFiltersFragment)
                                    .commitAllowingStateLoss();
                        } catch (Exception e) {
                            // After any parse failure the fragments are not replaced and the
                            // drawer stays disabled if selectedFilters was never set.
                            showError(getString(R.string.comm_unexpected_error));
                        }
                    }
                }, errorListener);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Refilters with the current selection (the same call the option screens make).
     */
    private void filter() {
        JSONObject payload;
        try {
            // If the payload cannot be built, no request is sent and the progress bar is never
            // shown.
            payload = selectedFilters.getPayload();
        } catch (Exception e) {
            showError(getString(R.string.comm_unexpected_error));
            return;
        }
        // The bar is shown only once a payload exists; the response listener or errorListener
        // hides it again.
        pbLoading.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(this, Request.Method.POST,
                ApiConfig.API_URL + ApiConfig.API_FILTER_ADVANCED_SET, null, payload,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pbLoading.setVisibility(View.GONE);
                        try {
                            if (response.optJSONObject("result").optBoolean("error")) {
                                showError(response.optJSONObject("result").optString("description"));
                                return;
                            }
                            JSONObject data = response.optJSONObject("response");
                            // Updates the existing options object instead of assigning a new one,
                            // so the field keeps the same instance.
                            AdvancedFilterOptions.generateAdvancedFilterOptions(options, data.optJSONObject("products_filters"), selectedFilters);
                            showFiltered(data.optJSONArray("products_pages"));
                        } catch (Exception e) {
                            showError(getString(R.string.comm_unexpected_error));
                        }
                    }
                }, errorListener);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Requires both fragments from a successful loadProducts. The advanced filters are reloaded
     * with the new selection and the options' price bounds.
     */
    private void showFiltered(JSONArray productPages) {
        productsFragment.changeProducts(productPages);
        advancedFiltersFragment.reloadAdvancedFilters(selectedFilters, options, options.getPriceMaxMin(), options.getPriceMax());
    }

    /**
     * Shared by both requests. A network or HTTP failure shows comm_generic_error, while a bad
     * response body shows comm_unexpected_error.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            pbLoading.setVisibility(View.GONE);
            showError(getString(R.string.comm_generic_error));
        }
    };

    @Override
    public void onFilterSelected(int filterType, String selectedFilterId) {
        // Any type other than categories is treated as manufacturers.
        if (filterType == SimpleFilterFragment.FILTER_TYPE_CATEGORIES)
            selectedFilters.setCategoryId(selectedFilterId);
        else
            selectedFilters.setManufacturerId(selectedFilterId);
        // The list is checked and the drawer closed at once; the refiltered pages arrive later
        // through filter's response.
        simpleFilterFragment.setChecked(selectedFilterId);
        drawer.closeDrawer(GravityCompat.END);
        filter();
    }

    @Override
    public void onFilterSelectionsPressed(int index) {
        // index chooses the screen title and is also sent as the filter_type extra.
        openOptions(FilterSelectionsActivity.class, getString(SELECTION_TITLES[index]), index, REQUEST_SELECTIONS);
    }

    @Override
    public void onFilterWordsPressed(int index) {
        openOptions(FilterWordsActivity.class, getString(WORDS_TITLES[index]), index, REQUEST_WORDS);
    }

    /**
     * Sends the current selection and options as extras; onActivityResult takes back the versions
     * the screen returns.
     */
    private void openOptions(Class<?> screen, String name, int type, int requestCode) {
        Intent intent = new Intent().setClass(this, screen);
        intent.putExtra("selected_filters", selectedFilters);
        intent.putExtra("advanced_options", options);
        intent.putExtra("filter_name", name);
        intent.putExtra("filter_type", type);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
    }

    @Override
    public void onPriceChange(int oldValue, int newValue) {
        // If the value did not change (for example the slider ended where it started), no request
        // is sent.
        if (oldValue != newValue) {
            selectedFilters.setPriceMax(newValue);
            filter();
        }
    }

    @Override
    public void onSizeChange(int size) {
        // For a result count of 24, the subtitle is filter_results formatted with "24".
        if (getSupportActionBar() != null)
            getSupportActionBar().setSubtitle(getString(R.string.filter_results, String.valueOf(size)));
    }

    /**
     * The option screens return the refiltered pages with the new selection and options.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, results with no data and results for other request codes change
        // nothing.
        if (resultCode != RESULT_OK || data == null || (requestCode != REQUEST_SELECTIONS && requestCode != REQUEST_WORDS))
            return;
        try {
            // From here on, filter() posts the option screen's selection instead of the earlier
            // one.
            selectedFilters = (SelectedFilters) data.getSerializableExtra("selected_filters");
            options = (AdvancedFilterOptions) data.getSerializableExtra("advanced_options");
            // The pages arrive as a JSON string under "product_pages"; a string that does not
            // parse lands in the catch.
            showFiltered(new JSONArray(data.getStringExtra("product_pages")));
        } catch (Exception e) {
            showError(getString(R.string.comm_unexpected_error));
        }
    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, back only closes it; a second press leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
            return;
        }
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }
}
