/*
 * Shows the catalog as three swipeable tabs and opens on the tab the caller chose. onCreate reads
 * the start index and the section name and id from the intent extras, stores the section in
 * preferences, and then sets the toolbar title from the stored name. The pager is backed by
 * CatalogPagerAdapter, and the sliding tab strip follows the pager. Leaving through back or the up
 * arrow finishes the activity with a reverse horizontal fade.
 */
package com.symerix.catalog;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.tabs.CustomViewPager;
import com.symerix.utils.tabs.SlidingTabLayout;

public class CatalogActivity extends BaseSymerixActivity {

    private CustomViewPager mViewPager;
    private CatalogPagerAdapter pagerAdapter;
    private PreferencesHelper preferences;
    private SlidingTabLayout mSlidingTabLayout;
    private ActionBar mActionBar;

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv,
                R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_catalog);

        preferences = new PreferencesHelper(this);

        // Obtiene los datos que se pasan a la actividad
        Bundle extras = getIntent().getExtras();
        // index selects the starting tab: 0 is categories, 1 is manufacturers and 2 is
        // ingredients, following the positions in CatalogPagerAdapter.
        int index = extras.getInt("index");
        String name = extras
                .getString("com.symerix.version2.home.HomeFragment.nameSection");
        String sectionId = extras
                .getString("com.symerix.version2.home.HomeFragment.idSection");
        // The section is saved first, and the title is then read back from preferences rather than
        // taken from the local variable. Both must therefore succeed in this order for the title
        // to match the extras.
        preferences.saveSectionId(sectionId);
        preferences.saveSectionName(name);

        // Inicializar Toolbar
        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(preferences.getSectionName());

        // Inicializar componentes
        mViewPager = (CustomViewPager) findViewById(R.id.catalog_viewpager);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.catalog_sliding_tabs);

        // Inicializar Pager Adapter
        pagerAdapter = new CatalogPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(pagerAdapter);

        // Every tab gets the same indicator color, whatever its position.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.Pink1);
            }
        });

        // The tab strip is bound only after the pager has its adapter. The starting page is
        // selected last, once both are connected.
        mSlidingTabLayout.setViewPager(mViewPager);

        mViewPager.setCurrentItem(index);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow behaves exactly like back, including the same reverse transition.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv,
                        R.anim.fade_out_horiz_inv);
                break;

            default:
                return super.onOptionsItemSelected(item);

        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // findItem returns null when the menu lacks an id, so the menu shown here must contain
        // both action_favorites and action_search.
        final MenuItem itemFav = menu.findItem(R.id.action_favorites);
        itemFav.setVisible(true);
        final MenuItem itemNote = menu.findItem(R.id.action_search);
        itemNote.setVisible(true);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Forzar llamada OnPrepareOptionsMenu
        invalidateOptionsMenu();
    }
}
