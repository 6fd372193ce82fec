/*
 * Renders a list of categories with the row_category layout and reuses recycled rows through a
 * ViewHolder stored in each row's tag. getView takes a recycled row or inflates a new one, then
 * gets its holder. It sets the name, highlights the "see all" entry and shows a forward arrow for
 * categories that have children, but only when the adapter was created with showNextIcon.
 */
package com.symerix.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerix.R;

import java.util.List;

class CategoriesAdapter extends ArrayAdapter<Category> {

	private final Context context;
	private final boolean showNextIcon;

	public CategoriesAdapter(Context context, int textViewResourceId,
			List<Category> categories, boolean showNextIcon) {
		super(context, textViewResourceId, categories);
		this.context = context;
		this.showNextIcon = showNextIcon;
	}

	private ViewHolder getViewHolder(View workingView) {
		Object tag = workingView.getTag();
		ViewHolder viewHolder = null;

		// A row without a ViewHolder tag has its child views looked up once and then gets tagged.
		// Recycled rows reuse the stored references without another lookup.
		if (null == tag || !(tag instanceof ViewHolder)) {
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) workingView
					.findViewById(R.id.tv_row_category);
			viewHolder.nextView = (ImageView) workingView
					.findViewById(R.id.img_row_category);
			workingView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) tag;
		}

		return viewHolder;
	}

	private View getWorkingView(View convertView) {

		View workingView = null;
		if (null == convertView) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			
			workingView = inflater.inflate(
					R.layout.row_category, null);
		} else {
			workingView = convertView;
		}

		return workingView;
	}

	public static class ViewHolder {
		public TextView nameView;
		public ImageView nextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View workingView = getWorkingView(convertView);
		ViewHolder viewHolder = getViewHolder(workingView);

		Category category = this.getItem(position);
		viewHolder.nameView.setText(category.getName());
		
		// Resalta la entrada "ver todo"
		if (category.getName().matches(context.getString(R.string.subcategory_see_all))) {
			// Both branches set a color, because a recycled row otherwise keeps the color from its
			// previous use.
			viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.Pink2));
		} else {
			viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.Black4));
		}

		// Mostrar u ocultar siguiente
		if (category.getNumChildren() != 0 && showNextIcon) {
			viewHolder.nextView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.nextView.setVisibility(View.GONE);
		}

		return workingView;
	}
}
