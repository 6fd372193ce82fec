package com.symerix.account.reviews;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.catalog.products.SimpleProduct;
import com.symerix.catalog.products.product.ReviewProductActivity;
import com.symerix.config.ApiConfig;
import com.symerix.utils.reviews.DataToReview;
import com.symerix.utils.tabs.CustomViewPager;
import com.symerix.utils.tabs.SlidingTabLayout;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The customer's reviews in two tabs: published ones (tap to open the detail) and products still to
 * review (tap to write the review). Both lists load further pages as they reach their end.
 */
public class CustomerReviewsActivity extends BaseSymerixActivity {

    private static final int REQUEST_REVIEW = 1;

    private final ArrayList<UserProductReview> published = new ArrayList<>();
    private final ArrayList<DataToReview> pending = new ArrayList<>();
    private ReviewsList publishedList;
    private ReviewsList pendingList;
    private ProgressBar pbLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_reviews);

        setupToolbar((Toolbar) findViewById(com.symerix.app.R.id.app_bar), getString(R.string.account_option_reviews));
        getSupportActionBar().setTitle(getString(R.string.account_title));

        pbLoading = (ProgressBar) findViewById(R.id.pb_customer_reviews_loading);

        final UserProductsReviewsAdapter publishedAdapter = new UserProductsReviewsAdapter(this, 0, published);
        publishedList = new ReviewsList(ApiConfig.API_CUSTOMER_REVIEWS_MORE, publishedAdapter);
        publishedList.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One detail open at a time: a tap opens its row and closes the others.
                for (int i = 0; i < published.size(); i++)
                    published.get(i).setSelected(i == position && !published.get(i).isSelected());
                publishedAdapter.notifyDataSetChanged();
            }
        });

        pendingList = new ReviewsList(ApiConfig.API_CUSTOMER_REVIEWS_PENDING_MORE, new UserPendingReviewsAdapter(this, 0, pending));
        pendingList.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CustomerReviewsActivity.this, ReviewProductActivity.class);
                intent.putExtra("data", pending.get(position));
                startActivityForResult(intent, REQUEST_REVIEW);
                overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
            }
        });

        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.customer_reviews_viewpager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.customer_reviews_tab_published : R.string.customer_reviews_tab_pending);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = (position == 0 ? publishedList : pendingList).listView;
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.customer_reviews_sliding_tabs);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setSelectedTextColor(getResources().getColor(R.color.Pink1));
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.Pink5);
            }
        });
        slidingTabLayout.setViewPager(viewPager);

        loadReviews();
    }

    /**
     * First page of both lists: response{published:[review], pending:[product to review]}.
     */
    private void loadReviews() {
        pbLoading.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(this, Request.Method.GET,
                ApiConfig.API_URL + ApiConfig.API_CUSTOMER_REVIEWS, null, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pbLoading.setVisibility(View.GONE);
                        try {
                            if (response.optJSONObject("result").optBoolean("error")) {
                                showError(response.optJSONObject("result").optString("description"));
                                return;
                            }
                            JSONObject data = response.optJSONObject("response");
                            publishedList.reset(data.optJSONArray("published"));
                            pendingList.reset(data.optJSONArray("pending"));
                        } catch (Exception e) {
                            showError(getString(R.string.comm_unexpected_error));
                        }
                    }
                }, errorListener);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            pbLoading.setVisibility(View.GONE);
            showError(getString(R.string.comm_generic_error));
        }
    };

    /**
     * One tab's list. Reaching its end asks for the next page (…?page=2, response{reviews:[…]});
     * an empty page ends the paging.
     */
    private class ReviewsList implements AbsListView.OnScrollListener {
        final ListView listView = new ListView(CustomerReviewsActivity.this);
        final String morePath;
        final ArrayAdapter adapter;
        int page;
        boolean loading;
        boolean finished;

        ReviewsList(String morePath, ArrayAdapter adapter) {
            this.morePath = morePath;
            this.adapter = adapter;
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);
        }

        void reset(JSONArray items) {
            adapter.clear();
            page = 1;
            finished = false;
            add(items);
        }

        @SuppressWarnings("unchecked")
        void add(JSONArray items) {
            if (items == null || items.length() == 0) {
                finished = true;
                return;
            }
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // A malformed entry (no mean value) is skipped alone.
                try {
                    if (this == publishedList)
                        adapter.add(UserProductReview.generateProductReview(item));
                    else
                        adapter.add(DataToReview.generateDataToReview(SimpleProduct.generateSimpleProduct(item), item));
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (loading || finished || page == 0 || firstVisibleItem + visibleItemCount < totalItemCount)
                return;
            loading = true;
            JsonObjectRequest request = new JsonObjectRequest(CustomerReviewsActivity.this, Request.Method.GET,
                    ApiConfig.API_URL + morePath + "?page=" + (page + 1), null, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            loading = false;
                            JSONObject data = response.optJSONObject("response");
                            JSONObject result = response.optJSONObject("result");
                            if (result == null || result.optBoolean("error") || data == null) {
                                finished = true;
                                return;
                            }
                            page++;
                            add(data.optJSONArray("reviews"));
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Tried again on the next scroll.
                            loading = false;
                        }
                    });
            VolleySingleton.getInstance(CustomerReviewsActivity.this).getRequestQueue().add(request);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A review sent moves that product from pending to published.
        if (requestCode == REQUEST_REVIEW && resultCode == RESULT_OK)
            loadReviews();
    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }
}
