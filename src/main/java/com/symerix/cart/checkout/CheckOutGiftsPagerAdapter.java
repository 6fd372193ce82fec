/*
 * Supplies a ViewPager with one page per gift category. Each page is a ListView whose
 * CheckOutGiftsAdapter lists that category's gifts and reports additions through the shared
 * OnAddGiftListener. The category list is set after construction through setCategories. It must be
 * in place before the pager asks for the count or titles, because both read it directly. Each
 * page's key is its inflated layout root, so isViewFromObject compares by identity and destroyItem
 * removes that same object from the container.
 */
package com.symerix.cart.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.symerix.R;

import java.util.ArrayList;

class CheckOutGiftsPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Null until setCategories runs; the page count, the titles and each page's gift list are all
     * read from it by position.
     */
    private ArrayList<GiftCategory> categories;

    private CheckOutGiftsAdapter.OnAddGiftListener onAddGiftListener;

    public CheckOutGiftsPagerAdapter(Context context, CheckOutGiftsAdapter.OnAddGiftListener onAddGiftListener) {
        super();
        this.context = context;

        this.onAddGiftListener = onAddGiftListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key that instantiateItem returned is the inflated root itself, so it can be removed
        // from the container directly.
        container.removeView((ViewGroup) object);
    }

    public ArrayList<GiftCategory> getCategories() {
        return categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getCategoryName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_checkout_gifts, null);

        ListView listGifts = (ListView) layout.findViewById(R.id.lv_checkout_gifts);
        CheckOutGiftsAdapter adapter = new CheckOutGiftsAdapter(context, 0, categories.get(position).getGifts(), onAddGiftListener);
        listGifts.setAdapter(adapter);

        container.addView(layout, 0);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setCategories(ArrayList<GiftCategory> categories) {
        this.categories = categories;
    }

}
