/*
 * Supplies the three catalog tabs, creating a new fragment for each position along with a
 * localized title.
 */
package com.symerix.catalog;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.symerix.R;

class CatalogPagerAdapter extends FragmentPagerAdapter {

	private final Context context;

	public CatalogPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
        this.context = context;
	}
	

    @Override
    public int getItemPosition(Object object)
    {
        // Returning POSITION_NONE for every page makes the ViewPager treat all pages as stale
        // whenever notifyDataSetChanged is called, so it rebuilds them.
        return POSITION_NONE;
    }

	@Override
	public Fragment getItem(int position) {

		switch(position) {
			case 0 :
                return new CategoriesFragment();
			case 1 :
                return new ManufacturersFragment();
            case 2:
                return new IngredientsFragment();
		}

		// This is reached only for positions outside 0 to 2. The pager does not ask for those,
		// because getCount returns 3.
		return null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Fallback title for any position outside 0 to 2.
		CharSequence title = "--";
		switch(position) {
			case 0 :
				title = context.getString(R.string.tab_catalog_categories);
				break;
			case 1 :
				title = context.getString(R.string.tab_catalog_manufacturers);
				break;
            case 2:
                title = context.getString(R.string.tab_catalog_ingredients);
        }
		return title;
	}

	@Override
	public int getCount() {
		return 3;
	}
}
