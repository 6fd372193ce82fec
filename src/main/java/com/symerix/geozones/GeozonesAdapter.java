/*
 * Binds the flattened Geozone list to rows built from row_geozone. Country rows are upper-cased,
 * zone rows are indented, and the row whose id matches the current geozone gets a grey background.
 * Each row's flag loads through the shared Volley image loader. Row views are recycled, and their
 * child views are cached in a ViewHolder stored as the view's tag; isEnabled blocks taps on rows
 * that are not selectable.
 */
package com.symerix.geozones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symerix.R;
import com.symerix.volley.VolleySingleton;

import java.util.List;
import java.util.Locale;

class GeozonesAdapter extends ArrayAdapter<Geozone> {

    private final Context context;
    /**
     * Compared case-insensitively with each row id; an empty string highlights no row unless some
     * row id is also empty.
     */
    private final String selectedGeozone;

    public GeozonesAdapter(Context context, int rId, List<Geozone> geozonesList, String selectedGeozone) {
        super(context, rId, geozonesList);
        this.context = context;
        this.selectedGeozone  = selectedGeozone;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View workingView = getWorkingView(convertView);
        ViewHolder viewHolder = getViewHolder(workingView);
        Geozone geozone = this.getItem(position);

        if (geozone.isCountry()) {
            viewHolder.titleView.setText(geozone.getName().toUpperCase(Locale.getDefault()));
        } else {
            // Two leading spaces indent each zone under its country header.
            viewHolder.titleView.setText("  " + geozone.getName());
        }

        // Both branches set a colour because a recycled view may still carry the grey of a row
        // that was highlighted before.
        if (geozone.getId().equalsIgnoreCase(selectedGeozone)) {
            viewHolder.linearLayoutView.setBackgroundColor(workingView.getResources().getColor(R.color.Grey4));
        } else {
            viewHolder.linearLayoutView.setBackgroundColor(workingView.getResources().getColor(R.color.White));
        }

        viewHolder.iconView.setImageUrl(geozone.getImage(), VolleySingleton.getInstance(context).getImageLoader());

        return workingView;
    }

    private View getWorkingView(View convertView) {
        View workingView;

        if (null == convertView) {
            Context context = this.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout parameters on the XML root are not applied.
            workingView = inflater.inflate(R.layout.row_geozone, null);
        } else {
            workingView = convertView;
        }

        return workingView;
    }

    private ViewHolder getViewHolder(View workingView) {
        Object tag = workingView.getTag();
        ViewHolder viewHolder;

        // A new view, or one tagged with some other object, has its children looked up once; later
        // binds reuse the cached references.
        if (tag == null || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();

            viewHolder.titleView = (TextView) workingView.findViewById(R.id.tv_row_geozone);
            viewHolder.iconView = (NetworkImageView) workingView.findViewById(R.id.img_row_geozone);
            viewHolder.linearLayoutView = (LinearLayout) workingView.findViewById(R.id.ll_row_geozone);

            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }

        return viewHolder;
    }


    /**
     * Header rows from afegirCountry return false, so the ListView neither highlights them nor
     * reports clicks on them.
     */
    @Override
    public boolean isEnabled(int position) {
        Geozone geozone = this.getItem(position);
        return geozone.isSelectable();
    }


    public static class ViewHolder {
        public LinearLayout linearLayoutView;
        public TextView titleView;
        public NetworkImageView iconView;
    }
}
