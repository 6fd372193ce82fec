/*
 * Hosts ShopListFragment under a toolbar and routes the user onward from it. The country, region
 * and coordinates extras of the launching intent become the fragment's arguments. A tapped shop
 * opens ShopActivity, and the map menu item opens ShopsMapActivity with the list the fragment has
 * loaded. The fragment is looked up by the tag "shops_fragment" before a new one is added, so a
 * recreated activity reuses the fragment the fragment manager restored. Back and the home button
 * both finish with the reverse fade.
 */
package com.symerix.company.shops;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;

import java.util.ArrayList;

public class ShopListActivity extends BaseSymerixActivity implements ShopListFragment.OnSelectedShop {

    /**
     * Each of these stays null when the intent lacks that extra, and is then passed to the
     * fragment as null.
     */
    private String country;
    private String region;
    private String coordinates;
    private ShopListFragment fragmentListShops;


    //
    // LIFECYCLE
    //

    @Override
    public void onBackPressed() {

        // Back finishes directly, without calling super.onBackPressed, so the reverse fade below
        // can be set.
        finish();

        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_list);
        // The toolbar id comes from the com.symerix.app R class, not from com.symerix.R.
        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        // toolbar is not declared in this class; it belongs to BaseSymerixActivity.
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getString(R.string.shops_title));

        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("country")) {
            country = extras.getString("country");
        }
        if (extras != null && extras.containsKey("region")) {
            region =  extras.getString("region");
        }
        if (extras != null && extras.containsKey("coordinates")) {
            coordinates =  extras.getString("coordinates");
        }

        // After a configuration change the fragment manager has already restored the fragment, and
        // adding a second one would stack two lists.
        fragmentListShops = (ShopListFragment) getSupportFragmentManager().findFragmentByTag("shops_fragment");
        if (fragmentListShops == null) {
            fragmentListShops = ShopListFragment.newInstance(country, region, coordinates);
            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the cost of the transaction being lost if the activity is later restored from that
            // state.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_shop_list, fragmentListShops, "shops_fragment")
                    .commitAllowingStateLoss();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.map_menu, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                finish();

                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                break;

            case R.id.action_map:

                // getShops returns null until the fragment has parsed a response, so the map item
                // does nothing before then.
                ArrayList<Shop> shops = fragmentListShops.getShops();

                if (shops != null) {

                    Intent i = new Intent().setClass(
                            this, ShopsMapActivity.class);
                    i.putExtra("shops", shops);
                    startActivity(i);

                    overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);

                }

                break;

        }
        // Both cases break and fall through to here, so the return value always comes from the
        // base class.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The cart and chat items must be in the menu built earlier, since findItem's result is
        // used without a null check.
        super.onPrepareOptionsMenu(menu);

        // Hide cart
        MenuItem itemCart = menu.findItem(R.id.action_cart);
        itemCart.setVisible(false);

        // Hide chat
        MenuItem chat = menu.findItem(R.id.action_chat);
        chat.setVisible(false);


        return true;

    }


    //
    // FRAGMENT COMMUNICATION
    //

    @Override
    public void onSelectedShop(Shop selShop) {

        // Analytics errors are swallowed so that opening the shop never depends on them.
        try {
            FacebookAnalyticsSingleton.getInstance(this).eventShopView(selShop, "DistancesList");
        }
        catch (Exception ignored) {}

        Intent i = new Intent().setClass(
                this, ShopActivity.class);
        i.putExtra("shop", selShop);
        startActivity(i);

        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);

    }

}
