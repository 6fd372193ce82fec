/*
 * Supplies a ViewPager with attribute-selection pages whose number, content and tab titles depend
 * on an integer type code set from outside. Callers set the type and the attributes list, and for
 * gift and pack types the products list, before the pager asks for pages. getCount, getItem and
 * getPageTitle each switch on that type and index the lists by page position.
 */
package com.symerix.catalog.products.product.attributes;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.symerix.R;
import com.symerix.catalog.products.SimpleProduct;

import java.util.ArrayList;

class AttributeSelectionPagerAdapter extends FragmentPagerAdapter {

    /**
     * Type codes checked by each switch below; any other value gives zero pages and "--" titles.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_OUTLET = 1;
    public static final int TYPE_ATT_CAMPAIGN = 2;
    public static final int TYPE_GIFT = 3;
    public static final int TYPE_PACK = 4;

    private final Context context;
    /**
     * Lists are stored as handed in by the setters and stay null until set.
     */
    private ArrayList<Attribute> attributes = null;
    private int type;
    private String cmpName;
    private ArrayList<SimpleProduct> products = null;

    public AttributeSelectionPagerAdapter(FragmentManager fm, Context context){
        super(fm);
        this.context = context;
    }

    public ArrayList<Attribute> getAttributes() {
        return attributes;
    }

    public String getCmpName() {
        return cmpName;
    }

    @Override
    public int getCount() {
        // Normal gives one page, and outlet and campaign always give two whatever the list size,
        // so attributes needs at least that many entries; gift and pack give one page per
        // attribute, or zero while the list is null.
        int result = 0;
        switch(type) {
            case TYPE_NORMAL:
                result = 1;
                break;
            case TYPE_OUTLET:
            case TYPE_ATT_CAMPAIGN:
                result = 2;
                break;
            case TYPE_GIFT:
            case TYPE_PACK:
                if (attributes != null) {
                    result = attributes.size();
                }
                break;
        }
        return result;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result = null;
        switch(type){
            case TYPE_NORMAL:
            case TYPE_OUTLET:
            case TYPE_ATT_CAMPAIGN:
                // The page position, as a string, is the second argument, e.g. "1" for the second
                // tab.
                result = AttributeSelectionFragment.newInstance(attributes.get(position), String.valueOf(position), true);
                break;
            case TYPE_GIFT:
                // Only the first gift page passes true as the fourth argument; every gift page
                // passes true as the last, while pack pages pass false for both.
                if (position == 0) {
                    // Products and attributes share the same index, so products must be at least
                    // as long as attributes.
                    result = AttributeSelectionFragment.newInstance(products.get(position), attributes.get(position), String.valueOf(position),true, true);
                } else {
                    result = AttributeSelectionFragment.newInstance(products.get(position), attributes.get(position), String.valueOf(position), false, true);
                }
                break;
            case TYPE_PACK:
                result = AttributeSelectionFragment.newInstance(products.get(position), attributes.get(position), String.valueOf(position), false, false);
                break;
        }
        return result;
    }

    @Override
    public int getItemPosition(Object object) {
        // Recreate every page whenever the data set changes
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence result = "--";
        switch(type){
            case TYPE_NORMAL:
                result = position == 0 ? attributes.get(position).getAttributeName() : this.attributes.get(position).getAttributeName();
                break;
            case TYPE_OUTLET:
                // Only the second tab gets the outlet suffix, e.g. the attribute name, a space,
                // then the outlet string.
                result = position == 0 ? attributes.get(position).getAttributeName() : attributes.get(position).getAttributeName()
                        +" "+context.getResources().getString(R.string.product_tab_outlet);
                break;
            case TYPE_ATT_CAMPAIGN:
                // The second tab appends cmpName when one is set, otherwise the literal word
                // "campaign".
                result = position == 0 ? attributes.get(position).getAttributeName() : (cmpName!=null ? attributes.get(position).getAttributeName() +" "+ cmpName : attributes.get(position).getAttributeName() +" campaign");
                break;
            case TYPE_GIFT:
                // Position 0 is the gift product tab; later tabs are numbered by position, so
                // position 2 reads as the gift label followed by " 2".
                result = (position == 0)? context.getResources().getString(R.string.product_tab_gift_product) : context.getResources().getString(R.string.product_tab_gift)+ " "+ String.valueOf(position);
                break;
            case TYPE_PACK:
                // Pack tabs count from one, so position 0 is titled with the pack label and " 1".
                result = context.getResources().getString(R.string.product_tab_pack)+ " "+ String.valueOf(position + 1);
                break;
        }
        return result;
    }

    public ArrayList<SimpleProduct> getProducts() {
        return products;
    }

    public int getType() {
        return type;
    }

    public void setAttributes(ArrayList<Attribute> attributes) {
        this.attributes = attributes;
    }

    public void setCmpName(String cmpName) {
        this.cmpName = cmpName;
    }

    public void setProducts(ArrayList<SimpleProduct> products) {
        this.products = products;
    }

    public void setType(int type) {
        this.type = type;
    }
}
