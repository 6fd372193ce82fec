/*
 * Lets the user score each review criterion with a seek bar and shows the running mean of all
 * scores. inflateReviews must be called first. It stores the criteria, creates the selections
 * array and builds one row per criterion, and each row's listener writes into that array at its
 * own index. calculateSelectionMean and getSelections both read the stored list and array, so
 * calling them earlier fails on null.
 */
package com.symerix.utils.reviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.utils.font.FontCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout de reseñas editables.
 */
public class LayoutEditableReviews extends LinearLayout {

    private LinearLayout reviewsContainer;
    private TextView tvMeanValue;
    private ArrayList<CriteriaReviewId> reviews;
    /**
     * Parallel to reviews: entry i holds the score for reviews.get(i).
     */
    private int[] selections;

    public LayoutEditableReviews(Context context) {
        super(context);
        // Inflation is skipped in the layout editor preview, so both views stay null there.
        if(!isInEditMode()){
            initViews();
        }
    }

    public LayoutEditableReviews(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()){
            initViews();
        }
    }

    void initViews(){
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_editable_reviews, this, true);
        reviewsContainer = (LinearLayout)findViewById(R.id.layout_editable_rewiews_container);
        tvMeanValue = (TextView)findViewById(R.id.tv_mean_editable_review_value);
    }

    /**
     * Averages the scores in selections, dividing by the number of criteria; scores 7 and 8 return
     * 7.5.
     */
    public float calculateSelectionMean (){
        float sum = 0;
        for (int i = 0; i < reviews.size(); i++) {
            sum += selections[i];
        }
        return (sum / reviews.size());
    }

    /**
     * Builds one object per criterion in list order, such as criteria_id with value 7. A failed
     * put is printed and the object is still added.
     */
    public JSONArray getSelections (){
        JSONArray array = new JSONArray();
        for (int i = 0; i < reviews.size(); i++) {
            JSONObject object = new JSONObject();
            try{
                object.put("criteria_id", reviews.get(i).getId());
                object.put("value", selections[i]);
            }catch (JSONException e){
                e.printStackTrace();
            }
            array.put(object);
        }
        return array;
    }

    public void inflateReviews (ArrayList<CriteriaReviewId> reviews){

        TextView title = (TextView)findViewById(R.id.tv_mean_editable_review_title);
        title.setTypeface(FontCache.get("opensans_semibold.ttf", getContext()), Typeface.NORMAL);

        this.reviews = reviews;
        // Every score starts at 10, so the first mean shown is 10 before any bar moves.
        selections = new int[reviews.size()];
        for (int i = 0; i < reviews.size(); i++) {
            selections[i] = 10;
        }

        // replaceAll turns a locale comma decimal separator into a dot. A mean of exactly 10 is
        // then shortened from 10.0 to 10.
        String meanStr = String.format("%.1f", calculateSelectionMean()).replaceAll(",", ".");
        if (meanStr.equalsIgnoreCase("10.0")){ meanStr = "10"; }
        tvMeanValue.setText(meanStr);
        tvMeanValue.setTypeface(FontCache.get("opensans_semibold.ttf", getContext()), Typeface.NORMAL);

        final LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < reviews.size(); i++) {

            // Passing the container without attaching gives the row that parent's layout params.
            // The row is added explicitly once its listener is set.
            LinearLayout reviewLayout = (LinearLayout)inflater.inflate(R.layout.component_editable_review, reviewsContainer, false);

            TextView criteria = (TextView)reviewLayout.findViewById(R.id.tv_editable_review_criteria);
            criteria.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);
            criteria.setText(reviews.get(i).getCriteria());
            // pos and value are captured per row, so each listener updates only its own score and
            // label.
            final int pos = i;
            final TextView value = (TextView)reviewLayout.findViewById(R.id.tv_editable_review_value);
            value.setTypeface(FontCache.get("helvetica_neue_roman.otf", getContext()), Typeface.NORMAL);
            SeekBar seekBar = (SeekBar)reviewLayout.findViewById(R.id.seek_review_value);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                    value.setText(String.valueOf(progress));
                    selections[pos] = progress;
                    // Rounds the mean to one decimal before formatting. Scores 7, 8 and 8 give
                    // 7.667; times 10 is 76.67, which rounds to 77 and is shown as 7.7.
                    String meanStr = String.format(String.format("%.1f", (float)Math.round(calculateSelectionMean() * 10) / 10)).replaceAll(",", ".");
                    if (meanStr.equalsIgnoreCase("10.0")){ meanStr = "10"; }
                    tvMeanValue.setText(meanStr);
                }
            });

            reviewsContainer.addView(reviewLayout);

        }

    }

}
