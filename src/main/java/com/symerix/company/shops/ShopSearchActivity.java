/*
 * Lets the user find shops in one of three ways: by country and region, by current location, or on
 * a map of every shop. When the screen is created, a Volley GET fetches the region list, and
 * parseRegions turns it into shopCountries. With exactly one region, its name is shown and a
 * ShopListFragment is embedded; otherwise spinners fill selectedCountry and selectedRegion for the
 * search button, which opens ShopListActivity. The location button registers a one-shot
 * network-location listener whose first fix opens ShopListActivity with coordinates. The map menu
 * action fetches all shops under a progress dialog and opens ShopsMapActivity.
 */
package com.symerix.company.shops;

import com.symerix.config.ApiConfig;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopSearchActivity extends BaseSymerixActivity implements ShopListFragment.OnSelectedShop {

    /**
     * Package-visible, like layoutMultipleRegion and layoutRegionsLoading, so RegionsErrorListener
     * in this package can hide it.
     */
    LinearLayout layoutSingleRegion;
    private TextView tvSingleRegion;
    LinearLayout layoutMultipleRegion;
    private Spinner spinnerShopsCountry;
    private Spinner spinnerShopsRegion;
    private TextView tvShopSearchRegion;
    RelativeLayout layoutRegionsLoading;
    /**
     * Filled by parseRegions and read by the spinner and single-region code, so it is null until a
     * region reply succeeds.
     */
    private ArrayList<ShopCountry> shopCountries;
    /**
     * Ids picked in the spinners. Both must be non-null before the search button starts
     * ShopListActivity, and choosing a new country clears the region.
     */
    private String selectedCountry, selectedRegion;
    /**
     * Replaced on each geolocation search. onStop and the next search remove the listener from it.
     */
    private LocationManager locationManager;
    private LocationListener locationListener;
    private ProgressBar pbLocation;

    /**
     * Handles the region reply. The server reports failures through result.error with a
     * description. Any exception while reading, such as a missing result or response object that
     * makes optJSONObject return null, ends in the generic error instead.
     */
    private final Response.Listener<JSONObject> loadRegionsSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                if (response.optJSONObject("result").optBoolean("error")) {
                    // Show error
                    showError(
                            response.optJSONObject("result").optString("description"));
                    // Hides all three layouts, including the loading one, so the screen does not
                    // stay in its loading state after a reported error.
                    layoutSingleRegion.setVisibility(View.GONE);
                    layoutMultipleRegion.setVisibility(View.GONE);
                    layoutRegionsLoading.setVisibility(View.GONE);
                } else {
                    // Successful
                    JSONObject res = response.optJSONObject("response");
                    parseRegions(res.optJSONArray("countries"));
                }
            } catch (Exception e) {
                // Show error
                showError(getString(R.string.comm_generic_error));
                layoutSingleRegion.setVisibility(View.GONE);
                layoutMultipleRegion.setVisibility(View.GONE);
                layoutRegionsLoading.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Progress dialog created by showLoadingDialog while the all-shops request runs. Both
     * listeners below dismiss it.
     */
    private ProgressDialog mDialog;
    /**
     * Handles the all-shops reply for the map. The dialog is dismissed before anything else, so it
     * closes on the success path, on a reported error and on a parsing exception alike.
     */
    private final Response.Listener<JSONObject> loadSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            try {
                if (response.optJSONObject("result").optBoolean("error")) {
                    // Show error
                    showError(
                            response.optJSONObject("result").optString("description"));
                } else {
                    // Successful
                    JSONObject res = response.optJSONObject("response");
                    parseShops(res.optJSONArray("shops_pages"));
                }
            } catch (Exception e) {
                // Show error
                showError(getString(R.string.comm_generic_error));
            }
        }
    };
    /**
     * Shared by openShops and the region request. It does not touch the region layouts, so the
     * region error handler hides the loading layout itself before delegating here.
     */
    private final Response.ErrorListener loadErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Show error
            showError(getString(R.string.comm_generic_error));
        }
    };

    /**
     * Shows only the loading layout, then queues a GET for the region list on the shared Volley
     * queue. The reply arrives later on loadRegionsSuccessListener or on the error handler below.
     */
    private void loadRegions() {
        layoutSingleRegion.setVisibility(View.GONE);
        layoutMultipleRegion.setVisibility(View.GONE);
        layoutRegionsLoading.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(
                ShopSearchActivity.this,
                Request.Method.GET,
                ApiConfig.API_URL + "wsshops/shopregions",
                null,
                null,
                loadRegionsSuccessListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        layoutRegionsLoading.setVisibility(View.GONE);
                        loadErrorListener.onErrorResponse(error);
                    }
                });
        VolleySingleton.getInstance(ShopSearchActivity.this).getRequestQueue().add(request);
    }

    /**
     * Shows a cancelable progress dialog and requests every shop. On success, parseShops opens the
     * map.
     */
    private void openShops() {
        showLoadingDialog(getString(R.string.shops_loading));
        JsonObjectRequest request = new JsonObjectRequest(
                ShopSearchActivity.this,
                Request.Method.GET,
                ApiConfig.API_URL + "wsshops/shops",
                null,
                null,
                loadSuccessListener,
                loadErrorListener);
        VolleySingleton.getInstance(ShopSearchActivity.this).getRequestQueue().add(request);
    }

    /**
     * Rebuilds shopCountries from the countries array, one ShopCountry per element, then picks a
     * layout by count. One country with one region gives the fixed label and embedded list. One
     * country with three regions, or two countries, gives the spinners.
     */
    private void parseRegions(JSONArray regions) {
        shopCountries = new ArrayList<>();
        for (int i = 0; i < regions.length(); i++) {
            JSONObject region = regions.optJSONObject(i);
            shopCountries.add(ShopCountry.generateShopCountry(region));
        }

        // With no countries, no visible change is made, so the layouts keep the state loadRegions
        // set.
        if (shopCountries == null || shopCountries.size() == 0) {
            // No hay regiones que mostrar
        } else if (shopCountries.size() == 1 && shopCountries.get(0).getRegions().size() == 1) {
            // mostrar la unica region
            layoutSingleRegion.setVisibility(View.VISIBLE);
            layoutMultipleRegion.setVisibility(View.GONE);
            layoutRegionsLoading.setVisibility(View.GONE);
            showSimpleRegion();
        } else {
            // mostrar spinners de paises y regiones
            layoutSingleRegion.setVisibility(View.GONE);
            layoutMultipleRegion.setVisibility(View.VISIBLE);
            layoutRegionsLoading.setVisibility(View.GONE);
            showMultipleRegion();
        }


    }

    /**
     * Flattens the paged reply. Each element of shops_pages holds a shops_page array, and all
     * shops are collected in order, so pages of 3 and 2 shops give one list of 5, passed as the
     * shops extra to ShopsMapActivity.
     */
    private void parseShops(JSONArray shopsPage) {
        ArrayList<Shop> shops = new ArrayList<>();
        for (int i = 0; i < shopsPage.length(); i++) {
            JSONObject jShopPage = shopsPage.optJSONObject(i);
            JSONArray jShops = jShopPage.optJSONArray("shops_page");
            for (int i2 = 0; i2 < jShops.length(); i2++) {
                JSONObject jShop = jShops.optJSONObject(i2);
                Shop shop = Shop.generateShop(jShop);
                shops.add(shop);
            }
        }

        Intent intent = new Intent().setClass(ShopSearchActivity.this, ShopsMapActivity.class);
        intent.putExtra("shops", shops);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
    }

    /**
     * Starts network-provider updates only when fine or coarse location is already granted.
     * Otherwise it asks for fine location with request code 0 and returns, and
     * onRequestPermissionsResult calls it again after a grant.
     */
    private void requestLocation() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){

            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            return;
        } else {
            // Zero minimum time and distance means the first available fix is delivered without
            // delay. The listener removes itself after that fix.
            this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this.locationListener);
        }
    }

    /**
     * Shows the location progress bar and removes any listener left from an earlier search, so
     * repeated taps do not leave several registered. It then builds a fresh one-shot listener and
     * requests updates.
     */
    private void searchByGeozone() {
        pbLocation.setVisibility(View.VISIBLE);
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                // Unregisters first, so only one ShopListActivity is started per search even if
                // more fixes arrive.
                locationManager.removeUpdates(this);
                pbLocation.setVisibility(View.GONE);
                // Sent as latitude,longitude text. For example, a fix at 40.4 and -3.7 gives
                // "40.4,-3.7".
                String coordinates = String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());
                Intent intent = new Intent().setClass(ShopSearchActivity.this, ShopListActivity.class);
                intent.putExtra("coordinates", coordinates);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        requestLocation();
    }

    /**
     * Package-visible so RegionsErrorListener can reuse it. The message is shown as a long toast.
     */
    final void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    /**
     * Wires the search button and fills the spinners from shopCountries. With one country, its
     * spinner is hidden and its id preset, so only a region is picked. With several, choosing a
     * country reloads the region spinner with that country's regions.
     */
    private void showMultipleRegion() {
        tvShopSearchRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ids are required; otherwise a short toast asks the user to complete the
                // selection.
                if (selectedCountry == null || selectedRegion == null) {
                    Toast.makeText(ShopSearchActivity.this, getString(R.string.shops_search_selection_miss),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent().setClass(ShopSearchActivity.this, ShopListActivity.class);
                    intent.putExtra("country", ShopSearchActivity.this.selectedCountry);
                    intent.putExtra("region", ShopSearchActivity.this.selectedRegion);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                }
            }
        });
        if (shopCountries.size() == 1) {
            spinnerShopsCountry.setVisibility(View.GONE);
            selectedCountry = shopCountries.get(0).getCountryId();
            ArrayAdapter adapter = new ArrayAdapter(ShopSearchActivity.this,
                    android.R.layout.simple_spinner_item, shopCountries.get(0).getRegions());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerShopsRegion.setAdapter(adapter);
        } else {
            ArrayAdapter adapter = new ArrayAdapter(ShopSearchActivity.this,
                    android.R.layout.simple_spinner_item, shopCountries);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerShopsCountry.setAdapter(adapter);
            spinnerShopsCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The country adapter wraps shopCountries, so position indexes the same list
                    // used below to fetch the regions.
                    ShopCountry shopCountry = (ShopCountry) parent.getAdapter().getItem(position);
                    selectedCountry = shopCountry.getCountryId();
                    // Cleared because the previous region belongs to the old country. The region
                    // spinner's next selection event sets it again.
                    selectedRegion = null;
                    ArrayAdapter adapter = new ArrayAdapter(ShopSearchActivity.this,
                            android.R.layout.simple_spinner_item,
                            shopCountries.get(position).getRegions());
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerShopsRegion.setAdapter(adapter);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        // Set for both branches. It stores the id of the chosen ShopRegion, which is what the
        // search button sends as the region extra.
        spinnerShopsRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ShopRegion shopRegion = (ShopRegion) parent.getAdapter().getItem(position);
                selectedRegion = shopRegion.getRegionId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Used when exactly one region exists. It shows the region's name and embeds a
     * ShopListFragment for that country and region, instead of asking the user to choose.
     */
    private void showSimpleRegion() {
        tvSingleRegion.setText(shopCountries.get(0).getRegions().get(0).getRegionName());
        ShopListFragment shopListFragment = ShopListFragment.newInstance(shopCountries.get(0).getCountryId(),
                shopCountries.get(0).getRegions().get(0).getRegionId(), null);
        // commitAllowingStateLoss lets the replace go through even if the region response arrives
        // after the state was saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_shop_search_list, shopListFragment, "shop_search_fragment")
                .commitAllowingStateLoss();
    }

    /**
     * Finishes directly so the reverse fade animation is applied, matching the home button and the
     * cancelled loading dialog.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    /**
     * The views must be bound before loadRegions, because its first step changes their visibility
     * and its listeners use them later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_search);

        // Set Toolbar
        Toolbar toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.shops_title));

        layoutSingleRegion = (LinearLayout) findViewById(R.id.layout_shop_search_simple_region);
        tvSingleRegion = (TextView) findViewById(R.id.tv_shop_search_simple_region);
        layoutMultipleRegion = (LinearLayout) findViewById(R.id.layout_shop_search_multiple_region);
        spinnerShopsCountry = (Spinner) findViewById(R.id.spinner_shops_country);
        spinnerShopsRegion = (Spinner) findViewById(R.id.spinner_shops_region);
        tvShopSearchRegion = (TextView) findViewById(R.id.tv_shop_search_region);
        layoutRegionsLoading = (RelativeLayout) findViewById(R.id.layout_shop_search_region_loading);

        loadRegions();

        // Only the geolocation search shows and hides this bar. Both the text and the icon below
        // start that search.
        this.pbLocation = findViewById(R.id.pb_location);
        findViewById(R.id.tv_shop_search_geo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByGeozone();
            }
        });
        findViewById(R.id.img_shop_search_geo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByGeozone();
            }
        });
    }

    /**
     * Inflates the map menu. onPrepareOptionsMenu then hides the cart and chat items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.map_menu, menu);
        return true;
    }

    /**
     * Home behaves like back, and the map action loads all shops. Both still pass the item on to
     * the base class handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        } else if (itemId == R.id.action_map) {
            openShops();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem itemCart = menu.findItem(R.id.action_cart);
        itemCart.setVisible(false);
        MenuItem itemChat = menu.findItem(R.id.action_chat);
        itemChat.setVisible(false);
        return true;
    }

    /**
     * Only request code 0, sent by requestLocation, is handled, and only a grant of its first
     * permission retries the update request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    requestLocation();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called by ShopListFragment when a shop is picked. The analytics call is wrapped so that a
     * failure there cannot stop the shop page from opening.
     */
    @Override
    public void onSelectedShop(Shop shop) {
        // Evento de abrir la pagina de una tienda
        try {
            FacebookAnalyticsSingleton.getInstance(this).eventShopView(shop, "ShopsList");
        } catch (Exception e){
            // No propagar excepción
        }
        Intent intent = new Intent().setClass(ShopSearchActivity.this, ShopActivity.class);
        intent.putExtra("shop", shop);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
    }

    /**
     * Removes the location listener so a fix arriving after the screen is stopped does not start
     * ShopListActivity.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (locationManager != null){
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Replaces mDialog with a new cancelable dialog. Cancelling it closes this whole screen with
     * the reverse animation, not just the dialog.
     */
    void showLoadingDialog(String message) {
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(message);
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
            }
        });
        mDialog.show();
    }
}
