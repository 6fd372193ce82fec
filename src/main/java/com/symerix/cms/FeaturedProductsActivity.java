/*
 * Presents three featured tabs (recommended, top categories and new) in a swipeable pager under a
 * sliding tab strip. The pages come from FeaturedProductsPagerAdapter, and the tab shown first is
 * taken from the launching intent's "index" extra. The menu offers search, and both the up button
 * and the back key finish the screen with a reverse slide.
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
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.tabs.CustomViewPager;
import com.symerix.utils.tabs.SlidingTabLayout;

public class FeaturedProductsActivity extends BaseSymerixActivity {

    @Override
    public void onBackPressed() {
        finish();

        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_featured_products);
        PreferencesHelper preferences = new PreferencesHelper(this);
        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.cms_featured_title));
        actionBar.setSubtitle(getString(R.string.cms_featured_subtitle));
        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.featured_products_viewpager);
        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.featured_products_sliding_tabs);
        FeaturedProductsPagerAdapter adapter = new FeaturedProductsPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        // The indicator colour is the same for every tab position.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.Pink1);
            }
        });
        tabs.setViewPager(viewPager);
        // getExtras() is dereferenced without a check, so the launching intent must carry an
        // extras bundle; a missing "index" key reads as 0, which is the recommended tab.
        viewPager.setCurrentItem(getIntent().getExtras().getInt("index"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_close_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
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

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the options menu each time the screen returns to the foreground.
        invalidateOptionsMenu();
    }
}
