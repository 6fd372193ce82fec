/*
 * Shows the products a single shop carries. onCreate reads the Shop extra and titles the toolbar
 * with its name. Unless the fragment manager already holds a products fragment, it fetches the
 * shop's product pages and places a SimpleProductsFragment with them in the container. The loading
 * indicator is hidden on a response, on an error, or when a restored fragment is found. The
 * request is tagged with the activity so onDestroy can cancel it if still pending, and the search
 * action opens SearchActivity with SHOP_MODE set.
 */
package com.symerix.company.shops;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.catalog.products.SimpleProductsFragment;
import com.symerix.catalog.search.SearchActivity;
import com.symerix.config.ApiConfig;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import org.json.JSONObject;

/**
 * Products available in one shop (extra "shop"), listed in shop mode; the search action searches
 * products in shop mode too.
 */
public class ShopAvailabilityActivity extends BaseSymerixActivity {

    private View pbLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_availability);

        Shop shop = (Shop) getIntent().getSerializableExtra("shop");
        // Without a Shop extra there is nothing to load, so the screen closes and onCreate returns
        // before the toolbar code could dereference a null shop.
        if (shop == null) {
            finish();
            return;
        }
        setupToolbar((Toolbar) findViewById(com.symerix.app.R.id.app_bar), getString(R.string.shops_search_product_subtitle));
        getSupportActionBar().setTitle(shop.getName());

        pbLoading = findViewById(R.id.pb_shop_availability_loading);
        // After recreation the fragment manager has already restored the products fragment, so
        // fetching again would only replace it; the spinner is the one thing left to hide.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container_shop_availability) == null)
            loadProducts(shop.getId());
        else
            pbLoading.setVisibility(View.GONE);
    }

    /**
     * GET …/shop-availability/<shop id>: response{products_pages:[{products:[…]}]}.
     */
    private void loadProducts(String shopId) {
        JsonObjectRequest request = new JsonObjectRequest(this, Request.Method.GET,
                ApiConfig.API_URL + ApiConfig.API_SHOP_PRODUCT + "/" + shopId, null, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pbLoading.setVisibility(View.GONE);
                        JSONObject result = response.optJSONObject("result");
                        JSONObject data = response.optJSONObject("response");
                        // A missing result, a missing response or an error flag all stop here. The
                        // message is the server's description when result exists, and a generic
                        // text otherwise.
                        if (result == null || data == null || result.optBoolean("error")) {
                            showError(result != null ? result.optString("description") : getString(R.string.comm_unexpected_error));
                            return;
                        }
                        // commitAllowingStateLoss lets the fragment be placed even if the response
                        // arrives after the activity has saved its state, where a plain commit
                        // would throw.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container_shop_availability,
                                        SimpleProductsFragment.newInstance(data.optJSONArray("products_pages"), false, true))
                                .commitAllowingStateLoss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pbLoading.setVisibility(View.GONE);
                        showError(getString(R.string.comm_generic_error));
                    }
                });
        // The tag lets onDestroy cancel this request with cancelAll(this), so its listeners are
        // not delivered to a destroyed activity.
        request.setTag(this);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    protected void onDestroy() {
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(this);
        super.onDestroy();
    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The search item comes from the inherited menu; it is made visible only when present, so
        // a menu without it does not fail.
        MenuItem search = menu.findItem(idActionSearch);
        if (search != null)
            search.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == idActionSearch) {
            Intent intent = new Intent().setClass(this, SearchActivity.class);
            // SHOP_MODE makes SearchActivity search in the same shop mode as this list.
            intent.putExtra("SHOP_MODE", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }
}
