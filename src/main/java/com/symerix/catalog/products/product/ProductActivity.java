/*
 * Hosts one ProductFragment for the "id_product" extra and answers the
 * ProductListViewPagerInterface callbacks. Those callbacks show the stock alert dialog, refresh
 * the cart and favourite badges on the menu this activity keeps, and report alert results. The
 * fragment is added only on first creation, and a missing id closes the screen before anything is
 * added.
 */
package com.symerix.catalog.products.product;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.version2.productList.ProductListViewPagerInterface;

/**
 * One product (extra "id_product") in a ProductFragment, with the same host services as the
 * product pager: stock alert dialog and cart/favourite badges.
 */
public class ProductActivity extends BaseSymerixActivity implements ProductListViewPagerInterface,
        LetMeKnowDialog.OnLetMeKnowDialogListener {

    private Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        setupToolbar((Toolbar) findViewById(com.symerix.app.R.id.app_bar), null);
        getSupportActionBar().setTitle(getString(R.string.product_title));

        // On recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            String idProduct = getIntent().getStringExtra("id_product");
            // With no id there is nothing to show, so the activity closes without adding a
            // fragment.
            if (idProduct == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_product, ProductFragment.newInstance(idProduct)).commit();
        }
    }

    @Override
    public void showLetMeKnowDialog(String idProduct) {
        // No dialog is shown once the activity is finishing.
        if (!isFinishing())
            LetMeKnowDialog.newInstance(idProduct, true).show(getSupportFragmentManager(), "fragment_LetMeKnow");
    }

    @Override
    public void updateCartBadgedMenuItem() {
        // optionsMenu stays null until onCreateOptionsMenu has run, and it is passed on as it is.
        configureCartMenu(optionsMenu, true);
    }

    @Override
    public void updateFavoriteBadgedMenuItem() {
        configureFavoritesMenu(optionsMenu, true);
    }

    @Override
    public void onAlertResult(boolean result, String msg, String aid) {
        // Every outcome is reported only by toasting msg; result and aid are not read.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // super is called first, so the base class sets up the menu before the reference is
        // stored.
        super.onCreateOptionsMenu(menu);
        // Kept for the badge updates.
        optionsMenu = menu;
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }
}
