/*
 * Serves a fixed pair of tabs to the ViewPager: the address detail fragment and the address list
 * fragment, both passed in by the activity. Page titles come from string resources through the
 * stored context.
 */
package com.symerix.account.addresses;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.symerix.R;

class AddressesPagerAdapter extends FragmentPagerAdapter {

    /**
     * Used only to resolve tab titles.
     */
    private final Context context;

    private final AddressDetailFragment addressDetailFragment;
    private final AddressListFragment addressListFragment;

    public AddressesPagerAdapter(Context context, FragmentManager fm, final AddressDetailFragment addressDetailFragment, final AddressListFragment addressListFragment) {
        super(fm);
        this.context = context;

        this.addressDetailFragment = addressDetailFragment;
        this.addressListFragment = addressListFragment;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0 :
                // The same instances passed in are returned, so the activity's setters act on the
                // fragments the pager shows.
                return addressDetailFragment;
            case 1 :
                return addressListFragment;
            default:
                // Unreachable in practice, since getCount is 2.
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case 0 :
                return context.getString(R.string.address_tab_main_address);
            case 1 :
                return context.getString(R.string.address_tab_addresses);
            default:
                return "--";
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager to treat every page as changed whenever
        // notifyDataSetChanged is called on this adapter.
        return POSITION_NONE;
    }
}
