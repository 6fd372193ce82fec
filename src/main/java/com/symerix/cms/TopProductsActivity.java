/*
 * Shows the best-selling products for one category, whose name appears in a subtitle drawn in a
 * cached font. The category id and name arrive as intent extras; the id goes to a CMS_TYPE_TOP
 * list fragment, and the name is reported to the Facebook and Firebase analytics helpers. The back
 * key and the up button both just finish the screen with a reverse slide, and the menu offers
 * search.
 */
package com.symerix.cms;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.catalog.search.SearchActivity;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.utils.analytics.FirebaseAnalyticsSymerix;
import com.symerix.utils.font.FontCache;

public class TopProductsActivity extends BaseSymerixActivity {

    private String categoryId;
    private String categoryName;

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    TextView subtitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_products);
        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.cms_featured_tab_top));

        this.subtitleView = (TextView) this.findViewById(R.id.tv_top_subtitle);
        Typeface typeface = FontCache.get("helvetica_neue_medium.otf", this);
        // Style 0 is Typeface.NORMAL, applied on top of the loaded face.
        this.subtitleView.setTypeface(typeface, 0);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("id_category")) {
                categoryId = extras.getString("id_category");
            }
            if (extras.containsKey("name_category")) {
                categoryName = extras.getString("name_category");
                subtitleView.setText(categoryName);
                // Any analytics failure is swallowed, so it cannot stop the screen from being set
                // up.
                try {
                    // categoryId is still null here when the name extra came without an id extra.
                    FacebookAnalyticsSingleton.getInstance(this).eventTopCategoryNavigation(categoryId, extras.getString("name_category"));
                } catch (Exception ef) {

                }
            }
        }

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            // A null categoryId leaves the category filter out of the fragment's request.
            CMSProductsFragment top = CMSProductsFragment.newInstance(CMSProductsFragment.CMS_TYPE_TOP, categoryId);

            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_top_products, top, "top_fragment_tag").commitAllowingStateLoss();
        }

        // The event is sent on every onCreate, with categoryName null when no name extra was
        // given.
        FirebaseAnalyticsSymerix.viewItemListEvent(this, "best_sellers_list", categoryName);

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
                startActivity(new Intent().setClass(this, SearchActivity.class));
                overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                return true;
            case android.R.id.home:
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
