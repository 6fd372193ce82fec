/*
 * Renders manufacturers as row_manufacturer rows with a name and a logo. The logo is loaded from
 * the manufacturer's image URL through the shared Volley image loader, and views are recycled with
 * a tagged ViewHolder.
 */
package com.symerix.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symerix.R;
import com.symerix.volley.VolleySingleton;

import java.util.List;

class ManufacturersAdapter extends ArrayAdapter<Manufacturer> {

    /**
     * Kept to reach VolleySingleton, whose image loader fetches and caches the logos.
     */
    private final Context context;

    public ManufacturersAdapter(Context context, int textViewResourceId,
                                List<Manufacturer> manufacturers) {
        super(context, textViewResourceId, manufacturers);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View workingView = getWorkingView(convertView);
        final ManufacturersAdapter.ViewHolder viewHolder = getViewHolder(workingView);
        final Manufacturer object = (Manufacturer) this.getItem(position);

        viewHolder.nameView.setText(object.getName());

        // Setting the URL on a recycled row replaces the previous row's image request, so a reused
        // view shows the logo for its new position.
        viewHolder.logoView.setImageUrl(object.getImage(), VolleySingleton.getInstance(context).getImageLoader());

        return workingView;
    }

    private View getWorkingView(View convertView) {
        View workingView;

        if (null == convertView) {
            final Context context = getContext();
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a row only when there is no recycled view to reuse.
            workingView = inflater.inflate(R.layout.row_manufacturer, null);
        } else {
            workingView = convertView;
        }

        return workingView;
    }

    private ViewHolder getViewHolder(View workingView) {
        final Object tag = workingView.getTag();
        ViewHolder viewHolder;

        // A missing or foreign tag means a new row, so both child views are looked up once and
        // cached in the tag.
        if (null == tag || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) workingView.findViewById(R.id.tv_row_manufacturer);
            viewHolder.logoView = (NetworkImageView) workingView.findViewById(R.id.img_row_manufacturer);
            workingView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) tag;
        }
        return viewHolder;
    }

    public static class ViewHolder {

        public TextView nameView;
        public NetworkImageView logoView;
    }
}
