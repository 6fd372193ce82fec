/*
 * Feeds a tabbed pager with two fixed pages: position 0 is the addresses fragment and position 1
 * the invoices fragment, both created by the caller and held here, with tab titles read from
 * string resources.
 */
package com.symerix.account.invoices;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.symerix.R;

class InvoicesPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final InvoicesAddressesFragment invoicesAddressesFragment;
    private final InvoicesFragment invoicesFragment;

    public InvoicesPagerAdapter(final Context context, final FragmentManager fm, final InvoicesAddressesFragment invoicesAddressesFragment,
                                final InvoicesFragment invoicesFragment) {
        super(fm);

        this.invoicesAddressesFragment = invoicesAddressesFragment;
        this.invoicesFragment = invoicesFragment;
        this.context = context;
    }

    @Override
    public Fragment getItem(final int position) {
        switch (position) {
            case 0:
                return invoicesAddressesFragment;
            case 1:
                return invoicesFragment;
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.invoices_tab_addresses);
            case 1:
                return context.getString(R.string.invoices_tab);
        }
        // Titles outside positions 0 and 1 fall back to a plain placeholder; getCount keeps the
        // pager to those two positions.
        return "--";
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getItemPosition(final Object object) {
        // POSITION_NONE tells the pager that every page has changed whenever its data set is
        // notified, so the pager removes and re-adds its pages instead of keeping them as they
        // are.
        return POSITION_NONE;
    }
}
