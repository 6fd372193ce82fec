/*
 * Hosts the geozone-selection fragment in one of two modes, chosen by the launching intent. If its
 * extras contain the FROM_ACCOUNT_USER key (any value), the toolbar shows an up arrow and the mode
 * flag is passed to the fragment as "fromAccountUser". When the fragment reports a selection, that
 * mode decides whether the activity returns RESULT_OK to its caller or starts
 * MainBottomNavigation. The base context is wrapped with the saved user language before onCreate
 * runs.
 */
package com.symerix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.symerix.geozones.GeozonesFragment;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.version2.MyContextWrapper;

public class FirstConfigurationGeozonesActivity extends AppCompatActivity implements GeozonesFragment.OnGeozoneSelectedListener {

    /**
     * Used only as an extras key; its presence, not its value, selects the account mode.
     */
    public static String FROM_ACCOUNT_USER = "com.symerix.FirstConfigurationGeozonesActivity";
    private Boolean fromAccountUser = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        PreferencesHelper preferencesHelper = new PreferencesHelper(newBase);
        // Wrapping here, before onCreate, makes resources and strings resolve in the stored user
        // language.
        super.attachBaseContext(MyContextWrapper.Companion.wrap(newBase, preferencesHelper.getUserLang()));
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geozones);
        Toolbar toolbar = findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.geozones_title));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(FirstConfigurationGeozonesActivity.FROM_ACCOUNT_USER)) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                fromAccountUser = true;
            }
        }

        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate in the container.
        if (savedInstanceState != null) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putBoolean("fromAccountUser",fromAccountUser);
        GeozonesFragment geozonesFragment = new GeozonesFragment();
        geozonesFragment.setArguments(extra);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_geozones,geozonesFragment).commitAllowingStateLoss();
    }

    @Override
    public void onGeozoneSelected() {
        // Account mode hands RESULT_OK back to the caller. The first-run flow instead moves on to
        // the main screen and finishes so this activity is not returned to.
        if (fromAccountUser) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        } else {
            Intent intent = new Intent().setClass(FirstConfigurationGeozonesActivity.this, MainBottomNavigation.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled like back: finish with the same reverse slide animation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
