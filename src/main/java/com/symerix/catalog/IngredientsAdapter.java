/*
 * Renders ingredients as row_ingredient rows, reusing recycled views and caching each row's
 * TextView in a tagged ViewHolder. It also acts as a SectionIndexer with the 27 sections "#" and
 * A–Z, so an indexed list can jump to the first ingredient whose name starts with a given
 * character.
 */
package com.symerix.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.utils.indexlist.StringMatcher;

import java.util.List;

class IngredientsAdapter extends ArrayAdapter<Ingredient> implements SectionIndexer {

    /**
     * Index 0 is "#", which stands for names starting with a digit 0–9. Indexes 1–26 are the
     * letters.
     */
    private final String mSections;

    public IngredientsAdapter(Context context, int textViewResourceId,
                              List<Ingredient> ingredients) {
        super(context, textViewResourceId, ingredients);
        mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    }

    /**
     * Starts at the requested section and walks downward, returning the first item whose first
     * character StringMatcher.match accepts. If a letter has no match, the previous letter is
     * tried. For example, section 3 ("C") with no C names but some B names returns the first B
     * item's position. Section 0 tests the digits 0 to 9. If nothing matches, the result is 0.
     */
    @Override
    public int getPositionForSection(int section) {

        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(getItem(j).getName().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(getItem(j).getName().charAt(0)), String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Builds one single-character label per section from mSections.
        String[] sections = new String[27];
        for (int i = 0; i < 27; i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View workingView = getWorkingView(convertView);
        final ViewHolder viewHolder = getViewHolder(workingView);
        final Ingredient object = (Ingredient) this.getItem(position);

        viewHolder.nameView.setText(object.getName());

        return workingView;
    }

    /**
     * Inflates row_ingredient only when there is no recycled view to reuse.
     */
    private View getWorkingView(View convertView) {
        View workingView;

        if (null == convertView) {
            final Context context = getContext();
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(R.layout.row_ingredient, null);
        } else {
            workingView = convertView;
        }

        return workingView;
    }

    private ViewHolder getViewHolder(View workingView) {
        final Object tag = workingView.getTag();
        ViewHolder viewHolder;

        // A missing or foreign tag means the row is new, so its TextView is looked up once and
        // stored in the tag for later reuse.
        if (null == tag || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) workingView.findViewById(R.id.tv_row_ingredient);
            workingView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) tag;
        }
        return viewHolder;
    }

    public static class ViewHolder {

        public TextView nameView;
    }
}
