/*
 * Shows the chosen ingredients as rows with a delete control, backed by the list passed to the
 * constructor. Rows are reused through convertView and a ViewHolder kept in the view tag. Tapping
 * delete starts a fade-out on the row and notifies the listener at once; the item leaves the
 * adapter only when the animation ends.
 */
package com.symerix.catalog.filters.advanced;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.catalog.Ingredient;

import java.util.List;

class FilterWordsAdapter extends ArrayAdapter<Ingredient> {

    private final Context context;

    /**
     * Called from each row's delete click with that row's ingredient.
     */
    private final OnDelIngredientListener delListener;

    public FilterWordsAdapter(Context context, int resource, List<Ingredient> objects, OnDelIngredientListener listener) {
        super(context, resource, objects);
        this.context = context;
        this.delListener = listener;
    }

    private void deleteItemWithAnimation(final Ingredient ing, View v){
        // The end listener is attached before startAnimation, so removal follows the fade-out.
        final Animation animFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out_horiz_inv);
        deleteOnAnimationComplete(animFadeOut, ing);
        v.startAnimation(animFadeOut);
    }

    private void deleteOnAnimationComplete(Animation anim, final Ingredient ing){
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {}

            @Override
            public void onAnimationRepeat(Animation arg0) {}

            @Override
            public void onAnimationEnd(Animation arg0) {
                // remove also takes the item out of the adapter's backing list, and
                // notifyDataSetChanged redraws the remaining rows.
                remove(ing);
                notifyDataSetChanged();
            }

        });
    }

    private ViewHolder getViewHolder(View workingView){
        ViewHolder holder;
        Object viewHolderObject = workingView.getTag();
        // A view without a ViewHolder tag, as when just inflated, gets one built and stored;
        // reused views skip the findViewById lookups.
        if (null == viewHolderObject || !(viewHolderObject instanceof ViewHolder)){
            holder = new ViewHolder();
            holder.nameView = (TextView) workingView.findViewById(R.id.tv_row_filter_words_title);
            holder.deleteView = (LinearLayout) workingView.findViewById(R.id.layout_row_filter_words_delete);
            workingView.setTag(holder);
        }else{
            holder = (ViewHolder) viewHolderObject;
        }

        return holder;
    }

    private View getWorkingView(View convertView){
        View workingView = null;

        if(null == convertView){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent, so the layout params declared on the row's XML root are
            // not applied.
            workingView = inflater.inflate(R.layout.row_filter_words, null);
        }else{
            workingView = convertView;
        }

        return workingView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final View workingView = getWorkingView(convertView);
        ViewHolder viewHolder = getViewHolder(workingView);
        final Ingredient object = getItem(position);

        viewHolder.nameView.setText(object.getName());

        // The click listener is set again on every bind, so a reused row deletes the item it
        // currently shows.
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItemWithAnimation(object, workingView);
                delListener.OnDelIngredient(object);
            }
        });

        return workingView;
    }

    public interface OnDelIngredientListener{
        void OnDelIngredient(Ingredient ing);
    }

    public static class ViewHolder {
        public TextView nameView;
        public LinearLayout deleteView;
    }
}
