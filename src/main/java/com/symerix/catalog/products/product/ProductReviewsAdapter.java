/*
 * Draws each CustomerReview row with a cached ViewHolder and animates each row's LayoutReviews
 * detail panel. The panel expands for the selected review and collapses for one that was expanded
 * but is no longer selected. reviewsExpanded records, by position, whether a panel is open after
 * its animation. getView compares it with isSelected to choose between animating, showing and
 * hiding. The activity changes selection and calls notifyDataSetChanged to start this.
 */
package com.symerix.catalog.products.product;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.utils.anim.EspandCollapse;
import com.symerix.utils.font.FontCache;
import com.symerix.utils.reviews.LayoutReviews;

import java.util.ArrayList;
import java.util.List;

class ProductReviewsAdapter extends ArrayAdapter<CustomerReview> {

	private final Context context;
	/**
	 * Index-aligned with the items: true once a row's expand animation has finished, false after a
	 * collapse.
	 */
	private final ArrayList<Boolean> reviewsExpanded;

	public ProductReviewsAdapter(Context context, int resId, List<CustomerReview> items) {

		super(context, resId, items);
		this.context = context;

		// Seeded from isSelected, so a row selected at construction counts as already expanded and
		// is shown without animating.
		this.reviewsExpanded = new ArrayList<Boolean>();
		for (int i = 0; i < items.size(); ++i) {

			this.reviewsExpanded.add(items.get(i).isSelected());
		} 
	}

	private static class ViewHolder {

		public TextView nameView;
		public TextView dateView;
		public TextView commentView;
		public TextView meanValueView;
		public LayoutReviews reviewsView;
	}

	/**
	 * Looks up the row's child views once per inflated view and caches them in its tag; a view
	 * with any other tag gets a new holder.
	 */
	private ViewHolder getViewHolder(View workingView) {

		Object tag = workingView.getTag();
		ViewHolder viewHolder  = null;

		if(null == tag || !(tag instanceof ViewHolder)) {

			viewHolder = new ViewHolder();

			viewHolder.nameView = workingView.findViewById(R.id.tv_row_product_review_name);
			viewHolder.dateView = workingView.findViewById(R.id.tv_row_product_review_date);
			viewHolder.commentView = workingView.findViewById(R.id.tv_row_product_review_text);
			viewHolder.meanValueView = workingView.findViewById(R.id.tv_row_product_review_mean);
			viewHolder.reviewsView = workingView.findViewById(R.id.layout_row_product_reviews);

			workingView.setTag(viewHolder);

		} else viewHolder = (ViewHolder) tag;

		return viewHolder;
	}

	private View getWorkingView(View convertView) { 

		View v;
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.row_product_review, null);

		} else {

			v = convertView;
		}

		return v;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View workingView = getWorkingView(convertView);
		ViewHolder viewHolder = getViewHolder(workingView);

		CustomerReview review = this.getItem(position);

		viewHolder.nameView.setTypeface(FontCache.get("opensans_semibold.ttf", this.context), Typeface.NORMAL);
		viewHolder.nameView.setText(review.getName());

		viewHolder.dateView.setTypeface(FontCache.get("helvetica_neue_roman.otf", this.context), Typeface.NORMAL);
		viewHolder.dateView.setText(review.getDate());

		viewHolder.commentView.setTypeface(FontCache.get("helvetica_neue_roman.otf", this.context), Typeface.NORMAL);
		// The comment is hidden when it is null, blank, or exactly "..."; matches compares the
		// whole string.
		if(review.getText() != null && !review.getText().matches("\\.\\.\\.") && !review.getText().trim().matches("")) {

			viewHolder.commentView.setText(review.getText());
			viewHolder.commentView.setVisibility(View.VISIBLE);

		} else {

			viewHolder.commentView.setVisibility(View.GONE);
		}

		viewHolder.meanValueView.setTypeface(FontCache.get("opensans_regular.ttf", this.context), Typeface.NORMAL);
		// Shows a mean of "10.0" as "10"; other values appear as given.
		if(review.getMeanValue().matches("10.0")) {

			viewHolder.meanValueView.setText("10");

		} else {

			viewHolder.meanValueView.setText(review.getMeanValue());
		}

		viewHolder.reviewsView.inflateReviews(review.getReviews(), 1);

		// Both attribute checks can pass, in which case showAttribute is called twice, the second
		// time with "name: value".
		if(review.getAttribute() != null && !review.getAttribute().matches("") && !review.getAttribute().matches("null")) {

			viewHolder.reviewsView.showAttribute(review.getAttribute());
		}

		if(review.getAttribute_name() != null && !review.getAttribute_name().matches("") && !review.getAttribute_name().matches("null")) {

			viewHolder.reviewsView.showAttribute(review.getAttribute_name() + ": " + review.getAttribute_value());		
		}

		// Rows appended by later pages lie beyond the list the constructor sized, so their
		// positions are padded as not expanded.
		while(this.reviewsExpanded.size() <= position) {

			this.reviewsExpanded.add(false);
		} 

		// Four cases follow. Selected but not expanded: animate open. Selected and expanded: just
		// show. Not selected but expanded: animate closed. Neither: hide.
		if(review.isSelected()) {

			viewHolder.reviewsView.setVisibility(View.VISIBLE);

			if(!this.reviewsExpanded.get(position)) {

				EspandCollapse.expandAbsDuration(viewHolder.reviewsView, viewHolder.reviewsView.calculateHeight(), 500L,
						new EspandCollapse.OnFinishExpandCollapseListener() {

					@Override
					public void onFinish() {

						// When an expand finishes, only this position is left marked expanded, so
						// each other row counts as closed from then on.
						for (int i = 0; i < reviewsExpanded.size(); ++i) {

							if(i == position) {

								reviewsExpanded.set(position, true);

							} else {

								reviewsExpanded.set(i, false);
							}
						}
					}
				});
			}

		} else {

			if(this.reviewsExpanded.get(position)) {

				viewHolder.reviewsView.setVisibility(View.VISIBLE);
				// The panel stays visible during the collapse; its position is marked closed only
				// when the animation ends.
				EspandCollapse.collapseAbsDuration(viewHolder.reviewsView, 500L, 
						new EspandCollapse.OnFinishExpandCollapseListener() {

					@Override
					public void onFinish() {

						reviewsExpanded.set(position, false);
					}
				});

			} else {

				viewHolder.reviewsView.setVisibility(View.GONE);
			}
		} 

		return workingView;
	}
}
