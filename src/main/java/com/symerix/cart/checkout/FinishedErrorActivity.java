/*
 * Shows the failed-purchase screen, with the purchase title and an error subtitle. The back key
 * and the toolbar's Up arrow run the same steps: start CheckOutActivity again, finish this screen
 * and play the reverse horizontal fade. Either way the user lands on a fresh checkout screen
 * instead of popping back. The cart menu item is hidden while this screen is open.
 */
package com.symerix.cart.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.symerix.BaseSymerixActivity;
import com.symerix.R;

public class FinishedErrorActivity extends BaseSymerixActivity {

    @Override
    public void onBackPressed() {
        Intent intent = new Intent().setClass(this, CheckOutActivity.class);
        startActivity(intent);
        finish();
        // Set after finish so that leaving this screen plays the inverse fade pair, the same as
        // the Up-arrow path below.
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_finished_error);

        // Toolbar
        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
        }

        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getString(R.string.purchase_title));
        ab.setSubtitle(getString(R.string.purchase_finish_title_error));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent().setClass(this, CheckOutActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Relies on the menu built by the base activity containing action_cart, since findItem
        // returns null for an id it does not hold.
        MenuItem item = menu.findItem(R.id.action_cart);
        item.setVisible(false);

        return true;
    }

}
