/*
 * Volley error callback that hides the footer view of the ProductReviewsActivity in its activity
 * field, which must be set before any error arrives.
 */
package com.symerix.catalog.products.product;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class HideFooterErrorListener implements Response.ErrorListener {

	ProductReviewsActivity activity;

	@Override
	public void onErrorResponse(VolleyError error) {

		activity.footerView.setVisibility(View.GONE);
	}

}
