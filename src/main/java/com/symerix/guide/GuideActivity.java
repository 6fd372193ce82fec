/*
 * Shows a list of guide topics, each paired with a static web page URL built for the user's
 * language, and opens the details screen when one is tapped. The whole list and the tapped index
 * travel in the intent's Bundle, so the details screen can switch between topics without
 * rebuilding the list. Back and the up arrow both close the screen with the reverse horizontal
 * fade, and the menu hides the action_cart and action_chat items.
 */
package com.symerix.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.staticweb.StaticWebURL;

import java.util.ArrayList;

public class GuideActivity extends BaseSymerixActivity {

    private ListView lvOptions;
    /**
     * Kept as a field because the click listener serializes this same list into the details
     * intent, so each GuideItem is serialized along with it.
     */
    private ArrayList<GuideItem> options;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);

        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);

        //get ActionBar instance and config
        ActionBar abar = getSupportActionBar();
        // getSupportActionBar only returns this toolbar-backed bar after setSupportActionBar
        // above, so those two calls must stay in this order.
        abar.setHomeButtonEnabled(true);
        abar.setDisplayHomeAsUpEnabled(true);
        abar.setTitle(getString(R.string.guide_title));

        lvOptions = findViewById(R.id.lv_guide);

        // Must run after lvOptions is looked up, since it sets the adapter and click listener on
        // that view.
        setOptions();
    }

    private void setOptions()
    {
        PreferencesHelper prefs = new PreferencesHelper(this);

        // Guide entries and the static web page ids they open
        options = new ArrayList<>();
        // The order of these adds fixes each topic's position, which is sent as "pos" and indexes
        // the same list on the details screen; for example, tapping "payment methods" sends pos 2.
        options.add(new GuideItem(getString(R.string.guide_how_to_buy), StaticWebURL.getURL(StaticWebURL.TYPE_HOW_TO_BUY, prefs.getUserLang())));
        options.add(new GuideItem(getString(R.string.guide_general_information), StaticWebURL.getURL(StaticWebURL.TYPE_GENERAL_INFORMATION, prefs.getUserLang())));
        options.add(new GuideItem(getString(R.string.guide_payment_methods), StaticWebURL.getURL(StaticWebURL.TYPE_PAYMENT_METHODS, prefs.getUserLang())));
        options.add(new GuideItem(getString(R.string.guide_shipping_returns), StaticWebURL.getURL(StaticWebURL.TYPE_SHIPPING_RETURNS, prefs.getUserLang())));
        options.add(new GuideItem(getString(R.string.guide_points_program), StaticWebURL.getURL(StaticWebURL.TYPE_POINTS_PROGRAM, prefs.getUserLang())));
        options.add(new GuideItem(getString(R.string.guide_billing), StaticWebURL.getURL(StaticWebURL.TYPE_BILLING, prefs.getUserLang())));
        options.add(new GuideItem(getString(R.string.guide_vipcard), StaticWebURL.getURL(StaticWebURL.TYPE_VIP_CARD, prefs.getUserLang())));

        // ArrayAdapter shows each GuideItem's toString() in the tv_row_simple_item view of every
        // row.
        final ArrayAdapter<GuideItem> adapter = new ArrayAdapter<>(this, R.layout.row_simple_list_item, R.id.tv_row_simple_item, options);
        lvOptions.setAdapter(adapter);
        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                Intent newIntent = new Intent().setClass(GuideActivity.this, GuideDetailsActivity.class);

                Bundle bundle = new Bundle();
                // The keys "options" and "pos" must match the ones GuideDetailsActivity reads from
                // its extras.
                bundle.putSerializable("options", options);
                bundle.putInt("pos", position);

                newIntent.putExtras(bundle);
                startActivity(newIntent);
                // Called right after startActivity so the fade replaces the default transition
                // into the details screen.
                overridePendingTransition(R.anim.fade_in_horiz,R.anim.fade_out_horiz);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Closes with the inverse fade instead of calling super, so back and the up arrow look the
        // same.
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv,R.anim.fade_out_horiz_inv);
    }

    // Main Menu functions
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Assumes the menu built by the base class contains both ids; findItem returns null for an
        // id that is not in the menu.
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_chat).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow finishes like back, and super.onOptionsItemSelected still runs
            // afterwards for every item.
            case android.R.id.home:

                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv,R.anim.fade_out_horiz_inv);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
