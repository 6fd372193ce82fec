/*
 * Shows a paged list of customer reviews for the product whose id arrives in the "product_id"
 * extra, with an optional spinner that filters by attribute. onCreate calls loadReviews, which
 * shows a cancelable progress dialog and asks for page 1. successListener then stores the paging
 * totals, rebuilds the list through showReviews and builds the spinner once through showHeader.
 * After that, EndlessScrollListener watches the list grow, counts loaded pages in currentPage and
 * calls loadMoreReviews near the bottom; successMoreListener appends those rows. Choosing a
 * spinner entry changes selectedAttr and reloads from page 1, and both request paths share
 * errorListener.
 */
package com.symerix.catalog.products.product;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductReviewsActivity extends BaseSymerixActivity {

	private ActionBar mActionBar;
	private ListView listReviews;
	/**
	 * Package-visible so that same-package listeners such as HideFooterErrorListener can hide it;
	 * it is attached to the list only on the first showReviews call.
	 */
	View footerView;
	private ProductReviewsAdapter adapter;
	private String productId;
	private LinearLayout layoutAttr;
	private TextView tvTitleAttr;
	private Spinner spinnerAttr;
	private ArrayList<CustomerReview> reviews;
	private ArrayAdapter<ProductReviewAttribute> attrAdapter;
	private ArrayList<ProductReviewAttribute> listAttr;
	/**
	 * Null means no filter (the "all" entry); otherwise this attribute id is URL-encoded into the
	 * "attr" query parameter of every request.
	 */
	private String selectedAttr;
	/**
	 * The spinner reports a selection as soon as its adapter is set; this flag lets that first
	 * callback only record the state and skip the reload.
	 */
	private boolean firstLoadSpinner = true;
	/**
	 * Number of pages loaded so far: it is reset to 0 on each page-1 result and raised by the
	 * scroll listener when new rows appear, so the next request asks for currentPage + 1.
	 */
	private int currentPage = 0;
	private int totalPages;
	private int totalReviews;
	private TextView tvMeanValue;
	private ProgressDialog mDialog;
	private EndlessScrollListener scrollListener;

	private void showError(String message) {

		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds the attribute spinner at most once, because attrAdapter stays non-null afterwards. It
	 * does so only when the first loaded review has an attribute name other than the literal
	 * "null", so it must run after showReviews has filled reviews.
	 */
	private void showHeader(JSONArray attributes) {

		if(reviews != null && reviews.size() > 0 && reviews.get(0).getAttribute_name() != null 
				&& !reviews.get(0).getAttribute_name().matches("null") && attrAdapter == null) {

			tvTitleAttr.setText(reviews.get(0).getAttribute_name() + ":");
			listAttr = new ArrayList<ProductReviewAttribute>();
			// The first entry stands for "all", with id "0" and the overall review count; choosing
			// it clears the filter.
			ProductReviewAttribute reviewAtt = new ProductReviewAttribute(getString(R.string.product_reviews_attrs_all), "0", totalReviews);
			listAttr.add(reviewAtt);

			for (int i = 0; i < attributes.length(); ++i) {

				try {

					// Entries that are not objects, have an empty attr_name, or whose string form
					// is just ":" are skipped; a JSONException skips only that entry.
					if(attributes.optJSONObject(i) != null && !attributes.optJSONObject(i).optString("attr_name").matches("") && !attributes.getString(i).trim().matches(":")) {


						reviewAtt = new ProductReviewAttribute(attributes.optJSONObject(i).optString("attr_name"), attributes.optJSONObject(i).optString("attr_id"), attributes.optJSONObject(i).optInt("attr_count"));
						listAttr.add(reviewAtt);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			// The spinner is shown only when at least one real attribute exists besides the "all"
			// entry.
			if (listAttr.size() > 1) {

				layoutAttr.setVisibility(View.VISIBLE);
				attrAdapter = new ArrayAdapter<ProductReviewAttribute>(this, R.layout.spinnerrow_pink, R.id.tv_spinner, listAttr);
				attrAdapter.setDropDownViewResource(R.layout.spinnerrow_drop_black);
				spinnerAttr.setAdapter(attrAdapter);

				spinnerAttr.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

						((TextView) parent.getChildAt(0)).setText(listAttr.get(position).getName());

						// Position 0 is the "all" entry, so it clears the filter instead of
						// sending id "0".
						if(position > 0) {

							selectedAttr = listAttr.get(position).getId();

						} else {

							selectedAttr = null;
						}

						// Later selections reload page 1 with the new filter, which rebuilds the
						// list, adapter and scroll listener.
						if(!firstLoadSpinner) {

							loadReviews(productId);
						}

						firstLoadSpinner = false;
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}

				});
			}
		}
	}

	/**
	 * With firstTime true, it replaces the list and rebuilds the adapter and listeners. Otherwise
	 * it appends to the existing list and notifies the adapter, which holds that same list.
	 */
	private void showReviews(JSONArray customers, boolean firstTime) {

		if(firstTime || reviews == null) {

			reviews = new ArrayList<CustomerReview>();
		}

		CustomerReview review; 
		for(int i = 0; i < customers.length(); ++i) {

			review = CustomerReview.generateCustomerReview(customers.optJSONObject(i));
			reviews.add(review);
		}			

		if(firstTime) {

			if(reviews.size() > 0) {

				// Marking the first review selected makes the adapter show its details from the
				// start.
				reviews.get(0).setSelected(true);
			}

			adapter = new ProductReviewsAdapter(this, 0, reviews);

			// The footer is added once, before setAdapter, and stays in the list; the scroll
			// listener subtracts it from totalItemCount.
			if (listReviews.getFooterViewsCount() == 0) {

				listReviews.addFooterView(footerView);
				footerView.setVisibility(View.GONE);
			}

			listReviews.setAdapter(adapter); 

			listReviews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> viewGroup, View view, int position, long id) {

					// Keeps a single selection: the clicked row becomes selected and every other
					// row is cleared, so the adapter expands one and collapses the rest.
					for (int i = 0; i < reviews.size(); i++) {

						if(position == i) {

							reviews.get(i).setSelected(true);

						} else {

							reviews.get(i).setSelected(false);
						}
					}

					adapter.notifyDataSetChanged();
				}
			});

			// A fresh listener for each page-1 result restarts previousTotal and loading, so
			// counting matches the new list.
			scrollListener = new EndlessScrollListener();
			listReviews.setOnScrollListener(scrollListener);

		} else {

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts with loading true, so the first onScroll only records the rows of page 1 and raises
	 * currentPage before any further fetch is allowed.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		/**
		 * How many rows before the end the next page is requested; with 0, the request fires only
		 * when the last review is in view.
		 */
		private int visibleThreshold = 0;
		private int previousTotal = 0;
		private boolean loading = true;
		// Set when a page fails; the user's next scroll lets that page be asked again.
		private boolean failed = false;

		public EndlessScrollListener() {
		}
		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// The footer view is counted in totalItemCount, hence the -1
			if (loading) {

				// Example: previousTotal is 10 and page 2 adds 10 rows, so totalItemCount becomes
				// 21. Since 20 > 10, loading clears, previousTotal becomes 20 and currentPage
				// becomes 2.
				if (totalItemCount-1 > previousTotal) {
					loading = false;
					previousTotal = totalItemCount-1;
					currentPage++;
				}
			}

			// Example with 21 items, 5 visible and threshold 0: 20 - 5 = 15, so the fetch fires
			// once firstVisibleItem reaches 15. Fetching stops when currentPage reaches
			// totalPages.
			if (currentPage < totalPages && !loading && (totalItemCount-1 - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				loadMoreReviews(productId);
				loading = true;
			} 
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// After a failed page, the next touch scroll clears loading without changing
			// previousTotal or currentPage, so the same page is requested again.
			if (failed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				failed = false;
				loading = false;
			}
		}
	}


	/**
	 * Requests page currentPage + 1 with the current filter; it shows only the footer spinner, not
	 * the modal dialog.
	 */
	void loadMoreReviews(String productId) {

		footerView.setVisibility(View.VISIBLE);
		String url = ApiConfig.API_URL + "wsproduct/productreviews/" + productId + "?page=" + String.valueOf(this.currentPage + 1);

		if(selectedAttr != null) {

			try {
				url = url + "&attr=" + URLEncoder.encode(selectedAttr, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		JsonObjectRequest objectRequest = new JsonObjectRequest(this, Request.Method.GET, url, null, null, successMoreListener, errorListener);
		VolleySingleton.getInstance(this).getRequestQueue().add(objectRequest);
	}

	/**
	 * Always asks for page 1 behind a modal dialog; cancelling that dialog closes the activity.
	 */
	void loadReviews(String productId) {

		showLoadingDialog(getString(R.string.product_reviews_loading));
		String url = ApiConfig.API_URL + "wsproduct/productreviews/" + productId + "?page=1";

		if(selectedAttr != null) {

			try {
				url = url + "&attr=" + URLEncoder.encode(selectedAttr, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		JsonObjectRequest objectRequest = new JsonObjectRequest(this, Request.Method.GET, url, null, null, successListener, errorListener);
		VolleySingleton.getInstance(this).getRequestQueue().add(objectRequest);
	}

	private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {

			// The dialog is dismissed before the result is checked, so it closes on both API
			// errors and successes.
			if(mDialog != null && mDialog.isShowing()) {

				mDialog.dismiss();
			}

			// Any exception while reading the reply, such as a missing "result" or "response"
			// object, ends in the generic unexpected-error toast.
			try {
				if(response.optJSONObject("result").optBoolean("error")) {

					showError(response.optJSONObject("result").optString("description"));

				} else {

					JSONObject json = response.optJSONObject("response");
					JSONArray reviews = json.optJSONArray("customer_reviews");
					// Reset to 0 because the new scroll listener raises it to 1 when the page-1
					// rows appear.
					currentPage = 0;
					totalPages = json.optInt("total_pages");
					totalReviews = json.optInt("total_reviews");
					mActionBar.setSubtitle(String.valueOf(totalReviews) + " " + getString(R.string.product_reviews_results));
					tvMeanValue.setText(json.optString("attr_mean"));
					// showReviews must run before showHeader, which reads the first review's
					// attribute name.
					showReviews(reviews, true);
					showHeader(json.optJSONArray("attributes"));
				}

			} catch (Exception e) {

				if(mDialog != null && mDialog.isShowing()) {

					mDialog.dismiss();
				}

				showError(getString(R.string.comm_unexpected_error));
			}
		}
	};

	/**
	 * Shared by both request paths: it closes whichever indicator is showing and flags the scroll
	 * listener so a later scroll retries the page.
	 */
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

			if(mDialog != null && mDialog.isShowing()) {

				mDialog.dismiss();
			}

			footerView.setVisibility(View.GONE);
			if (scrollListener != null) {

				scrollListener.failed = true;
			}

			showError(getString(R.string.comm_generic_error));
		}
	};

	/**
	 * Appends the next page without touching currentPage, which the scroll listener raises when
	 * the new rows appear.
	 */
	private final Response.Listener<JSONObject> successMoreListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {

			footerView.setVisibility(View.GONE);

			try {

				if(response.optJSONObject("result").optBoolean("error")) {

					showError(response.optJSONObject("result").optString("description"));

				} else {

					showReviews(response.optJSONObject("response").optJSONArray("customer_reviews"), false);
				}

			} catch (Exception e) {

				showError(getString(R.string.comm_unexpected_error));
			} 
		}
	};

	/**
	 * Without a "product_id" extra, no request is made and the list stays empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_reviews);

		toolbar = findViewById(com.symerix.app.R.id.app_bar);
		setSupportActionBar(toolbar);

		mActionBar = getSupportActionBar();
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);

		mActionBar.setTitle(getString(R.string.product_reviews));

		layoutAttr = findViewById(R.id.layout_product_reviews_atts);
		tvTitleAttr = findViewById(R.id.tv_product_reviews_atts_title);
		spinnerAttr = findViewById(R.id.spinner_product_reviews_atts);
		tvMeanValue = findViewById(R.id.tv_product_reviews_mean_value);

		listReviews = findViewById(R.id.lv_product_reviews);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated without a parent because the list attaches it later in
		// showReviews.
		footerView = li.inflate(R.layout.footer_list_loading, null, false);

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {

			if(extras.containsKey("product_id")) {

				productId = extras.getString("product_id");
				loadReviews(productId);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);     
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:

			finish();
			overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Back leaves with the same reverse animation as the home button.
	 */
	@Override
	public void onBackPressed() {

		finish();
		overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
	}

	/**
	 * Creates a new dialog on each call and keeps it in mDialog, so the response listeners dismiss
	 * the latest one.
	 */
	void showLoadingDialog(String message) {

		mDialog = new ProgressDialog(this);
		mDialog.setMessage(message);
		mDialog.setCancelable(true);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				finish();
				overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);

			}
		});
		mDialog.show();
	}
}
