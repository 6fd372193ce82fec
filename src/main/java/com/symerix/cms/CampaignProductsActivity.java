/*
 * Hosts a single campaign product list on a screen with a toolbar. The launching intent supplies
 * the campaign id, an optional display name for the subtitle and an optional filter section, and
 * the filter section decides which CMSProductsFragment factory is used. The up button and the back
 * key both finish the screen, and each first opens the main navigation screen when this activity
 * is the task root. The toolbar menu also offers search.
 */
package com.symerix.cms;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.catalog.search.SearchActivity;
import com.symerix.utils.analytics.FirebaseAnalyticsSymerix;
import com.symerix.version2.MainBottomNavigation;

public class CampaignProductsActivity extends BaseSymerixActivity {

    private ActionBar mActionBar;
    private String campaignId;
    private String filterSection;


    @Override
    public void onBackPressed() {
        /**
         * Return to the main screen when no other activity is below this one
         */
        if(this.isTaskRoot()){
            // The main screen is started before finish(), so the task is not left empty.
            startActivity(new Intent().setClass(this, MainBottomNavigation.class));
        }

        finish();

        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_products);
        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getString(R.string.cms_featured_title));

        // This subtitle is only the fallback; a "name_campaign" extra replaces it below.
        mActionBar.setSubtitle(getString(R.string.cms_featured_campaign));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if(extras.containsKey("id_campaign")){
                campaignId = extras.getString("id_campaign");
            }
            if(extras.containsKey("name_campaign")){
                mActionBar.setSubtitle(extras.getString("name_campaign"));
            }
            if(extras.containsKey("filter_section")){
                filterSection = extras.getString("filter_section");
            }
        }

        //Getting the filter section if exist
        CMSProductsFragment top = filterSection==null?CMSProductsFragment.newInstance(CMSProductsFragment.CMS_TYPE_CAMPAIGNS, campaignId):CMSProductsFragment.newInstance(CMSProductsFragment.CMS_TYPE_CAMPAIGNS, campaignId, filterSection);

        // The tag check stops a recreated activity, whose fragment manager has already restored
        // the fragment, from adding a second list; in that case the fragment built above goes
        // unused.
        if (getSupportFragmentManager().findFragmentByTag("top_fragment_tag") == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_campaign_products, top, "top_fragment_tag").commitAllowingStateLoss();
        }

        // The event fires on every onCreate, including recreation, and campaignId is null when no
        // "id_campaign" extra was passed.
        FirebaseAnalyticsSymerix.viewItemListEvent(this,"campaign_list",campaignId);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_close_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Search opens without this screen finishing, so back returns here.
                startActivity(new Intent().setClass(this, SearchActivity.class));
                overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                return true;
            case android.R.id.home:
                //Return to the main screen when no other activity is below this one
                if(this.isTaskRoot()){
                    startActivity(new Intent().setClass(this, MainBottomNavigation.class));
                }
                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
}
