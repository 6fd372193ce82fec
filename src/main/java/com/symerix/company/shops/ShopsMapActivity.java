/*
 * Shows the shops passed in the launching intent's "shops" extra as markers on a Google map, fits
 * the camera around them and the device's position, and opens a shop's detail screen when its
 * marker info window is tapped. onCreate reads the list and requests the map asynchronously.
 * onMapReady then starts location updates through getLocation and draws markers with loadShops.
 * The first location fix stores currentLocation and redraws, so the camera also covers the user.
 * The markers array is index-aligned with shops, which is how a tapped marker is mapped back to
 * its Shop.
 */
package com.symerix.company.shops;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.version2.MyContextWrapper;

import java.util.ArrayList;

public class ShopsMapActivity extends AppCompatActivity
        implements GoogleMap.OnInfoWindowClickListener, LocationListener, OnMapReadyCallback {

    LocationManager locationManager;
    private GoogleMap mMap;
    /**
     * Same length and order as shops, rebuilt by each loadShops call; a null slot marks a shop
     * that got no marker because its coordinates are 0,0.
     */
    private Marker[] markers;
    private ArrayList<Shop> shops;
    private LatLng currentLocation;

    /**
     * Converts density-independent pixels to physical pixels with the screen's display metrics,
     * rounded to the nearest int; e.g. 70 dp at density 2.0 gives 140 px.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Callers reach this only after onMapReady has set mMap, which it uses at the end to register
     * the info-window listener and enable the my-location layer.
     */
    private void getLocation() {
        // The request is made only when neither permission is held; request code 0 is the value
        // onRequestPermissionsResult checks before calling back here.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            return;
        }
        // GPS updates need fine permission, while network updates run with either one. A minimum
        // time and distance of 0 delivers every fix, but onLocationChanged only uses the first.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        // Registered only once a location permission is held, so without one, tapping an info
        // window does nothing here.
        this.mMap.setOnInfoWindowClickListener(this);
        this.mMap.setMyLocationEnabled(true);
    }

    /**
     * Runs from onMapReady and again on the first location fix, so old markers are removed first
     * to avoid drawing duplicates.
     */
    private void loadShops() {
        int i;

        if (this.markers != null) {
            for (Marker old : this.markers) {
                if (old != null) {
                    old.remove();
                }
            }
        }
        this.markers = new Marker[shops.size()];
        for (i = 0; i < markers.length; i++) {
            // A shop at exactly 0,0 counts as having no coordinates; only one value needs to be
            // nonzero, e.g. latitude 0 with longitude 2.1 still gets a marker.
            if (shops.get(i).getLatitude() != 0 || shops.get(i).getLongitude() != 0) {
                markers[i] = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(shops.get(i).getLatitude(), shops.get(i).getLongitude()))
                        .title(shops.get(i).getName())
                        .snippet(shops.get(i).getAddress().getStreet())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_min_nt)));
            }
        }
        LatLngBounds.Builder marcadores = new LatLngBounds.Builder();
        Boolean isShopsLoaded = false;
        for (Marker marker : markers) {
            if (marker != null) {
                marcadores.include(marker.getPosition());
                isShopsLoaded = true;
            }
        }
        // The user's position widens the bounds only when at least one shop marker exists, because
        // of the early return below.
        if (this.currentLocation != null) {
            marcadores.include(this.currentLocation);
        }

        // With no shop markers the camera stays where it is even if a location is known, and
        // build() is never run on an empty builder.
        if (!isShopsLoaded) {
            return;
        }

        LatLngBounds bounds = marcadores.build();

        // Uses the whole display size, not the map view's size. Example: 1080x1920 at density 2
        // gives padding 140 px and height 1780. Passing explicit dimensions lets newLatLngBounds
        // work before the map has been laid out.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        int padding = 70;
        padding = dpToPx(padding);
        height = height - padding;

        CameraUpdate camu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
        mMap.animateCamera(camu);
    }

    /**
     * Wraps the base context with the user's saved language before the activity is created, so
     * resources resolve in that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        PreferencesHelper preferences = new PreferencesHelper(newBase);
        super.attachBaseContext(MyContextWrapper.Companion.wrap(newBase, preferences.getUserLang()));
    }

    /**
     * Leaves with the same reversed fade animation as the toolbar home button.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shops_map);

        PreferencesHelper preferences = new PreferencesHelper(this);

        // Crear la Action Bar.
        Toolbar toolbar = findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.shops_title));
        actionBar.setSubtitle(getString(R.string.shops_map_subtitle));
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_shop);
        mapFragment.getMapAsync(this);


        Bundle bundle = getIntent().getExtras();
        // shops is set only when the extra is present; loadShops and onInfoWindowClick read it.
        if (bundle.containsKey("shops")) {
            this.shops = (ArrayList<Shop>) bundle.getSerializable("shops");
        }

        // Stored here and used later by getLocation and onPause.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.maps_menu, menu);
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Linear search by equality. Index i maps straight to shops.get(i) because markers is
        // index-aligned with shops.
        for (int i = 0; i < markers.length; i++) {
            Intent intent;
            // Shops without coordinates have no marker
            if (markers[i] != null && marker.equals(markers[i])) {
                Shop shop = this.shops.get(i);

                // Analytics failures are swallowed so opening the shop screen always goes ahead.
                try {
                    FacebookAnalyticsSingleton.getInstance(this).eventShopView(shop, "MapView");
                } catch (Exception ignored) {
                }

                intent = new Intent(this, ShopActivity.class);
                intent.putExtra("shop", shop);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Only the first fix is used and currentLocation is never cleared, so the camera refits around
     * the user at most once; later fixes are ignored.
     */
    @Override
    public void onLocationChanged(Location location) {
        // CallBack GPS
        if (this.currentLocation == null) {
            this.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            loadShops();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // getLocation runs before loadShops. On the first launch the camera fits the shops only,
        // until a fix arrives.
        mMap = googleMap;
        getLocation();
        loadShops();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, the home button included, is ignored until the map is ready; the superclass
        // result is returned either way.
        if (mMap != null) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                    break;
                case R.id.map_norm:
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case R.id.map_sat:
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case R.id.map_terr:
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                case R.id.map_hibr:
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detener actualizaciones GPS cuando el usuario entra en Pausa es esta actividad
        try {
            locationManager.removeUpdates(ShopsMapActivity.this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // Requires two results and accepts a grant of either fine or coarse permission,
                // matching the two-permission request made in getLocation.
                if (grantResults.length > 1 && ((grantResults[0] == PackageManager.PERMISSION_GRANTED) || (grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    getLocation();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts updates after a pause only while the map exists, no position is known yet and
        // some location permission is held.
        if (mMap != null && this.currentLocation == null
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            getLocation();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
