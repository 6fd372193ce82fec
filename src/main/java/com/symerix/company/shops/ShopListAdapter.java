/*
 * Binds Shop objects to row_shop rows for a list view, reusing recycled rows. A ViewHolder stored
 * in each row's tag means the five TextViews are looked up once per row view, not once per bind. A
 * missing address clears both address lines and a missing distance hides the distance view. Both
 * resets matter because a recycled row still shows the previous shop's values.
 */
package com.symerix.company.shops;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.utils.words.Capitalize;

import java.util.List;

class ShopListAdapter extends ArrayAdapter<Shop> {

    public ShopListAdapter(Context context, int resource, List<Shop> objects) {
        super(context, resource, objects);
    }

    /**
     * Cached child views of one row, kept in that row's tag.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView addressAView;
        public TextView addressBView;
        public TextView phoneView;
        public TextView distanceView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The row must exist before its holder can be read from its tag, hence this order.
        View workingView = getWorkingView(convertView);
        ViewHolder viewHolder = getViewHolder(workingView);
        Shop item = this.getItem(position);

        viewHolder.nameView.setText(item.getName());

        if (item.getAddress() != null) {
            viewHolder.addressAView.setText(Capitalize.capitalize(item.getAddress().getStreet()));
            viewHolder.addressBView.setText(item.getAddress().getPostCode() + " - " +
                    Capitalize.capitalize(item.getAddress().getDisplayCity()) + " (" +
                    Capitalize.capitalize(item.getAddress().getDisplayRegion()) + ")");
        } else {
            viewHolder.addressAView.setText("");
            viewHolder.addressBView.setText("");
        }

        viewHolder.phoneView.setText(item.getTelephone());

        if (item.getDistance() != null) {
            // VISIBLE is set again because a recycled row may have been hidden for a shop without
            // a distance.
            viewHolder.distanceView.setVisibility(View.VISIBLE);
            // Value and units are joined with no space, e.g. "1.5" and "km" give "1.5km".
            viewHolder.distanceView.setText(item.getDistance() + item.getDistanceUnits());
        } else {
            viewHolder.distanceView.setVisibility(View.GONE);
        }

        return workingView;
    }

    private View getWorkingView(View convertView) {

        View workingView;
        if (null == convertView) {
            Context context = getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(R.layout.row_shop, null);
        } else {
            workingView = convertView;
        }
        return workingView;
    }

    private ViewHolder getViewHolder(View workingView) {

        Object tag = workingView.getTag();
        ViewHolder viewHolder;
        // A missing tag, or one of another type, gets a fresh holder that then replaces the tag,
        // so later binds of this row take the else branch.
        if (null == tag || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) workingView.findViewById(R.id.tv_row_shop_name);
            viewHolder.addressAView = (TextView) workingView.findViewById(R.id.tv_row_shop_address_a);
            viewHolder.addressBView = (TextView) workingView.findViewById(R.id.tv_row_shop_address_b);
            viewHolder.phoneView = (TextView) workingView.findViewById(R.id.tv_row_shop_telephone);
            viewHolder.distanceView = (TextView) workingView.findViewById(R.id.tv_row_shop_distance);
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }

        return viewHolder;
    }

}
