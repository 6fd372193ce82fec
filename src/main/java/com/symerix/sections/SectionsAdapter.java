/*
 * Binds Section objects to list rows, each showing the name, the description and an image loaded
 * through the Volley image loader. Rows are recycled: getWorkingView reuses convertView when one
 * is given. getViewHolder caches the three child views in a ViewHolder stored as the row's tag, so
 * findViewById runs once per inflated row. getItem indexes the list passed to the constructor.
 */
package com.symerix.sections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symerix.app.R;
import com.symerix.volley.VolleySingleton;

import java.util.List;

class SectionsAdapter extends ArrayAdapter<Section> {

    /**
     * Kept separately from getContext() and used only to reach the Volley singleton when loading
     * images.
     */
    private final Context context;

    public SectionsAdapter( Context context, int resource, List<Section> objects ) {
        super(context, resource, objects);
        this.context = context;
    }

    /**
     * Creates and tags a holder the first time a row is seen. A tag of any other type is replaced,
     * so rows must not carry other tags.
     */
    private ViewHolder getViewHolder( View workingView ) {

        Object tag = workingView.getTag();
        ViewHolder holder;
        if( tag == null || !(tag instanceof ViewHolder) ) {
            holder = new ViewHolder();
            holder.titleView = workingView.findViewById( R.id.tv_row_section_title );
            holder.descView = workingView.findViewById( R.id.tv_row_section_desc );
            holder.iconView = workingView.findViewById( R.id.img_row_section );
            workingView.setTag( holder );
        } else {
            holder = (ViewHolder) tag;
        }
        return holder;
    }

    /**
     * A new row is inflated without a parent, so the root's layout params are not resolved against
     * the list.
     */
    private View getWorkingView(View convertView) {

        View workingView = null;
        if( null == convertView ) {
            Context context = this.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
            workingView = inflater.inflate( com.symerix.R.layout.row_section, null );
        } else {
            workingView = convertView;
        }
        return workingView;

    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {

        View workingView = getWorkingView( convertView );
        ViewHolder viewHolder = getViewHolder( workingView );

        Section section = getItem( position );

        viewHolder.titleView.setText( section.getName() );
        viewHolder.descView.setText( section.getDescription() );
        // The image string is passed to the loader as is, including the empty string that
        // generateSection yields when image_url is missing.
        viewHolder.iconView.setImageUrl( section.getImage(), VolleySingleton.getInstance( context ).getImageLoader() );

        return workingView;

    }

    public static class ViewHolder {
        public TextView titleView;
        public TextView descView;
        public NetworkImageView iconView;
    }

}
