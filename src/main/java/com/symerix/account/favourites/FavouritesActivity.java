/*
 * Loads the signed-in customer's favourite products from the API each time the screen resumes and
 * shows them in a products fragment, as either a grid or a list. A GET request shows the spinner,
 * and its success listener hides it, wraps the returned array as a single page and replaces the
 * fragment in the container. The grid or list choice is read from preferences in onCreate, before
 * the first load. The menu toggle flips it, saves it and applies it to the fragment already on
 * screen, and onPrepareOptionsMenu keeps the toggle's icon in line with it.
 */
package com.symerix.account.favourites;

import com.symerix.config.ApiConfig;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.catalog.products.SimpleProductsFragment;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.analytics.FirebaseAnalyticsSymerix;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouritesActivity extends BaseSymerixActivity {
    /**
     * The server endpoint for favourites, built from the shared API base URL.
     */
    private static final String URL_LOAD = ApiConfig.API_URL + "wscustomer/favourites";
    private ProgressBar pbLoading;
    PreferencesHelper preferencesHelper;
    /**
     * True means grid. It mirrors the saved preference and is passed to each new fragment as 1 for
     * grid and 0 for list.
     */
    private boolean showGrid = false;

    /**
     * Runs on a successful HTTP reply. Any parsing failure is absorbed by the catch at the end, so
     * the screen keeps whatever fragment it had.
     */
    private final Response.Listener<JSONObject> loadProductsSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Hidden before parsing, so the spinner disappears even when the body turns out to be
            // unusable.
            pbLoading.setVisibility(View.GONE);
            try {
                // optBoolean defaults to false, so a result object without an "error" key counts
                // as success. A missing "result" object makes this call throw into the catch.
                if (!response.optJSONObject("result").optBoolean("error")) {
                    JSONArray favourites = response.optJSONObject("response").getJSONArray("favourites");
                    final SimpleProductsFragment productsFragment;
                    // The fragment takes a list of pages, while favourites arrive unpaged. They
                    // are wrapped as page 1, so five favourites become [{"page":1,"products":[...5
                    // items]}].
                    JSONArray pagesArray = new JSONArray();

                        JSONObject pageObject = new JSONObject();
                        pageObject.put("page", 1);
                        pageObject.put ("products", favourites);
                        pagesArray.put(pageObject);	 
                        productsFragment = SimpleProductsFragment.newInstance(pagesArray, (showGrid)?1:0);
                        // Añadir fragmento
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container_favourites, productsFragment).commitAllowingStateLoss();
                    FirebaseAnalyticsSymerix.viewItemListEvent(FavouritesActivity.this, "favourites_list", "favourites_list");

                }
            } catch (Exception ignore) {

            }
        }
    };

    /**
     * A network or HTTP failure only hides the spinner. Any fragment from an earlier load stays
     * visible.
     */
    private final Response.ErrorListener loadProductsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            pbLoading.setVisibility(View.GONE);
        }
    };

    private void loadProducts() {
        pbLoading.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        // The request has an empty parameter map and a null body. Its outcome is handled entirely
        // by the two listeners above.
        JsonObjectRequest myRequest = new JsonObjectRequest(FavouritesActivity.this, Request.Method.GET, URL_LOAD,
                params, null, loadProductsSuccessListener, loadProductsErrorListener);

        VolleySingleton.getInstance(FavouritesActivity.this).getRequestQueue().add(myRequest);

    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);

        preferencesHelper = new PreferencesHelper(this);
        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.favourites_title));
        pbLoading = (ProgressBar) findViewById(R.id.pb_favourites_loading);
        // Stays hidden until onResume calls loadProducts.
        pbLoading.setVisibility(View.GONE);
        // Read here, before the first onResume, so the first fragment is built in the saved mode.
        showGrid = preferencesHelper.isViewProductsAsGrid();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                return true;
            case R.id.action_list_type:
                // Modo contrario al actual
                showGrid = !showGrid;
                preferencesHelper.saveViewProductsAsGrid(showGrid);
				SimpleProductsFragment productsFragment;
				try {
					// The cast fails if the container holds some other fragment type. That case is
					// treated like an empty container.
					productsFragment = (SimpleProductsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_favourites);
				} catch (Exception e) {
					productsFragment = null;
				}
				if (productsFragment != null) {
					if (showGrid) {
						productsFragment.showGrid();
						// The icon and title offer the opposite mode: in grid mode the item shows
						// the list icon.
						item.setIcon(R.drawable.fav_listado);
						item.setTitle(getString(R.string.favourites_list_menu));
					} else {
						productsFragment.showList();
						item.setIcon(R.drawable.fav_cuadricula);
						item.setTitle(getString(R.string.favourites_cuad_menu));
					}
				}
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_chat).setVisible(false);
        // Menu de la lista
        MenuItem item = menu.findItem(R.id.action_list_type);
        // The same rule as in the toggle handler, applied whenever the menu is prepared.
        if (showGrid) {
            item.setIcon(R.drawable.fav_listado);
            item.setTitle(getString(R.string.favourites_list_menu));
        } else {
            item.setIcon(R.drawable.fav_cuadricula);
            item.setTitle(getString(R.string.favourites_cuad_menu));
        }
        return true;
	}
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to this screen shows a fresh favourites list.
        loadProducts();
    }
}
