/*
 * ArrayAdapter for the ingredient list that also supplies the alphabet index used for fast
 * scrolling. getSections offers "#" plus A to Z. getPositionForSection finds where a chosen letter
 * starts by comparing each name's first character through StringMatcher. getView recycles row
 * views and caches their text view in a ViewHolder stored as the view tag.
 */
package com.symerix.wiki;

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

public class WikiIngredientsAdapter extends ArrayAdapter<WikiIngredient> implements SectionIndexer {

    /**
     * There are 27 sections: index 0 is "#" for names starting with a digit, and indexes 1 to 26
     * are the letters.
     */
    private final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public WikiIngredientsAdapter(Context context, int resource, List<WikiIngredient> ingredients) {
        super(context, resource, ingredients);
    }

    public static class ViewHolder {
        public TextView nameView;
    }

    private ViewHolder getViewHolder(View workingView) {
        final Object tag = workingView.getTag();
        ViewHolder viewHolder;

        // A view with no ViewHolder tag yet gets one, so findViewById runs once per inflated row.
        if (null == tag || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) workingView.findViewById(R.id.tv_row_wiki_ingredient);
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }

        return viewHolder;
    }

    private View getWorkingView(View convertView) {
        View workingView;
        if (null == convertView) {
            Context context = getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(R.layout.row_wiki_ingredient, null);
        } else {
            workingView = convertView;
        }

        return workingView;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // If no name matches the chosen section, earlier sections are tried in turn. For example,
        // picking "C" with no C names returns the first B name, and with no match at all the
        // result is 0.
        for (int section = sectionIndex; section >= 0; section--) {
            for (int i = 0; i < getCount(); i++) {
                if (section == 0) {
                    // "#" section: names starting with a digit
                    for (int prev = 0; prev <= 9; ++prev) {
                        if (StringMatcher.match(String.valueOf(getItem(i).getName().charAt(0)), String.valueOf(prev))) {
                            return i;
                        }
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(getItem(i).getName().charAt(0)), String.valueOf(mSections.charAt(section)))) {
                        return i;
                    }
                }
            }
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // This always returns 0, so every position reports the "#" section.
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is, and only its text is replaced.
        final View workingView = getWorkingView(convertView);
        final ViewHolder viewHolder = getViewHolder(workingView);
        final WikiIngredient ingredient = getItem(position);
        viewHolder.nameView.setText(ingredient.getName());

        return workingView;
    }
}
