/*
 * Hosts a CategoriesFragment for one category's subcategories, taking the category id and name
 * from the launching intent's extras and the action bar title from the section name in
 * preferences. The fragment is added only on a fresh start. Home and back both finish with a
 * reverse horizontal fade. onResume forces the favorites and search menu items to be shown again.
 */
package com.symerix.catalog;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;

public class SubCategoriesActivity extends BaseSymerixActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcategories);

        PreferencesHelper preferences = new PreferencesHelper(this);
        // toolbar is a field inherited from BaseSymerixActivity; it is looked up with the app
        // module's R class rather than this package's.
        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(preferences.getSectionName());

        Bundle extras = getIntent().getExtras();
        // The heading is set on every creation, recreation included, because views are rebuilt
        // even when the fragment itself is restored.
        if (extras != null) {
            ((TextView) findViewById(R.id.tv_subcategories_cat_name))
                    .setText(extras.getString("name_category"));
        }

        // Adding only when savedInstanceState is null keeps a second CategoriesFragment from
        // stacking on the one the fragment manager restores.
        if (savedInstanceState == null) {
            if (extras != null) {
                String idCategory      = extras.getString("id_category");
                String nameCategory    = extras.getString("name_category");

                CategoriesFragment categoriesFragment = CategoriesFragment
                        .newInstance(idCategory, nameCategory);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container_subcategories, categoriesFragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        MenuItem favorites = menu.findItem(R.id.action_favorites);
        favorites.setVisible(true);

        MenuItem search = menu.findItem(R.id.action_search);
        search.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Makes onPrepareOptionsMenu run again, so the favorites and search items are made visible
        // each time the activity returns to the foreground.
        invalidateOptionsMenu();
    }

}
