/*
 * Supplies the two fixed pages of the addresses pager: the shipping list at position 0 and the
 * invoice list at position 1. Both fragment instances come from the activity and are returned as
 * they are, and page titles are read from string resources through the stored context.
 */
package com.symerix.account.ntaddresses;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.symerix.R;
import com.symerix.account.addresses.AddressListFragment;
import com.symerix.account.invoices.InvoicesAddressesFragment;

public class NTAddressesPagerAdapter extends FragmentPagerAdapter {

    private final Context context;

    private final InvoicesAddressesFragment invoicesAddressListFragment;
    private final AddressListFragment addressListFragment;

    /**
     * Positions run from 0 to PAGE_COUNT - 1, so the null from getItem and the "--" title are
     * reached only for positions outside 0 and 1.
     */
    private final int PAGE_COUNT = 2;

    public NTAddressesPagerAdapter(Context context,
                                   FragmentManager fm,
                                   AddressListFragment addressListFragment,
                                   InvoicesAddressesFragment invoicesAddressListFragment)
    {

        super(fm);

        this.context = context;
        this.invoicesAddressListFragment = invoicesAddressListFragment;
        this.addressListFragment = addressListFragment;

    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0: {
                // FragmentPagerAdapter calls getItem only when no fragment is already attached for
                // a position, and then it receives the activity's own instance.
                return addressListFragment;
            }

            case 1: {
                return invoicesAddressListFragment;
            }

        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {

            case 0: {
                return context.getString(R.string.ntaddress_tab_send);
            }

            case 1: {
                return context.getString(R.string.ntaddress_tab_invoice);
            }


        }

        return "--";
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE tells the ViewPager, after notifyDataSetChanged, that every current page
        // is gone, so it removes the pages and adds them again rather than keeping them in place.
        return POSITION_NONE;
    }
}
