/*
 * Binds UserProductReview items to expandable rows of the row_user_product_review layout. getView
 * reuses or inflates a row and caches its child views in a ViewHolder tag. It fills the name,
 * image, date, comment, mean score and criterion scores, and wires a share button that sends the
 * comment and product URL as plain text. Each item's selected flag decides whether the detail area
 * should be open. The reviewsExpanded list, indexed by position, records which rows have finished
 * expanding, so getView can tell whether to start an expand animation, start a collapse animation,
 * or just show or hide the area.
 */
package com.symerix.account.reviews;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symerix.R;
import com.symerix.utils.anim.EspandCollapse;
import com.symerix.utils.font.FontCache;
import com.symerix.utils.reviews.LayoutReviews;
import com.symerix.utils.words.Capitalize;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

class UserProductsReviewsAdapter extends ArrayAdapter<UserProductReview> {

    private final Context context;
    /**
     * One flag per position telling whether that row's detail area is currently open. It is seeded
     * from each item's selected state in the constructor and updated by the animation callbacks in
     * getView.
     */
    private final ArrayList<Boolean> reviewsExpanded;

    public UserProductsReviewsAdapter(Context context,
                                   int resource, List<UserProductReview> data) {
        super(context, resource, data);
        this.context = context;

        this.reviewsExpanded = new ArrayList<Boolean>();
        for(int i = 0; i < data.size(); i++){
            this.reviewsExpanded.add(data.get(i).isSelected());
        }
    }

    /**
     * Converts density-independent pixels to physical pixels using the display metrics, rounding
     * to the nearest int; at a density of 2.0, dpToPx(80) returns 160.
     */
    private int dpToPx(int dp){
        Resources r = getContext().getResources();
        int px = Math.round(TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    private int getHeight(Context context, CharSequence text, int textSize, int deviceWidth, Typeface tf, int padding, float lineSpace) {
        TextView textView = new TextView(context);
        textView.setPadding(padding, 0, padding, padding);
        textView.setTypeface(tf);
        textView.setText(text, TextView.BufferType.SPANNABLE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setLineSpacing(lineSpace, 0);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredHeight();
    }

    /**
     * Same holder pattern as the pending-reviews adapter: a tag that is missing or of another type
     * triggers one round of findViewById over the eight child views, and the results are stored as
     * the new tag.
     */
    private ViewHolder getViewHolder(View workingView){
        // The viewHolder allows us to avoid re-looking up view references
        // Since views are recycled, these references will never change
        final ViewHolder viewHolder;
        final Object tag = workingView.getTag();

        if(tag == null || !(tag instanceof ViewHolder)){
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) workingView.findViewById(R.id.tv_row_product_review_name);
            viewHolder.imgProductView = (NetworkImageView) workingView.findViewById(R.id.img_row_product_review);
            viewHolder.dateView = (TextView) workingView.findViewById(R.id.tv_row_product_review_date);
            viewHolder.commentView = (TextView) workingView.findViewById(R.id.tv_row_product_review_text);
            viewHolder.meanValueView = (TextView) workingView.findViewById(R.id.tv_row_product_review_mean);
            viewHolder.reviewsView = (LayoutReviews) workingView.findViewById(R.id.layout_row_product_reviews);
            viewHolder.layoutExp = (LinearLayout) workingView.findViewById(R.id.layout_exp_row_product_review);
            viewHolder.layoutShare = (FrameLayout) workingView.findViewById(R.id.row_product_review_share);
            workingView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) tag;
        }

        return viewHolder;
    }

    private View getWorkingView(View convertView){
        final View workingView;

        if(convertView == null){
            final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(R.layout.row_user_product_review, null);
        }
        else{
            workingView = convertView;
        }

        return workingView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){

        final View workingView = getWorkingView(convertView);

        final ViewHolder viewHolder = getViewHolder(workingView);

        final UserProductReview review = getItem(position);

        viewHolder.nameView.setTypeface(FontCache.get(
                "opensans_semibold.ttf", context), Typeface.NORMAL);
        viewHolder.nameView.setText(Capitalize.capitalize(review.getProduct().getName()));

        viewHolder.imgProductView.setImageUrl(
                review.getProduct().getImage(),
                VolleySingleton.getInstance(context).getImageLoader());
        viewHolder.imgProductView.setDefaultImageResId(R.drawable.loading_img);
        viewHolder.imgProductView.setErrorImageResId(R.drawable.loading_img_error);

        viewHolder.dateView.setTypeface(FontCache.get(
                "helvetica_neue_roman.otf", context), Typeface.NORMAL);

        // Keeps at most the first ten characters of the date text, so a longer value is cut and a
        // shorter one is shown whole.
        if(review.getDate().length() > 10) {
            viewHolder.dateView.setText(review.getDate().substring(0, 10));
        } else {
            viewHolder.dateView.setText(review.getDate());
        }

        viewHolder.commentView.setTypeface(FontCache.get(
                "helvetica_neue_roman.otf", context), Typeface.NORMAL);
        // An absent or empty comment is shown as "..." so the comment area is never blank.
        if(review.getText()!= null && !review.getText().matches("")){
            viewHolder.commentView.setText(review.getText());
        }
        else{
            viewHolder.commentView.setText("...");
        }

        viewHolder.meanValueView.setTypeface(FontCache.get(
                "opensans_regular.ttf", context), Typeface.NORMAL);
        viewHolder.meanValueView.setText(review.getMeanValue());

        // Adding diferent reviews
        viewHolder.reviewsView.inflateReviews(review.getReviews(), 1);

        viewHolder.reviewsView.showAttribute(review.getAttribute());

        // Pads the flag list with false when the adapter now holds more items than it did at
        // construction, so get(position) below stays in range.
        while(reviewsExpanded.size() <= position){
            reviewsExpanded.add(false);
        }

        // Four cases: selected and not yet open starts an expand; selected and already open just
        // stays visible; not selected but open starts a collapse; not selected and closed is
        // hidden with GONE.
        if(review.isSelected()){
            viewHolder.layoutExp.setVisibility(View.VISIBLE);
            if(reviewsExpanded.get(position) == false){
                // The target height is the comment measured at the screen width minus 80dp, with a
                // minimum of 55dp, plus the height reported by the criterion layout. For example,
                // on a 1080px screen at density 2.0 the comment is measured with at most 920px.
                int deviceWidth = context.getResources().getDisplayMetrics().widthPixels;

                // Measure views to obtain their height
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        deviceWidth - dpToPx(80), View.MeasureSpec.AT_MOST);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED);
                viewHolder.commentView.measure(widthMeasureSpec, heightMeasureSpec);
                int heightComment = viewHolder.commentView.getMeasuredHeight();
                heightComment = Math.max(heightComment, dpToPx(55));

                int heightReviews = viewHolder.reviewsView.calculateHeight();

                int finalHeight = heightComment + heightReviews;
                // Animates over 500 ms. The flag is set only in the finish callback, which marks
                // this position open and every other recorded position closed, so once the
                // callback has run only this row counts as open.
                EspandCollapse.expandAbsDuration(viewHolder.layoutExp,
                        finalHeight,
                        500, new EspandCollapse.OnFinishExpandCollapseListener() {
                    @Override
                    public void onFinish() {
                        int index = 0;
                        while(index < reviewsExpanded.size()) {
                            if(index == position){
                                reviewsExpanded.set(position, true);
                            }
                            else{
                                reviewsExpanded.set(index, false);
                            }
                            index++;
                        }
                    }
                });
            }
        }
        else{
            // The area is made visible before the collapse animation runs. When the animation
            // finishes, the callback clears the flag, so the next bind of this position takes the
            // GONE branch.
            if(reviewsExpanded.get(position) == true){
                viewHolder.layoutExp.setVisibility(View.VISIBLE);
                EspandCollapse.collapseAbsDuration(viewHolder.layoutExp,
                        500, new EspandCollapse.OnFinishExpandCollapseListener() {
                    @Override
                    public void onFinish() {
                        reviewsExpanded.set(position, false);
                    }
                });
            }
            else{
                viewHolder.layoutExp.setVisibility(View.GONE);
            }
        }

        // A new listener is set on every bind, so sharing uses the review now bound to this
        // recycled row. The shared text is the comment, a space and the product URL; a null
        // comment leaves just the space and the URL.
        viewHolder.layoutShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        (review.getText() != null ? review.getText() : "") + " "
                                + review.getProduct().getUrl());
                // createChooser lets the user pick the target app, with the customer_reviews_share
                // string as the chooser title.
                context.startActivity(Intent.createChooser(sendIntent,
                        context.getString(R.string.customer_reviews_share)));
            }
        });


        return workingView;
    }

    private static class ViewHolder {
        public TextView nameView;
        public NetworkImageView imgProductView;
        public TextView dateView;
        public TextView meanValueView;
        public TextView commentView;
        public LayoutReviews reviewsView;
        public LinearLayout layoutExp;
        public FrameLayout layoutShare;
    }
}
