/*
 * Shows each Address as a list row with four text lines: the full name, the street line, the
 * locality line and a default-address label. getView asks getWorkingView for a row view, either by
 * reusing the recycled one or by inflating row_address. It then asks getViewHolder for that row's
 * cached TextViews, which are kept in the view's tag. Finally it fills and shows or hides each
 * line for the item at that position.
 */
package com.symerix.account.addresses;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.utils.font.FontCache;
import com.symerix.utils.words.Capitalize;

import java.util.List;

class AddressListAdapter extends ArrayAdapter<Address> {

    /**
     * Used to look up the default-address label strings. Fonts are fetched through getContext()
     * instead.
     */
    private final Context context;

    public AddressListAdapter(Context context, int textViewResourceId, List<Address> objects) {
        // The resource id goes to the base class only. getView is overridden and always uses
        // row_address, so callers such as the list fragment can pass 0.
        super(context, textViewResourceId, objects);

        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Getting the view first matters, because the holder is read from that view's tag. A
        // recycled row therefore gets back its own cached TextViews.
        View workingView = getWorkingView(convertView);
        ViewHolder viewHolder = getViewHolder(workingView);

        Address address = getItem(position);

        viewHolder.nameView.setText(address.getFirstName()+" "+address.getLastName());
        // Typefaces are set on every bind rather than once per row, so every row, new or recycled,
        // gets the same fonts.
        viewHolder.nameView.setTypeface(FontCache.get("helvetica_neue_medium.otf", getContext()), Typeface.NORMAL);

        viewHolder.addressView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);
        viewHolder.addressBView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);

        // The first address line is the capitalized street, followed by ", " and the complement as
        // given when the complement is not empty.
        String address1 = "";
        if (!"".equalsIgnoreCase(address.getStreet())) {
            address1 += Capitalize.capitalize(address.getStreet());
        }
        if (!"".equalsIgnoreCase(address.getComplement())) {
            address1 = address1 + ", " + address.getComplement();
        }
        // Whether this line shows depends only on the street. A complement without a street is
        // built into address1 but never displayed.
        if(address.getStreet() != null && !address.getStreet().matches("")){
            viewHolder.addressView.setVisibility(View.VISIBLE);
            viewHolder.addressView.setText(address1);
        } else {
            viewHolder.addressView.setVisibility(View.GONE);
        }

        // The second line joins post code, city, region and country in that order. Each part is
        // capitalized and added only when it is not an empty string.
        String address2 = "";
        if (!"".equalsIgnoreCase(address.getPostCode())) {
            address2 += Capitalize.capitalize(address.getPostCode());
        }
        if (!"".equalsIgnoreCase(address.getDisplayCity())) {
            address2 += ", "+Capitalize.capitalize(address.getDisplayCity());
        }
        if (!"".equalsIgnoreCase(address.getDisplayRegion())) {
            address2 += ", "+Capitalize.capitalize(address.getDisplayRegion());
        }
        if (!"".equalsIgnoreCase(address.getDisplayCountry())) {
            address2 = address2 + ", " + Capitalize.capitalize(address.getDisplayCountry());
        }

        // The line shows whenever any of its parts is there, so an address without a region still
        // shows its post code, city and country.
        if(!address2.matches("")){
            viewHolder.addressBView.setVisibility(View.VISIBLE);
            viewHolder.addressBView.setText(address2);
        } else {
            viewHolder.addressBView.setVisibility(View.GONE);
        }

        viewHolder.isDefaultView.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);

        // Only the default address gets the label. Its text depends on isCompleted(false),
        // choosing between the normal and the "incomplete" default string.
        if(address.isDefaultAddressBook()){
            viewHolder.isDefaultView.setVisibility(View.VISIBLE);

            if(address.isCompleted(false)){
                viewHolder.isDefaultView.setText(context.getString(R.string.address_default));
            } else {
                viewHolder.isDefaultView.setText(context.getString(R.string.address_default_incomplete));
            }
        } else {
            viewHolder.isDefaultView.setVisibility(View.GONE);
        }

        return workingView;
    }

    /**
     * Returns the recycled view when the list offers one. Otherwise it inflates a new row with no
     * parent, so the row is not attached here.
     */
    private View getWorkingView(View convertView)
    {
        View workingView = null;

        if(null == convertView)
        {
            Context context = getContext();
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            workingView = inflater.inflate(R.layout.row_address, null);
        }
        else
        {
            workingView = convertView;
        }

        return workingView;
    }

    /**
     * A freshly inflated row has no tag. The holder is built and stored once per row view, and
     * later binds of that view just read it back, which saves the findViewById lookups.
     */
    private ViewHolder getViewHolder(View workingView)
    {
        Object tag = workingView.getTag();
        ViewHolder viewHolder = null;

        if(null == tag || !(tag instanceof ViewHolder))
        {
            viewHolder = new ViewHolder();

            viewHolder.nameView = (TextView) workingView.findViewById(R.id.tv_row_address_name);
            viewHolder.addressView = (TextView) workingView.findViewById(R.id.tv_row_address);
            viewHolder.addressBView = (TextView) workingView.findViewById(R.id.tv_row_address_b);
            viewHolder.isDefaultView = (TextView) workingView.findViewById(R.id.tv_row_address_is_default);

            workingView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) tag;
        }

        return viewHolder;
    }

    /**
     * Caches the four TextViews of one row. It is stored as the row view's tag.
     */
    private static class ViewHolder {
        public TextView nameView;
        public TextView addressView;
        public TextView addressBView;
        public TextView isDefaultView;
    }
}
