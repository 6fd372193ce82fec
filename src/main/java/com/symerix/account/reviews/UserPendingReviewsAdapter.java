/*
 * Binds a list of DataToReview items to rows of the row_user_pending_review layout for a list
 * view. getView reuses a recycled row when one is passed in and otherwise inflates a new one. It
 * then takes the row's cached child views from its ViewHolder tag and fills them from the item at
 * that position. Each row shows the capitalized product name, a network image loaded through the
 * shared Volley image loader with placeholder and error drawables, the date, the manufacturer, and
 * a line built from the first attribute name and the product presentation.
 */
package com.symerix.account.reviews;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symerix.R;
import com.symerix.utils.font.FontCache;
import com.symerix.utils.reviews.AttToReview;
import com.symerix.utils.reviews.DataToReview;
import com.symerix.utils.words.Capitalize;
import com.symerix.volley.VolleySingleton;

import java.util.List;

class UserPendingReviewsAdapter extends ArrayAdapter<DataToReview> {

    /**
     * Context given at construction, used for the Volley singleton and one font lookup; the other
     * font lookups go through getContext().
     */
    private final Context context;

    public UserPendingReviewsAdapter(Context context,
                                   int resource, List<DataToReview> data) {
        super(context, resource, data);
        this.context = context;
    }

    /**
     * Returns the holder stored in the row's tag. When the tag is empty or holds some other
     * object, it looks up the five child views once, stores a new holder as the tag and returns
     * that, so later binds of the same recycled row skip findViewById.
     */
    private ViewHolder getViewHolder(View workingView){
        // The viewHolder allows us to avoid re-looking up view references
        // Since views are recycled, these references will never change
        final ViewHolder viewHolder;
        final Object tag = workingView.getTag();

        if(tag == null || !(tag instanceof ViewHolder)){
            viewHolder = new ViewHolder();
            viewHolder.imgProductView = (NetworkImageView) workingView.findViewById(R.id.img_row_pending_review);
            viewHolder.dateView = (TextView) workingView.findViewById(R.id.tv_row_pending_review_date);
            viewHolder.nameProductView = (TextView) workingView.findViewById(R.id.tv_row_pending_review_name);
            viewHolder.manufacturerView = (TextView) workingView.findViewById(R.id.tv_row_pending_review_manufacturer);
            viewHolder.presentationView = (TextView) workingView.findViewById(R.id.tv_row_pending_review_presentation);
            workingView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) tag;
        }

        return viewHolder;
    }

    /**
     * A non-null convertView is a row that getView returned earlier, and it is reused as is; only
     * a null one causes a fresh inflate.
     */
    private View getWorkingView(View convertView){
        final View workingView;

        if(convertView == null){
            final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(R.layout.row_user_pending_review, null);
        }
        else{
            workingView = convertView;
        }

        return workingView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        final View workingView = getWorkingView(convertView);

        final ViewHolder viewHolder = getViewHolder(workingView);

        // getItem reads from the list passed to the constructor, so position must lie within that
        // list's size.
        final DataToReview data = getItem(position);

        viewHolder.nameProductView.setText(Capitalize.capitalize(data.getProduct().getName()));
        viewHolder.nameProductView.setTypeface(FontCache.get(
                "helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);

        viewHolder.imgProductView.setImageUrl(
                data.getProduct().getImage(),
                VolleySingleton.getInstance(context).getImageLoader());

        viewHolder.imgProductView.setDefaultImageResId(R.drawable.loading_img);
        viewHolder.imgProductView.setErrorImageResId(R.drawable.loading_img_error);

        viewHolder.dateView.setTypeface(FontCache.get(
                "helvetica_neue_roman.otf", context), Typeface.NORMAL);
        viewHolder.dateView.setText(data.getDate());

        // Builds the presentation line from the first attribute name and the product presentation,
        // joined by " - " only when both are usable. For example, attribute "Red" and presentation
        // "500 ml" give "Red - 500 ml", a missing attribute gives just "500 ml", and both missing
        // leave the line empty.
        String attString = "";
        boolean validString = false;

        if(data.getAttributes() != null && data.getAttributes().size() > 0){
            attString = ((AttToReview) data.getAttributes().get(0)).getName();
            // A null or empty name and the literal text "null" count as missing. attString is then
            // reset to empty, so no dash is added.
            if(attString != null && !attString.matches("") && !attString.matches("null"))
                validString = true;
            else
                attString = "";
        }
        // The presentation is appended only when it is non-null, non-empty and not the literal
        // text "null"; matches with these plain patterns acts as an exact comparison.
        if(data.getProduct().getPresentation() != null && !data.getProduct().getPresentation().matches("")
            && !data.getProduct().getPresentation().matches("null"))
                attString += ((validString) ? " - " : "") + data.getProduct().getPresentation();

        viewHolder.presentationView.setText(attString);
        viewHolder.presentationView.setTypeface(FontCache.get(
                "helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);

        viewHolder.manufacturerView.setText(data.getProduct().getManufacturerName());
        viewHolder.manufacturerView.setTypeface(FontCache.get(
                "helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);

        return workingView;
    }

    private static class ViewHolder{
        public TextView dateView;
        public NetworkImageView imgProductView;
        public TextView nameProductView;
        public TextView manufacturerView;
        public TextView presentationView;
    }
}
