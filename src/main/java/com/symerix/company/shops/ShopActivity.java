/*
 * Shows the shop passed in the Serializable "shop" extra by adding a ShopFragment for it, on first
 * creation only. Without the extra the activity finishes at once.
 */
package com.symerix.company.shops;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.symerix.BaseSymerixActivity;
import com.symerix.R;

/**
 * One shop (extra "shop") shown by ShopFragment.
 */
public class ShopActivity extends BaseSymerixActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        Shop shop = (Shop) getIntent().getSerializableExtra("shop");
        if (shop == null) {
            finish();
            return;
        }
        setupToolbar((Toolbar) findViewById(com.symerix.app.R.id.app_bar), shop.getName());
        // The title is set after setupToolbar, so the generic shops title is the one shown, while
        // the shop's name is what setupToolbar receives.
        getSupportActionBar().setTitle(getString(R.string.shops_title));

        // On recreation the fragment manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_shop, ShopFragment.newInstance(shop)).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen, with the reverse horizontal fade.
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }
}
