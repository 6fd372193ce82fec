/*
 * Draws the rows of a filter list from SimpleFilterItem values: each row shows the item's name and
 * count, marks the item if it is selected and is indented by its subcategory level. Rows are
 * recycled. getView gets a row from getWorkingView, which inflates a new one only when none is
 * passed in, and getViewHolder caches the row's child views in its tag. For the categories type,
 * the text colour and size also depend on the level. setChecked changes which items are selected
 * and asks the list to redraw, so the next getView calls show the new state.
 */
package com.symerix.catalog.filters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerix.R;

import java.util.List;

class SimpleFilterAdapter extends ArrayAdapter<SimpleFilterItem> {
    private final Context context;
    /**
     * Holds one of SimpleFilterFragment's filter type constants; only FILTER_TYPE_CATEGORIES
     * changes the colour and size of the rows.
     */
    private final int type;

    public static class ViewHolder {
        public TextView nameView;
        public TextView numberView;
        public ImageView imgSelectedView;
    }

    public SimpleFilterAdapter(Context context, int resource, List<SimpleFilterItem> filterItems,
                               int type) {
        super(context, resource, filterItems);
        this.context = context;
        this.type = type;
    }

    /**
     * Uses the holder already stored in the row's tag when there is one. Otherwise it looks up the
     * three child views once and stores them, so a reused row skips the lookups.
     */
    private ViewHolder getViewHolder(View workingView) {
        Object viewHolder = workingView.getTag();
        ViewHolder holder;

        if (viewHolder != null && (viewHolder instanceof ViewHolder)) {
            holder = (ViewHolder) viewHolder;
        } else {
            holder = new ViewHolder();
            holder.nameView = (TextView) workingView.findViewById(R.id.tv_row_simple_filter_name);
            holder.numberView = (TextView) workingView.findViewById(R.id.tv_row_simple_filter_number);
            holder.imgSelectedView = (ImageView) workingView.findViewById(R.id.img_row_simple_filter_selected);
            workingView.setTag(holder);
        }

        return holder;
    }

    /**
     * Inflates row_simple_filter only when the list passes no view to reuse.
     */
    private View getWorkingView(View reuseableView) {
        View workingView;

        if (reuseableView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(R.layout.row_simple_filter, null);
        } else {
            workingView = reuseableView;
        }

        return workingView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View workingView = getWorkingView(convertView);
        ViewHolder viewHolder = getViewHolder(workingView);

        SimpleFilterItem item = this.getItem(position);
        viewHolder.numberView.setText(String.valueOf(item.getNumber()));
        // Both branches set the image visibility and both typefaces, because a reused row still
        // carries the look of the item it showed before. INVISIBLE keeps the image's space, so the
        // text does not shift when the selection changes.
        if (item.isSelected()) {
            viewHolder.imgSelectedView.setVisibility(View.VISIBLE);
            viewHolder.numberView.setTypeface(null, Typeface.BOLD);
            viewHolder.nameView.setTypeface(null, Typeface.BOLD);
        } else {
            viewHolder.imgSelectedView.setVisibility(View.INVISIBLE);
            viewHolder.numberView.setTypeface(null, Typeface.NORMAL);
            viewHolder.nameView.setTypeface(null, Typeface.NORMAL);
        }

        // Converts the padding from dp to pixels with rounding: 5 dp plus 5 dp per level on the
        // left, and 5 dp above and below. With a density of 2.0 and level 2, the left padding is
        // (5 + 10) * 2 + 0.5 = 30.5, which is cut to 30 px, and the top and bottom are 10 px.
        float scale = context.getResources().getDisplayMetrics().density;
        int level = item.getSubcategoryLevel();
        int paddingLeft = (int) ((5 + (level * 5)) * scale + 0.5f);
        int paddingUp = (int) (5 * scale + 0.5f);
        viewHolder.nameView.setPadding(paddingLeft, paddingUp, 0, paddingUp);
        viewHolder.nameView.setText(item.getName());

        // Level 0 is drawn in Pink1 at the small size, level 1 in Black4 at the small size, and
        // any deeper level in Black4 at the nano size. For other types, the colour and size are
        // not set here and stay as the row layout gives them.
        if (this.type == SimpleFilterFragment.FILTER_TYPE_CATEGORIES) {
            int subcategoryLevel = item.getSubcategoryLevel();
            switch (subcategoryLevel) {
                case 0:
                    viewHolder.numberView.setTextColor(this.context.getResources().getColor(R.color.Pink1));
                    viewHolder.nameView.setTextColor(this.context.getResources().getColor(R.color.Pink1));
                    viewHolder.numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.text_size_small));
                    viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.text_size_small));
                    break;
                case 1:
                    viewHolder.numberView.setTextColor(this.context.getResources().getColor(R.color.Black4));
                    viewHolder.nameView.setTextColor(this.context.getResources().getColor(R.color.Black4));
                    viewHolder.numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.text_size_small));
                    viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.text_size_small));
                    break;
                default:
                    viewHolder.numberView.setTextColor(this.context.getResources().getColor(R.color.Black4));
                    viewHolder.nameView.setTextColor(this.context.getResources().getColor(R.color.Black4));
                    viewHolder.numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.text_size_nano));
                    viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.text_size_nano));
                    break;
            }
        }

        return workingView;
    }

    /**
     * Selects the item whose id matches and every item after it with a deeper level, stopping at
     * the first item at the same or a shallower level; all other items are deselected. This relies
     * on the order made by generateSimpleFilterItems, where an item's descendants follow it
     * directly. For example, with levels A0, B1, C2, D1 and B chosen, B and C are selected, while
     * A and D are cleared because D's level 1 is not deeper than 1. selectedId is applied through
     * String.matches, as a regular expression over the whole id.
     */
    public void setChecked(String selectedId) {
        boolean found;
        int level = 0;

        found = false;
        for (int i = 0; i < this.getCount(); i++) {
            SimpleFilterItem item = this.getItem(i);
            if (item.getId().matches(selectedId)) {
                found = true;
                level = item.getSubcategoryLevel();
                item.setSelected(true);
            } else {
                if (found) {
                    if (item.getSubcategoryLevel() > level) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                        found = false;
                    }
                } else {
                    item.setSelected(false);
                }
            }
        }
        // Redraws the list so that getView shows the new selection.
        this.notifyDataSetChanged();
    }
}
