/*
 * Supplies the three pages of the featured screen, in order: recommended products, a categories
 * page and new products. Each page's tab title comes from a string resource.
 */
package com.symerix.cms;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.symerix.R;
import com.symerix.catalog.CategoriesFragment;
import com.symerix.utils.analytics.FirebaseAnalyticsSymerix;

class FeaturedProductsPagerAdapter extends FragmentPagerAdapter {
    private final Context context;

    public FeaturedProductsPagerAdapter(FragmentManager fm, Context ctx) {
        super(fm);
        context = ctx;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                Fragment recommended = CMSProductsFragment.newInstance(CMSProductsFragment.CMS_TYPE_RECOMMENDED);
                FirebaseAnalyticsSymerix.viewItemListEvent(context, "recommended_list", "recommended_list");
                return recommended;
            case 1:
                Fragment top = CategoriesFragment.newInstance(Boolean.TRUE);
                return top;
            case 2:
                Fragment news = CMSProductsFragment.newInstance(CMSProductsFragment.CMS_TYPE_NEW);
                FirebaseAnalyticsSymerix.viewItemListEvent(context, "new_list", "new_list");
                return news;
        }
        // Positions outside 0 to 2 yield null here and "--" as a title; getCount keeps the pager
        // within that range.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.cms_featured_tab_recommended);
            case 1:
                return context.getString(R.string.cms_featured_tab_top);
            case 2:
                return context.getString(R.string.cms_featured_tab_new);
        }
        return "--";
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the pager
        // rebuild each page.
        return POSITION_NONE;
    }
}
