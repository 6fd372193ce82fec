/*
 * Renders drawer rows from MainDrawerItem objects using one shared layout that holds both a header
 * block and an element block, showing one block and hiding the other according to the item type.
 * getView reuses the row view passed in, or inflates a new one when none is given. It then takes a
 * ViewHolder cached in the view's tag, so the child lookups by id run once per inflated view
 * rather than on every bind.
 */
package com.symerix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

class MainDrawerAdapter extends ArrayAdapter<MainDrawerItem> {

	/**
	 * Caches the child views of one inflated row and is stored as that row's tag.
	 */
	private static class ViewHolder {
		public TextView elementView;
		public LinearLayout layoutElement;
		public LinearLayout layoutHeader;
		public NetworkImageView selectionImageView;
		public TextView selectionView;
		public View separatorView;
		public TextView titleView;
	}

	
	public MainDrawerAdapter(Context context, int resource, List<MainDrawerItem> objects) {
		super(context, resource, objects);
	}

	
	/**
	 * Builds and attaches a new holder when the tag is absent or of another type; otherwise it
	 * reuses the tag, so later binds of the same recycled view skip findViewById.
	 */
	private ViewHolder getViewHolder(View workingView) {
		Object tag = workingView.getTag();
        ViewHolder viewHolder;
        
        if (tag == null || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.layoutHeader = (LinearLayout) workingView.findViewById(R.id.layout_drawer_main_header);
            viewHolder.layoutElement = (LinearLayout) workingView.findViewById(R.id.layout_drawer_main_element);
            viewHolder.titleView = (TextView) workingView.findViewById(R.id.tv_drawer_main_title);
            viewHolder.elementView = (TextView) workingView.findViewById(R.id.tv_drawer_main_element);
            viewHolder.selectionView = (TextView) workingView.findViewById(R.id.tv_drawer_main_selection);
            viewHolder.selectionImageView = (NetworkImageView) workingView.findViewById(R.id.img_drawer_main_selection_icon);
            viewHolder.separatorView = workingView.findViewById(R.id.separator_drawer_main_element);
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }
        
        return viewHolder;
	}
	
	private View getWorkingView(View convertView) {
        View workingView = null;

        if(null == convertView) {
            final Context context = getContext();
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the inflated view gets no layout parameters from a parent.
            workingView = inflater.inflate(R.layout.drawer_item_main, null);
        } else {
            workingView = convertView; 
        }

        return workingView;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getWorkingView(convertView);
		ViewHolder viewHolder = getViewHolder(view);
		
		MainDrawerItem item = getItem(position);
		
		// Both branches set the visibility of both blocks, because a recycled view may last have
		// shown the other item type.
		if (item.getType() == MainDrawerItem.TYPE_TITLE) {
			viewHolder.layoutHeader.setVisibility(View.VISIBLE);
			viewHolder.layoutElement.setVisibility(View.GONE);
			
			viewHolder.titleView.setText(item.getText());
			viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(item.getResIcon(), 0, 0, 0);
			// The separator appears only above titles at position 2 or later; a title at position
			// 0 or 1 shows none.
			if (position > 1) viewHolder.separatorView.setVisibility(View.VISIBLE);
			else viewHolder.separatorView.setVisibility(View.GONE);
		} else {
			viewHolder.layoutHeader.setVisibility(View.GONE);
			viewHolder.layoutElement.setVisibility(View.VISIBLE);
			
			viewHolder.elementView.setText(item.getText());
			
			// A null selection text hides the field. Any non-null value, even an empty one, shows
			// it.
			if (item.getTextSelection() == null) viewHolder.selectionView.setVisibility(View.GONE);
			else {
				viewHolder.selectionView.setVisibility(View.VISIBLE);
				viewHolder.selectionView.setText(item.getTextSelection());
			}
		}
		
		return view;
	}
}
