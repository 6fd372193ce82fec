/*
 * Hosts the invoice screen: a toolbar with up navigation and a pager with an invoice-address tab
 * and an invoice tab. onCreate builds both tab fragments and hands them, with the fragment
 * manager, to InvoicesPagerAdapter, then binds the sliding tab strip to the pager. The back key
 * and the toolbar home button both finish the activity with the same inverted fade transition. The
 * cart and chat items are hidden from the options menu.
 */
package com.symerix.account.invoices;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.utils.tabs.CustomViewPager;
import com.symerix.utils.tabs.SlidingTabLayout;

public class InvoicesActivity extends BaseSymerixActivity {

    @Override
    public void onBackPressed() {
        // Close activity when selected back button and trigger invert transition animations
        finish();
        // Called right after finish so that the exit uses the inverted fade instead of the default
        // transition.
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets activity layout and configure toolbar
        this.setContentView(R.layout.activity_invoices);
        // The toolbar id comes from the com.symerix.app R class, not this package's R.
        this.toolbar = (Toolbar) this.findViewById(com.symerix.app.R.id.app_bar);
        // getSupportActionBar below returns the action bar backed by the toolbar set here, so this
        // call must come first.
        this.setSupportActionBar(toolbar);

        // Configures action bar to show back button
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(this.getString(R.string.account_title));
        actionBar.setSubtitle(this.getString(R.string.invoices_subtitle));

        // Creates tab fragments
        InvoicesAddressesFragment addressesFragment = new InvoicesAddressesFragment();
        InvoicesFragment invoicesFragment = new InvoicesFragment();
        InvoicesPagerAdapter adapter = new InvoicesPagerAdapter(this, super.getSupportFragmentManager(), addressesFragment, invoicesFragment);
        CustomViewPager pager = findViewById(R.id.addresses_invoices_viewpager);
        pager.setAdapter(adapter);
        // Keeps pages up to ten positions away alive, so switching tabs does not destroy and
        // rebuild the tab fragments.
        pager.setOffscreenPageLimit(10);

        // Creates viewpager tabs
        SlidingTabLayout tabs = findViewById(R.id.addresses_invoices_sliding_tabs);
        tabs.setDistributeEvenly(true);
        tabs.setSelectedTextColor(this.getResources().getColor(R.color.Pink1));
        // The indicator uses the same color whatever the tab position.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return InvoicesActivity.this.getResources().getColor(R.color.Pink5);
            }
        });
        tabs.setViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // android.R.id.home is the up button enabled in onCreate. It finishes the activity just as
        // onBackPressed does, and the item is still passed to the superclass afterwards.
        if (id == android.R.id.home) {
            // Close activity when user select back button and trigger inverted animations
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Requires the menu built by the superclass to contain both items.
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_chat).setVisible(false);
        // Returning true lets the menu be shown.
        return true;
    }
}
