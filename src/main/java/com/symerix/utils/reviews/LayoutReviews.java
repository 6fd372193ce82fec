/*
 * Shows finished review scores as rows of criterion name, number and proportional bar, with an
 * optional attribute caption, a mean summary and a button to open all reviews. Every constructor
 * inflates the base layout and finds the two row containers. inflateReviews clears and refills
 * those containers, splitting rows between them in two-column mode. calculateHeight reads the
 * attribute set by showAttribute and the row count of the first container, so it reflects those
 * only after they run.
 */
package com.symerix.utils.reviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.utils.font.FontCache;

import java.util.ArrayList;

/**
 * Layout de reseñas generadas por el usuario.
 */
public class LayoutReviews extends LinearLayout {

    /**
     * Layout modes for inflateReviews. One column puts every row in the first container; two
     * columns alternates rows between both.
     */
    public static final int TYPE_ONE_COLUMN = 0;
    public static final int TYPE_TWO_COLUMNS = 1;

    private LinearLayout reviewsContainer;
    private LinearLayout reviewsContainerB;
    private String attribute = null;
    private final Context context;

    public LayoutReviews(Context context) {
        super(context);
        this.context =  context;
        initViews();
    }

    public LayoutReviews(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context =  context;
        initViews();
    }

    /**
     * Converts density-independent pixels to whole pixels for the current screen; at density 2, 38
     * dp gives 76 px.
     */
    private int dpToPx(int dp)
    {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics()));
    }

    void initViews(){
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_reviews, this, true);
        reviewsContainer = (LinearLayout)findViewById(R.id.layout_rewiews_container);
        reviewsContainerB = (LinearLayout)findViewById(R.id.layout_rewiews_container_b);
    }

    /**
     * Estimates height as 30 dp when a caption is shown, plus 10 raw pixels, plus 38 dp per row in
     * the first container. With a caption, 3 rows and density 2, that is 60 + 10 + 228 = 298 px.
     * Rows in the second container are not counted.
     */
    public int calculateHeight (){
        int height = 0;
        if (reviewsContainer != null){
            if (attribute != null){ height = dpToPx(30); }
            height += 10;
            height += dpToPx(reviewsContainer.getChildCount() * 38);
        }
        return height;
    }

    /**
     * Tests the lowest bit, which gives the right answer for negative values too.
     */
    private boolean isOdd(int val) { return (val & 0x01) != 0; }

    public void inflateReviews (final ArrayList<CriteriaReviewValue> reviews){
        inflateReviews(reviews, TYPE_ONE_COLUMN);
    }

    public void showAttribute (String attribute){
        this.attribute = attribute;
        TextView tvAttribute = (TextView)findViewById(R.id.tv_review_attribute);
        tvAttribute.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);
        tvAttribute.setText(attribute);
        // matches needs the whole string to match, so only a blank caption or one that trims to a
        // lone colon is hidden. That case also clears attribute, so calculateHeight leaves out the
        // 30 dp.
        if(attribute != null && !attribute.trim().matches("") && !attribute.trim().matches(":")){
            tvAttribute.setVisibility(VISIBLE);
        }else{
            this.attribute = null;
            tvAttribute.setVisibility(GONE);
        }
    }

    public void showMean(String mean, int numReviews){
        TextView reviewMean = (TextView)findViewById(R.id.tv_mean_review_value);
        reviewMean.setText(mean);
        reviewMean.setTypeface(FontCache.get("opensans_light.ttf", getContext()), Typeface.NORMAL);
        TextView reviewMean2 = (TextView)findViewById(R.id.tv_mean_review_number);
        reviewMean2.setText(context.getString(R.string.product_review_number) + " " + String.valueOf(numReviews));
        LinearLayout reviewLayout = (LinearLayout)findViewById(R.id.layout_mean_review_value);
        reviewLayout.setVisibility(VISIBLE);
    }

    public void showReviewsButton(OnClickListener showListener){
        TextView reviewButton = (TextView)findViewById(R.id.tv_show_reviews);
        reviewButton.setVisibility(VISIBLE);
        reviewButton.setOnClickListener(showListener);
    }

    public void inflateReviews (final ArrayList<CriteriaReviewValue> reviews, final int type){

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The first container is always cleared. The second is cleared only when it is shown, and
        // stays hidden otherwise.
        reviewsContainer.removeAllViews();

        // A single review stays in one column even in two-column mode.
        if (type == TYPE_ONE_COLUMN || reviews.size() == 1){
            reviewsContainerB.setVisibility(View.GONE);
        }else{
            reviewsContainerB.setVisibility(View.VISIBLE);
            reviewsContainerB.removeAllViews();
        }

        for (int i = 0; i < reviews.size(); i++) {

            LinearLayout reviewLayout = (LinearLayout)inflater.inflate(R.layout.component_review, reviewsContainer, false);

            TextView criteria = (TextView)reviewLayout.findViewById(R.id.tv_review_criteria);
            criteria.setTypeface(FontCache.get("opensans_regular.ttf", getContext()), Typeface.NORMAL);
            criteria.setText(reviews.get(i).getCriteria());

            TextView value = (TextView)reviewLayout.findViewById(R.id.tv_review_value);
            value.setTypeface(FontCache.get("opensans_regular.ttf", getContext()), Typeface.NORMAL);
            if (type == TYPE_ONE_COLUMN){
                // One-column mode shows one decimal, so 7.46 becomes 7.5, with any comma separator
                // turned into a dot. Two-column mode shows a whole number such as 7.
                value.setText(String.format("%.1f", (float)Math.round(reviews.get(i).getValue() * 10) / 10).replaceAll(",", "."));
            }else{
                value.setText(String.valueOf(Math.round(reviews.get(i).getValue())));
            }
            View viewOn = reviewLayout.findViewById(R.id.view_review_value_on);
            View viewOff = reviewLayout.findViewById(R.id.view_review_value_off);
            // The filled and empty bars take weights of value and 10 minus value, so a value of
            // 7.5 fills three quarters of the row.
            viewOn.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, reviews.get(i).getValue()));
            viewOff.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 10 - reviews.get(i).getValue()));

            // In two-column mode, odd indices go to the second container. With four reviews, rows
            // 0 and 2 land in the first and rows 1 and 3 in the second.
            if (type != TYPE_ONE_COLUMN && isOdd(i)){
                reviewsContainerB.addView(reviewLayout);
            }else{
                reviewsContainer.addView(reviewLayout);
            }

        }

    }

}
