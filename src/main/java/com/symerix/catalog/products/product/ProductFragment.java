/*
 * Shows the detail screen for one catalog product. onCreateView binds the views, reads the product
 * id and optional UPC from the arguments, and starts two Volley GETs: one for the product and one
 * for its delivery info. When the product response arrives it becomes a Product, its raw JSON is
 * kept, and showProduct fills in the texts, icons, alerts, tabs and web view. The product,
 * product_json and deliveryInfo fields are read by later clicks: the buy area opens attribute
 * selection or posts to the cart, the heart adds or removes a favourite, and the tab labels switch
 * between description, nutrition page and reviews.
 */
package com.symerix.catalog.products.product;

import com.symerix.config.ApiConfig;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.symerix.GTM.Utils;
import com.symerix.SymerixApp;
import com.symerix.R;
import com.symerix.catalog.products.product.attributes.AttributeSelectionActivity;
import com.symerix.login.LoginActivity;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.alerts.ProductAlertsLayout;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.utils.analytics.FirebaseAnalyticsSymerix;
import com.symerix.utils.font.FontCache;
import com.symerix.utils.reviews.LayoutReviews;
import com.symerix.utils.words.Capitalize;
import com.symerix.version2.productList.ProductListViewPagerInterface;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build instances through one of the newInstance factories. onCreateView calls getArguments()
 * without a null check and only loads data when the bundle holds an id_product key.
 */
public class ProductFragment extends Fragment {

    /**
     * Values stored in loaded_tab_webview so onPageFinished knows a web tab is still selected. -1
     * means no web tab, which is the start state and what the reviews tab sets.
     */
    private final static int TAB_DESCRIPTION = 0;
    private final static int TAB_NUTRI = 1;
    private NetworkImageView imgProduct;
    private ImageView imgProductFav, imgOpenComparator;
    private TextView tvProductTitle, tvProductManufacturer, tvProductPrice, tvProductPriceDiscount, tvProductInfoBatchExpiry, tvTabProductNutriInfo, tvProductBuy, tvProductDelivery;
    private TextView tvTabProductDescription, tvTabProductReview;
    private ProgressBar pbLoading, pbAddingProduct, pbToggleFav , pbWebviewLoading;
    /**
     * Stays null until a product response parses successfully, so the buy and favourite handlers
     * return early when it is null.
     */
    private Product product;
    private LinearLayout layoutOptions, layoutProductAlertsContainer, webViewLayoutParent;
    private FrameLayout layoutBuy;
    private PreferencesHelper preferences;
    private ScrollView scrollProduct;
    private LayoutReviews layoutReviews;
    private WebView webViewProductDescription;
    /**
     * Set by each tab selector after it starts a load; checked when a page finishes, so a page
     * that completes after the user moved to reviews stays hidden.
     */
    private int loaded_tab_webview = -1;
    /**
     * Raw response object, kept so generateProductPayload can read pack_items, which Product does
     * not expose here.
     */
    private JSONObject product_json;
    private ActionBar mActionBar;
    /**
     * Taken from the optional upc argument; null when the one-argument factory was used, and then
     * not forwarded to attribute selection.
     */
    private  String selectedUPC;
    private NetworkImageView imgIconMinPrice;
    private NetworkImageView imgIconDeliveryHours;
    private NetworkImageView imgIconFreeShipping;
    /**
     * The whole delivery response, passed on as a string extra when attribute selection is opened;
     * it is still null if the user taps buy before that request returns.
     */
    private JSONObject deliveryInfo;

    /**
     * The spinner is hidden and the content revealed before the error check, so the layout becomes
     * visible even when the API reports an error or parsing fails.
     */
    private final Response.Listener<JSONObject> loadProductSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            pbLoading.setVisibility(View.GONE);
            scrollProduct.setVisibility(View.VISIBLE);
            layoutOptions.setVisibility(View.VISIBLE);

            try {
                // With org.json, optJSONObject returns null for a missing key, so a response
                // without result throws here and falls into the catch below. An API error shows
                // result.description and leaves product null.
                if (response.optJSONObject("result").optBoolean("error")) {
                    Toast.makeText(getActivity(), response.optJSONObject("result").optString("description"), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    product_json = response.optJSONObject("response");
                    /**
                     * En caso de que la sección almacenada sea distinta a la sección recuperada,
                     * se graba la sección obtenida.
                     */
                    if (product_json.optString("section_id") != null && !product_json.optString("section_id").matches("null") &&
                            !product_json.optString("section_id").matches(preferences.getSectionId())  && product_json.optString("section_name") != null && !product_json.optString("section_name").matches("null")) {
                        // Reached only when section_id and section_name are both present and not
                        // the text "null", which optString returns for a JSON null, and the id
                        // differs from the stored one. Id and name are saved together so they stay
                        // paired.
                        preferences.saveSectionId(product_json.optString("section_id"));

                        preferences.saveSectionName(product_json.optString("section_name"));
                    }
                    // A null product returns before showProduct and before analytics, so the
                    // revealed layout stays unfilled and the click handlers stay inert.
                    product = Product.generateProduct(product_json);
                    if (product == null) return;
                    showProduct();
                }
            } catch (Exception ex) {
                if (isAdded()) {
                    showError(getString(R.string.comm_generic_error));
                }
                return;
            }
            // Kept in its own try so a failure in analytics never raises the error toast after a
            // successful display.
            try {
                FacebookAnalyticsSingleton.getInstance(getActivity()).eventProduct(product);
            } catch (Exception ex) {
            }
        }
    };
    /**
     * The response can arrive after the fragment is detached, so the views and getString are
     * touched only while it is still added.
     */
    private final Response.ErrorListener loadProductErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (isAdded()) {
                pbLoading.setVisibility(View.GONE);
                scrollProduct.setVisibility(View.VISIBLE);
                layoutOptions.setVisibility(View.VISIBLE);
                showError(getString(R.string.comm_generic_error));
            }
        }
    };

    /**
     * Stores the raw response, hides the delivery label, then scans every top-level value that is
     * itself an object and shows that object's first non-empty value. The break leaves only the
     * inner loop, so the last object that has a non-empty value wins. Example, in keys() order:
     * {"a":{"t":"24h"},"b":{"t":""},"c":{"t":"48h"}} shows "48h". Top-level values that are not
     * objects are skipped.
     */
    private final Response.Listener<JSONObject> loadDeliverySuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                deliveryInfo = response;
                String key = null;
                Iterator<String> iter_key = response.keys();
                tvProductDelivery.setVisibility(View.GONE);
                while (iter_key.hasNext()) {
                    key = iter_key.next();

                    if (response.get(key) instanceof JSONObject) {
                        JSONObject geo = response.getJSONObject(key);
                        Iterator<String> iter_geo = geo.keys();
                        while (iter_geo.hasNext()){
                            String keyTime = iter_geo.next();
                            String time = geo.optString(keyTime);
                            if (time != null && !time.equalsIgnoreCase("")) {
                                tvProductDelivery.setText(time);
                                tvProductDelivery.setVisibility(View.VISIBLE);
                                break;
                            }

                        }
                    }
                }
            }catch (Exception ex) {
                // Clears the text but keeps whatever visibility the loop had reached when it
                // failed.
                tvProductDelivery.setText("");
            }
        }
    };
    /**
     * Puts the buy button back the way buyProduct changed it before looking at the result, so it
     * becomes usable again whether the add worked or not.
     */
    private final Response.Listener<JSONObject> buyProductSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            pbAddingProduct.setVisibility(View.GONE);
            layoutBuy.setClickable(true);
            layoutBuy.setBackgroundResource(R.drawable.selectable_background_symerix_pink);
            tvProductBuy.setVisibility(View.VISIBLE);

            try {
                if (response.optJSONObject("result").optBoolean("error")) {
                    showError(response.optJSONObject("result").optString("description"));
                } else {
                    // On success the response field holds the cart's item count. It is stored in
                    // preferences, and the badge is refreshed only when the host activity
                    // implements ProductListViewPagerInterface.
                    int num_items = response.optInt("response");
                    preferences.saveCartNumItems(num_items);
                    // update menu item when connection success
                    if (getActivity() instanceof ProductListViewPagerInterface) {
                        ((ProductListViewPagerInterface) getActivity()).updateCartBadgedMenuItem();
                    }

                    // The analytics quantity of 1 matches the fixed units value sent by
                    // generateProductPayload.
                    Toast.makeText(getActivity(), getString(R.string.product_added), Toast.LENGTH_SHORT).show();
                    FacebookAnalyticsSingleton.getInstance(getActivity()).eventAddToCart(product,1, false);
                    FirebaseAnalyticsSymerix.addToCartEvent(getActivity(), product,1, false);
                }
            } catch (Exception ex) {
                // The catch runs after the button was already restored, so only the toast needs
                // the attachment check.
                if (getActivity() != null && isAdded()) {
                    showError(getString(R.string.comm_generic_error));
                }
            }
        }
    };

    /**
     * Restores the same button state as the success path, but only while the fragment is attached.
     */
    private final Response.ErrorListener buyProductErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (getActivity() != null && isAdded()) {
                pbAddingProduct.setVisibility(View.GONE);
                layoutBuy.setClickable(true);
                layoutBuy.setBackgroundResource(R.drawable.selectable_background_symerix_pink);
                tvProductBuy.setVisibility(View.VISIBLE);
                showError(getString(R.string.comm_generic_error));
            }
        }
    };

    /**
     * The server returns the new favourites total in response.num_fav for the badge. The product's
     * own flag is flipped locally rather than read back. Example: isFavourite false, a POST
     * succeeds, the flag becomes true and the icon switches to fav_on.
     */
    private final Response.Listener<JSONObject> toggleFavouriteSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            pbToggleFav.setVisibility(View.GONE);
            imgProductFav.setVisibility(View.VISIBLE);

            try {
                if (response.optJSONObject("result").optBoolean("error")) {
                    showError(response.optJSONObject("result").optString("description"));
                } else {

                    JSONObject jsonObject = response.optJSONObject("response");
                    preferences.saveNumFavourites(jsonObject.optInt("num_fav"));
                    // update menu item when connection success
                    if (getActivity() instanceof ProductListViewPagerInterface) {
                        ((ProductListViewPagerInterface) getActivity()).updateFavoriteBadgedMenuItem();
                    }

                    // Must run after a successful call only; toggleFavourite chose POST or DELETE
                    // from the value before this flip.
                    product.setFavourite(!product.isFavourite());
                    if (product.isFavourite()) {
                        imgProductFav.setImageResource(R.drawable.fav_on);
                        try {
                            FacebookAnalyticsSingleton.getInstance(getActivity()).eventAddFavourite(product);
                            FirebaseAnalyticsSymerix.addToWishlistEvent(getActivity(), product);
                        } catch (Exception ex) {
                        }
                    } else {
                        imgProductFav.setImageResource(R.drawable.fav_off);
                        try {
                            FacebookAnalyticsSingleton.getInstance(getActivity()).eventRemoveFavourite(product);
                            FirebaseAnalyticsSymerix.removeFromWishlistEvent(getActivity(), product);
                        } catch (Exception ex) {
                        }
                    }
                }
            } catch (Exception ex) {
                if (isAdded()) {
                    showError(getString(R.string.comm_generic_error));
                }
            }
        }
    };
    /**
     * Puts the heart back in place of its spinner; the favourite flag is unchanged because the
     * flip happens only on success.
     */
    private final Response.ErrorListener toggleFavouriteErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (isAdded()) {
                pbToggleFav.setVisibility(View.GONE);
                imgProductFav.setVisibility(View.VISIBLE);
                showError(getString(R.string.comm_generic_error));
            }
        }
    };

    /**
     * A failed delivery request only clears the label text and leaves deliveryInfo null, so
     * attribute selection gets no delivery_info extra.
     */
    private final Response.ErrorListener loadDeliveryErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            tvProductDelivery.setText("");
        }
    };

    /**
     * Disables the button and hides its label while the request runs, so a second tap cannot post
     * the same item again. One of the buy listeners restores both.
     */
    private void buyProduct() {
        pbAddingProduct.setVisibility(View.VISIBLE);
        layoutBuy.setClickable(false);
        layoutBuy.setBackgroundResource(R.color.White);
        tvProductBuy.setVisibility(View.GONE);
        String url = ApiConfig.API_URL + "wscart/cart";
        JSONObject jsonRequest = generateProductPayload();
        JsonObjectRequest sr = new JsonObjectRequest(getActivity(), Request.Method.POST, url, null, jsonRequest, buyProductSuccessListener, buyProductErrorListener);
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(sr);
    }
    /**
     * Maps each pack entry to an object with its product_id and empty attribute fields, dropping
     * any other keys. Each element must be a JSON object. Example: [{"product_id":"12","qty":2}]
     * becomes [{"product_id":"12","attribute_id":"","attribute_desc":""}].
     */
    private JSONArray formatJSONPack(JSONArray arrayJSON) {
        JSONArray packItems = new JSONArray();

        for (int index = 0; index < arrayJSON.length(); index++) {
            JSONObject item = arrayJSON.optJSONObject(index);
            JSONObject packItem = new JSONObject();

            try {
                packItem.put("product_id", item.optString("product_id"));
                packItem.put("attribute_id", "");
                packItem.put("attribute_desc", "");
                packItems.put(packItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return packItems;
    }

    /**
     * Builds the cart body for a direct add. attribute_id is empty because the click handler sends
     * products with attributes, and outlet products, to AttributeSelectionActivity instead. The
     * pack key is added only when the product is a pack and product_json holds a pack_items array.
     * A JSONException is only logged, and the fields put so far are still returned.
     */
    private JSONObject generateProductPayload() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product_id", product.getId());
            jsonObject.put("attribute_id", "");
            jsonObject.put("attribute_desc", product.getName());
            jsonObject.put("units", 1);
            jsonObject.put("is_outlet", product.isOutlet());
            jsonObject.put("is_gift", false);
            jsonObject.put("is_pack", product.isPack());
            if (product.isPack() && (product_json != null) ) {
                JSONArray packItems = product_json.optJSONArray("pack_items");

                if (packItems != null) {
                    jsonObject.put("pack", formatJSONPack(packItems));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Styles and wires the tab labels from the product's flags, then selects the description tab,
     * which starts the first web view load. The web area is hidden when the short description is
     * null or empty, or when the full description equals one fixed HTML string. The description
     * label keeps its listener either way.
     */
    private void initTabs() {
        tvTabProductDescription.setTypeface(FontCache.get("opensans_regular.ttf", getActivity()), Typeface.NORMAL);
        tvTabProductDescription.setOnClickListener( view -> selectDescriptionTab());
        if (product.getDescriptionShort() == null || product.getDescriptionShort().equalsIgnoreCase("") || product.getDescription().equalsIgnoreCase("<head><link rel='stylesheet' type='text/css' href=https://cdn.store.example/4.8.1/api/css/product-page.css></head><div id='app-description'></div>")) {
            webViewLayoutParent.setVisibility(View.GONE);
        }
        tvTabProductNutriInfo.setTypeface(FontCache.get("opensans_regular.ttf", getActivity()), Typeface.NORMAL);
        // The second tab appears only for products with the pnf flag. Its label changes to
        // product_tab_comp when the product is not nutritional, and the same nutrition URL is
        // loaded either way.
        if (product.isHasPnf()) {
            if (!product.isNutritional()) {
                tvTabProductNutriInfo.setText(R.string.product_tab_comp);
            }
            tvTabProductNutriInfo.setVisibility(View.VISIBLE);
            tvTabProductNutriInfo.setOnClickListener( view -> selectNutriTab());
        } else {
            tvTabProductNutriInfo.setVisibility(View.GONE);
        }

        // Without mean review data the reviews tab is hidden and never wired, so selectReviewsTab
        // is reachable only when reviews exist.
        if (product.getMeanReviews() != null) {
            layoutReviews.inflateReviews(product.getMeanReviews(), 0);
            layoutReviews.showMean(String.valueOf(product.getMeanReviewValue()), product.getNumberReviews());
            // The button opens the full reviews screen for this product id with the app's
            // horizontal fade transition.
            layoutReviews.showReviewsButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent().setClass(getActivity(), ProductReviewsActivity.class);
                    intent.putExtra("product_id", product.getId());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                }
            });
            tvTabProductReview.setTypeface(FontCache.get("opensans_regular.ttf", getActivity()), Typeface.NORMAL);
            tvTabProductReview.setOnClickListener(view -> selectReviewsTab());
        } else {
            tvTabProductReview.setVisibility(View.GONE);
        }
        selectDescriptionTab();

    }

    /**
     * Prefers cached content over the network and enables JavaScript for the loaded pages. The
     * client keeps the spinner and visibility in line with each load.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        final WebSettings webSettings = webViewProductDescription.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setJavaScriptEnabled(true);

        webViewProductDescription.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webViewProductDescription.setBackgroundColor(Color.TRANSPARENT);
                // The view is shown only if a web tab is still selected. A load that finishes
                // after switching to reviews, which sets -1, leaves the view hidden.
                if (loaded_tab_webview == TAB_NUTRI || loaded_tab_webview == TAB_DESCRIPTION) {
                    webViewProductDescription.setVisibility(View.VISIBLE);
                }
                pbWebviewLoading.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                pbWebviewLoading.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Error: " + description, Toast.LENGTH_SHORT).show();
            }

            // Returning true after loading the URL into this same view keeps link taps inside the
            // tab rather than handing them to another app, and shows the spinner until
            // onPageFinished.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                pbWebviewLoading.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * GETs products/{id}/info.json from the newer API root with the same query as the product
     * request. Example with lang "es", geozone "1" and section "7":
     * products/55/info.json?lang=es&gz=1&device_type_id=4&channel_id=3&s=7. The header map is
     * empty.
     */
    private void loadDelivery(String id_product) {
        String baseUrl = ApiConfig.API_URL_NEW + "products/" + id_product;
        String url = baseUrl + "/info.json";
        // GEOZONE
        url += "?lang=" + preferences.getUserLang() +
                "&gz=" + preferences.getGeozoneId() +
                "&device_type_id=4&channel_id=3&" +
                "s=" + preferences.getSectionId();
        Map<String, String> customHeaders = new HashMap<>();
        JsonObjectRequest sr = new JsonObjectRequest(getContext(), Request.Method.GET, url, customHeaders, null, loadDeliverySuccessListener, loadDeliveryErrorListener);
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(sr);
    }

    /**
     * Shows the spinner and GETs the product from the older API root, passing language, geozone
     * and stored section in the query string. The same section is later overwritten if the
     * response reports a different one.
     */
    private void loadProduct(String id_product) {
        pbLoading.setVisibility(View.VISIBLE);
        String baseUrl = ApiConfig.API_URL + "wsproduct/product/" + id_product;
        String url = baseUrl;
        // GEOZONE
        url += "?lang=" + preferences.getUserLang() +
                "&gz=" + preferences.getGeozoneId() +
                "&device_type_id=4&channel_id=3&" +
                "s=" + preferences.getSectionId();
        Map<String, String> customHeaders = new HashMap<>();
        JsonObjectRequest sr = new JsonObjectRequest(getContext(), Request.Method.GET, url, customHeaders, null, loadProductSuccessListener, loadProductErrorListener);
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(sr);
    }

    /**
     * Stores no upc, so onCreateView reads null for selectedUPC.
     */
    public static ProductFragment newInstance(String id_product) {
        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putSerializable("id_product", id_product);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the alerts view on each call and clears the container before adding it, so repeated
     * calls do not stack views. The old price is passed only when it is non-null and non-empty.
     * Without alerts the whole container is hidden.
     */
    private void showCampaignInfo() {

        if (product.isHasAlert()) {
            ProductAlertsLayout layoutProductAlerts = new ProductAlertsLayout(getActivity());
            layoutProductAlerts.inflateAlerts(product.getAlerts());
            layoutProductAlerts.setCondition(product.getCountDown());
            if (product.getPriceOld() != null && !product.getPriceOld().matches("")) {
                layoutProductAlerts.setPriceOld(product.getPrice(), product.getPriceOld());
            }

            layoutProductAlertsContainer.removeAllViews();
            layoutProductAlertsContainer.addView(layoutProductAlerts, 0);
        } else {
            layoutProductAlertsContainer.setVisibility(View.GONE);
        }
    }

    private void showError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }

    /**
     * Delegated to the host activity. If the host does not implement
     * ProductListViewPagerInterface, the tap does nothing.
     */
    private void showLetMeKnowDialog() {

        if (getActivity() instanceof ProductListViewPagerInterface) {
            ((ProductListViewPagerInterface) getActivity()).showLetMeKnowDialog(product.getId());
        }
    }

    /**
     * Fills the view from product and then runs showCampaignInfo, initTabs and initWebView. It
     * must run after product is set. The old price gets a strikethrough flag only when present;
     * otherwise its text is cleared.
     */
    private void showProduct() {
        String productName = Capitalize.capitalize(product.getSimpleProduct().getName());
        tvProductTitle.setText(productName);
        tvProductTitle.setTypeface(FontCache.get("opensans_semibold.ttf", getActivity()), Typeface.NORMAL);
        tvProductPrice.setText(product.getPrice());
        tvProductPrice.setTypeface(FontCache.get("helvetica_neue_bold.otf", getActivity()), Typeface.NORMAL);
        if (!product.hasPriceOld()) {
            tvProductPriceDiscount.setText("");
        } else {
            tvProductPriceDiscount.setText(product.getPriceOld());
            tvProductPriceDiscount.setTypeface(FontCache.get("helvetica_neue_bold.otf", getActivity()), Typeface.NORMAL);
            tvProductPriceDiscount.setPaintFlags(tvProductPriceDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        imgProduct.setImageUrl(product.getImage(), VolleySingleton.getInstance(getActivity()).getImageLoader());
        // Example: manufacturer "Acme" with presentation "30 caps" gives "Acme - 30 caps"; an
        // empty presentation leaves "Acme".
        String manufacturer = product.getManufacturerName();
        if (product.getPresentation() != null && !product.getPresentation().matches("")) {
            manufacturer += " - " + product.getPresentation();
        }
        tvProductManufacturer.setText(manufacturer);
        tvProductManufacturer.setTypeface(FontCache.get("helvetica_neue_bold.otf", getActivity()), Typeface.NORMAL);
        // "---" marks a missing batch or expiry, and two spaces always separate the parts.
        // Example: an available product with batch "L12" and expiry "---" shows the batch label,
        // ": L12" and two trailing spaces. An unavailable product shows its reposition text if
        // any, otherwise the not-available string.
        String batch_expiry = "";
        if (product.isAvailable()) {
            if (!product.getBatch().equalsIgnoreCase("---")) {
                batch_expiry += getString(R.string.product_info_batch) + ": " + product.getBatch();
            }
            batch_expiry += "  ";
            if (!product.getExpiry().equalsIgnoreCase("---")) {
                batch_expiry += getString(R.string.product_info_expiry_small) + ": " + product.getExpiry();
            }
        } else if (product.getReposition() != null && !product.getReposition().matches("")) {
            batch_expiry = getString(R.string.product_reposition_text) + " " + product.getReposition();
        } else {
            batch_expiry = getString(R.string.product_state_not_available);
        }
        tvProductInfoBatchExpiry.setText(batch_expiry);
        tvProductInfoBatchExpiry.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);

        imgIconMinPrice.setImageUrl(product.getIconMinPrice(), VolleySingleton.getInstance(getActivity()).getImageLoader());
        imgIconDeliveryHours.setImageUrl(product.getIconDeliveryHours(), VolleySingleton.getInstance(getActivity()).getImageLoader());

        // Without free delivery the free-shipping icon is hidden rather than given an empty URL.
        if (product.isFreeDelivery()) {
            imgIconFreeShipping.setImageUrl(product.getIconFreeShipping(), VolleySingleton.getInstance(getActivity()).getImageLoader());
        } else {
            imgIconFreeShipping.setVisibility(View.GONE);
        }

        // The label changes in exactly the case where the click handler offers the let-me-know
        // dialog instead of buying.
        if (!product.isAvailable() && !product.isOutlet()) {
            tvProductBuy.setText(getString(R.string.product_buy_not_available));
            tvProductBuy.setTypeface(FontCache.get("helvetica_neue_bold.otf", getActivity()), Typeface.NORMAL);
        }
        showCampaignInfo();
        initTabs();
        initWebView();

        // Products carrying review data open the review dialog as soon as they are displayed.
        if (product.getDataToReview() != null) {
            try {
                FacebookAnalyticsSingleton.getInstance(getActivity()).eventReviewAvailable(product.getId());
            } catch (Exception ignored) {
            }
            showReviewDialog();
        }

        // The heart icon is set from the product only for logged-in users; otherwise the layout's
        // default image stays.
        if (preferences.isLogged()) {
            if (product.isFavourite()) {
                imgProductFav.setImageResource(R.drawable.fav_on);
            } else {
                imgProductFav.setImageResource(R.drawable.fav_off);
            }
        }
    }

    /**
     * Shown through the host activity's fragment manager under a fixed tag.
     */
    private void showReviewDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ReviewProductDialog reviewProductDialog = ReviewProductDialog.newInstance(product.getDataToReview());
        reviewProductDialog.show(fm, "fragment_ReviewProductDialog");
    }

    /**
     * A logged-out user is sent to LoginActivity with request code 1, and onActivityResult retries
     * this method on RESULT_OK. Otherwise the current flag picks the call: DELETE with product_id
     * in the query when already a favourite, POST with product_id in the body when not.
     */
    private void toggleFavourite() {
        if (product == null) return;

        if (!preferences.isLogged()) {
            Toast.makeText(getContext(), getString(R.string.favorite_must_logged), Toast.LENGTH_SHORT).show();
            Intent i = new Intent().setClass(getContext(), LoginActivity.class);
            startActivityForResult(i, 1);
            getActivity().overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
            return;
        }

        // The spinner replaces the heart until a favourite listener swaps them back, which also
        // blocks repeat taps.
        pbToggleFav.setVisibility(View.VISIBLE);
        imgProductFav.setVisibility(View.GONE);

        JsonObjectRequest sr;
        if (product.isFavourite()) {
            String url = ApiConfig.API_URL + "wscustomer/favourites" + "?product_id=" + product.getId();
            sr = new JsonObjectRequest(getActivity(), Request.Method.DELETE, url, null, null, toggleFavouriteSuccessListener, toggleFavouriteErrorListener);
        } else {
            String url = ApiConfig.API_URL + "wscustomer/favourites";
            JSONObject jsonRequest = new JSONObject();
            try {
                jsonRequest.put("product_id", product.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sr = new JsonObjectRequest(getActivity(), Request.Method.POST, url, null, jsonRequest, toggleFavouriteSuccessListener, toggleFavouriteErrorListener);
        }
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(sr);
    }

    /**
     * Highlights the nutrition label and loads the nutrition-facts page for this product id. The
     * web view stays invisible, keeping its space, until onPageFinished sees TAB_NUTRI and reveals
     * it.
     */
    void selectNutriTab() {
        tvTabProductReview.setTypeface(FontCache.get("opensans_regular.ttf", getActivity()), Typeface.NORMAL);
        tvTabProductDescription.setTypeface(FontCache.get("opensans_regular.ttf", getActivity()), Typeface.NORMAL);
        tvTabProductNutriInfo.setTypeface(FontCache.get("opensans_semibold.ttf", getActivity()), Typeface.NORMAL);
        tvTabProductReview.setBackgroundResource(R.drawable.selectable_background_symerix);
        tvTabProductNutriInfo.setBackgroundResource(R.drawable.selectable_background_symerix_selected);
        tvTabProductDescription.setBackgroundResource(R.drawable.selectable_background_symerix);
        String webUrl = ApiConfig.API_URL + "wsproduct/nutritionfacts";
        webUrl += "?product_id=" + product.getId();
        pbWebviewLoading.setVisibility(View.VISIBLE);
        webViewProductDescription.setVisibility(View.INVISIBLE);
        webViewProductDescription.loadUrl(webUrl);
        loaded_tab_webview = TAB_NUTRI;
        webViewProductDescription.getSettings().setDefaultFontSize(10);
        layoutReviews.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets -1 so a page still loading from a web tab cannot make the web view visible over the
     * reviews.
     */
    void selectReviewsTab() {
        pbWebviewLoading.setVisibility(View.GONE);
        webViewProductDescription.setVisibility(View.GONE);
        layoutReviews.setVisibility(View.VISIBLE);
        loaded_tab_webview = -1;

        tvTabProductReview.setTypeface(FontCache.get("opensans_semibold.ttf", getActivity()), Typeface.NORMAL);
        tvTabProductDescription.setTypeface(FontCache.get("opensans_regular.ttf", getActivity()), Typeface.NORMAL);
        tvTabProductNutriInfo.setTypeface(FontCache.get("opensans_regular.ttf", getActivity()), Typeface.NORMAL);
        tvTabProductReview.setBackgroundResource(R.drawable.selectable_background_symerix_selected);
        tvTabProductNutriInfo.setBackgroundResource(R.drawable.selectable_background_symerix);
        tvTabProductDescription.setBackgroundResource(R.drawable.selectable_background_symerix);
    }

    /**
     * Request code 1 comes only from toggleFavourite's login redirect. A successful login repeats
     * the toggle the user asked for.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == FragmentActivity.RESULT_OK) {
            toggleFavourite();
        }
    }

    /**
     * Binds every view and keeps the content hidden until the product response arrives, then
     * starts the product and delivery requests at the same time. The delivery response is only
     * read when buy is tapped, so the two requests may finish in either order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_product, container, false);
        preferences = new PreferencesHelper(getActivity());

        pbLoading = (ProgressBar) rootView.findViewById(R.id.pb_product_loading);
        scrollProduct = (ScrollView) rootView.findViewById(R.id.scrollView_product);
        scrollProduct.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        layoutOptions = (LinearLayout) rootView.findViewById(R.id.layout_product_options);
        scrollProduct.setVisibility(View.GONE);
        layoutOptions.setVisibility(View.GONE);
        tvProductTitle = (TextView) rootView.findViewById(R.id.tv_product_title);
        tvProductManufacturer = (TextView) rootView.findViewById(R.id.tv_product_manufacturer);
        tvProductPrice = (TextView) rootView.findViewById(R.id.tv_product_price);
        tvProductPriceDiscount = (TextView) rootView.findViewById(R.id.tv_product_price_discount);
        tvProductInfoBatchExpiry = (TextView) rootView.findViewById(R.id.tv_product_batch_expiry);
        tvProductDelivery = (TextView) rootView.findViewById(R.id.tv_product_delivery);

        imgProduct = (NetworkImageView) rootView.findViewById(R.id.img_product);
        imgOpenComparator = (ImageView) rootView.findViewById(R.id.img_product_comparator);
        ImageView imgProductMinPrice = (ImageView) rootView.findViewById(R.id.img_product_min_price);
        imgProductFav= (ImageView) rootView.findViewById(R.id.img_product_favourite);

        // Both branches hide the min-price image, so its visibility does not depend on login
        // state.
        if (preferences.isLogged()) {
            imgProductMinPrice.setVisibility(View.GONE);
        } else {
            imgProductMinPrice.setVisibility(View.GONE);
        }
        // For geozone ids "3" and "4" the delivery subtitle is replaced with a different string
        // resource; other ids keep the layout text.
        if ("3".equalsIgnoreCase(preferences.getGeozoneId())) {
            TextView deliveryPrice = (TextView) rootView.findViewById(R.id.deliveryPrice);
            deliveryPrice.setText(R.string.product_free_delivery_subtitle_baleares);
        }

        if ("4".equalsIgnoreCase(preferences.getGeozoneId())) {
            TextView deliveryPrice = (TextView) rootView.findViewById(R.id.deliveryPrice);
            deliveryPrice.setText(R.string.product_free_delivery_subtitle_canarias);
        }
        pbToggleFav = (ProgressBar) rootView.findViewById(R.id.pb_toggle_fav);

        layoutProductAlertsContainer = (LinearLayout) rootView.findViewById(R.id.layout_product_alerts_container);
        tvTabProductReview = (TextView) rootView.findViewById(R.id.tv_tab_product_review);
        layoutReviews = (LayoutReviews) rootView.findViewById(R.id.layout_product_mean_reviews);
        tvTabProductDescription = (TextView) rootView.findViewById(R.id.tv_tab_product_description);
        tvTabProductNutriInfo = (TextView) rootView.findViewById(R.id.tv_tab_product_nutritional_info);
        pbWebviewLoading = (ProgressBar) rootView.findViewById(R.id.pb_product_loading_webview);
        pbWebviewLoading.setVisibility(View.GONE);
        webViewProductDescription = (WebView) rootView.findViewById(R.id.webView_product_description);
        webViewLayoutParent = (LinearLayout) rootView.findViewById(R.id.product_webview_parent);

        imgIconMinPrice = (NetworkImageView) rootView.findViewById(R.id.img_icon_min_price);
        imgIconDeliveryHours = (NetworkImageView) rootView.findViewById(R.id.img_icon_delivery_hours);
        imgIconFreeShipping = (NetworkImageView) rootView.findViewById(R.id.img_icon_free_shipping);

        layoutBuy = (FrameLayout) rootView.findViewById(R.id.layout_product_buy);
        tvProductBuy = (TextView) rootView.findViewById(R.id.tv_product_buy);
        pbAddingProduct = (ProgressBar) rootView.findViewById(R.id.pb_adding_product);


        // Without an id_product key nothing is loaded, the content stays hidden, and only the
        // generic error is shown.
        if (getArguments().containsKey("id_product")) {
            String id_product = getArguments().getString("id_product");
            selectedUPC = getArguments().getString("upc");
            loadProduct(id_product);
            loadDelivery(id_product);
        } else {
            showError(getString(R.string.comm_generic_error));
        }
        // Decides what buy means. With no product nothing happens. An available or outlet product
        // goes to attribute selection when it has attributes or is outlet, and otherwise is added
        // directly. Anything else opens the let-me-know dialog. Example: an unavailable outlet
        // product still opens attribute selection.
        layoutBuy.setOnClickListener((View v) -> {
            if (product == null) {
                return;
            }
            if (product.isAvailable() || product.isOutlet()) {
                if (product.isHasAttributes() || product.isOutlet()){
                    Intent i = new Intent().setClass(getActivity(), AttributeSelectionActivity.class);
                    // Optional extras are added only when non-null, so the receiving activity must
                    // handle their absence.
                    i.putExtra("product", product.getSimpleProduct());

                    if(selectedUPC != null){
                        i.putExtra("upc", selectedUPC);
                    }
                    i.putExtra("isAttCampaign",product.isHasAttCampaign());
                    if(product.getCampaignName() != null){
                        i.putExtra("AttCampaignName",product.getCampaignName());
                    }
                    if(product.getCampaignCode() != null){
                        i.putExtra("CampaignCode",product.getCampaignCode());
                    }
                    if(product.getOutletPrice() != null){
                        i.putExtra("price_outlet", product.getOutletPrice());
                    }
                    if (deliveryInfo != null) {
                        i.putExtra("delivery_info", deliveryInfo.toString());
                    }

                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                } else {
                    buyProduct();
                }
            } else {
                showLetMeKnowDialog();
            }
        });

        imgProductFav.setOnClickListener((View v) -> toggleFavourite());

        return rootView;
    }

    /**
     * Pauses the WebView along with the fragment. The null check covers a pause before
     * onCreateView has bound it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webViewProductDescription != null){
            webViewProductDescription.onPause();
        }
    }

    /**
     * Resumes the WebView paused in onPause and pushes a "Product View" screen event while an
     * activity is attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webViewProductDescription != null){
            webViewProductDescription.onResume();
        }
        if (getActivity() != null) {
            Utils.pushOpenScreenEvent((SymerixApp) getActivity().getApplication(), "Product View");
        }
    }

    /**
     * Highlights the description label and loads the product's HTML with ApiConfig.BASE_URL as
     * base, so relative links in it resolve against that URL, and "about:blank" as the history
     * URL. The view stays invisible until onPageFinished sees TAB_DESCRIPTION.
     */
    void selectDescriptionTab() {
        tvTabProductReview.setTypeface(FontCache.get("opensans_regular.ttf", getActivity()), Typeface.NORMAL);
        tvTabProductDescription.setTypeface(FontCache.get("opensans_semibold.ttf", getActivity()), Typeface.NORMAL);
        tvTabProductNutriInfo.setTypeface(FontCache.get("opensans_regular.ttf", getActivity()), Typeface.NORMAL);
        tvTabProductReview.setBackgroundResource(R.drawable.selectable_background_symerix);
        tvTabProductDescription.setBackgroundResource(R.drawable.selectable_background_symerix_selected);
        tvTabProductNutriInfo.setBackgroundResource(R.drawable.selectable_background_symerix);
        pbWebviewLoading.setVisibility(View.VISIBLE);
        webViewProductDescription.setVisibility(View.INVISIBLE);
        webViewProductDescription.loadDataWithBaseURL(ApiConfig.BASE_URL, product.getDescription(), "text/html", "UTF-8", "about:blank");
        loaded_tab_webview = TAB_DESCRIPTION;
        webViewProductDescription.getSettings().setDefaultFontSize(10);
        layoutReviews.setVisibility(View.INVISIBLE);
    }

    /**
     * Also stores upc, which onCreateView passes to attribute selection when buy is tapped.
     */
    public static ProductFragment newInstance(String id_product, String upc) {
        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putSerializable("id_product", id_product);
        args.putSerializable("upc", upc);
        fragment.setArguments(args);
        return fragment;
    }
}
