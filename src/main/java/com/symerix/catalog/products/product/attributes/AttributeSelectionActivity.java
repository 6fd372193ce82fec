/*
 * Screen where a shopper picks a product variant (an attribute option) and adds it to the cart.
 * onCreate reads the product and flags from the intent extras, and loadAttributes then fetches
 * availability. The response picks a page type (normal, outlet, attribute campaign, gift or pack),
 * a matching parse method fills the lists products and attributes, and show binds them to a tabbed
 * view pager. Tapping add to cart builds a JSON payload from the selections in those lists and
 * posts it to the cart endpoint. On success the screen logs analytics and either returns a count
 * to the caller (gift flow) or stores the cart count. A load error, a cancelled loading dialog or
 * a missing product closes the screen with the reverse fade animation.
 */
package com.symerix.catalog.products.product.attributes;

import com.symerix.config.ApiConfig;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.catalog.products.SimpleProduct;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.utils.analytics.FirebaseAnalyticsSymerix;
import com.symerix.utils.font.FontCache;
import com.symerix.utils.tabs.CustomViewPager;
import com.symerix.utils.tabs.SlidingTabLayout;
import com.symerix.utils.words.Capitalize;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives option taps from the attribute fragments through OnAttributeSelectedListener. In gift
 * and pack mode, attributes.get(i) is the page for products.get(i). In outlet and campaign mode,
 * both pages belong to the single product at index 0.
 */
public class AttributeSelectionActivity extends BaseSymerixActivity implements AttributeSelectionFragment.OnAttributeSelectedListener {

    /**
     * The product passed in the extras under "product". The screen closes in onCreate when it is
     * absent, so every later method can assume it is set.
     */
    private SimpleProduct product;
    /**
     * Both lists are rebuilt in parseAttributes and read by show, the payload builders and the
     * analytics calls. Their order is the page order of the view pager.
     */
    private ArrayList<SimpleProduct> products;
    private ArrayList<Attribute> attributes;

    private NetworkImageView imgProduct;
    private TextView tvProductName;
    private TextView tvProductPrice;
    private TextView tvAddToCart;
    private ProgressBar pbAddingProduct;
    private LinearLayout layoutProduct;

    private CustomViewPager viewPager;
    private SlidingTabLayout mSlidingTabLayout;

    private PreferencesHelper preferences;

    private Menu mOptionsMenu;
    private ProgressDialog mDialog;
    private ActionBar mActionBar;

    private AttributeSelectionPagerAdapter pagerAdapter;

    /**
     * Parsed from the "delivery_info" extra and handed unchanged to every
     * Attribute.generateAttribute call. It stays null when the extra is missing or is not valid
     * JSON.
     */
    private JSONObject deliveryInfo;
    /**
     * Taken from the "upc" extra and passed unchanged to every generateAttribute call.
     */
    private String selectedUPC;
    /**
     * Price text shown while the outlet page is current. When it is null, the regular price stays
     * on screen.
     */
    private String priceOutlet;

    /**
     * Set only when all three extras is_from_gifts, use_points and points are present. In this
     * flow the caller gets a result, the cart and chat menu items are hidden, and "?g=true" is
     * added to the availability request.
     */
    private boolean fromGifts;
    /**
     * Sent as is_gift in every payload. In show it also makes the points text replace the price
     * text.
     */
    private boolean usePoints;
    private String points;
    /**
     * Written by the payload builders just before the POST and read later by the analytics calls
     * in buyProductSuccessListener.
     */
    private int quantity;

    // 0 -> Normal
    // 1 -> Outlet
    // 2 -> Att-Campaign
    // 3 -> Gift
    // 4 -> Pack
    private int pagesType = AttributeSelectionPagerAdapter.TYPE_NORMAL;

    /**
     * Ids (the "aid" values) of parent options that carry a gifts array. It is created only in
     * parseGiftAttributes, so it is null in other modes and is read only when pagesType is
     * TYPE_GIFT. Values are always true; only the presence of a key matters.
     */
    private HashMap<String, Boolean> attrWithGifts;

    /**
     * Marks every option of the given attribute as unselected. An attribute with no options is
     * left unchanged.
     */
    public void clearSelections(Attribute parentAttribute) {
        for (int i = 0; i < parentAttribute.getOptions().size(); i++) {
            parentAttribute.getOptions().get(i).setSelected(false);
        }
    }

    /**
     * Only reacts in gift mode to type 0, the parent product's attribute. Picking a parent option
     * listed in attrWithGifts calls setViewPager again if paging is off. Picking one without gifts
     * calls disableTabs if paging is on. Switching between two gift-bearing options therefore
     * changes nothing.
     */
    @Override
    public void onAttributeSelected(AttributeOption option, String attrType) {
        // attrType arrives as a string. A value that is not a number throws NumberFormatException
        // here.
        int type = Integer.parseInt(attrType);
        if( type == 0) {
            if (pagesType == AttributeSelectionPagerAdapter.TYPE_GIFT) {
                //choosing an attribute of the Parent Product
                if( attrWithGifts.containsKey(option.getId())) {
                    if ( viewPager.isPagingEnabled() == false) {
                        mSlidingTabLayout.setViewPager(viewPager);
                    }
                } else {
                    if(viewPager.isPagingEnabled()) {
                        mSlidingTabLayout.disableTabs(viewPager);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only the gift flow sets RESULT_CANCELED explicitly, so the calling screen can tell a
        // back press apart from a successful add, which sets RESULT_OK.
        if (fromGifts) {
            setResult(Activity.RESULT_CANCELED, new Intent());
        }
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attribute_selection);

        // toolbar is a field of the base activity. The app bar id is resolved through
        // com.symerix.app.R, not this module's R.
        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getString(R.string.product_attribute_subtitle));

        preferences = new PreferencesHelper(this);

        layoutProduct = (LinearLayout) findViewById(R.id.layout_att_selection_product);
        imgProduct = (NetworkImageView) findViewById(R.id.img_att_selection_simple_product_image);
        tvProductName = (TextView) findViewById(R.id.tv_att_selection_simple_product_name);
        tvProductName.setTypeface(FontCache.get("opensans_regular.ttf", this), Typeface.NORMAL);
        tvProductPrice = (TextView) findViewById(R.id.tv_att_selection_simple_product_price);
        tvProductPrice.setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);
        tvAddToCart = (TextView) findViewById(R.id.tv_att_selection_add_to_cart);
        tvAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyProduct();
            }
        });
        pbAddingProduct = (ProgressBar) findViewById(R.id.pb_att_selection_adding_to_cart);

        // Without the extras or the "product" key, finish is called here and again at the null
        // check below. loadAttributes is then never reached.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("product")) {
            product = (SimpleProduct) extras.getSerializable("product");
            selectedUPC = extras.getString("upc");

            // Campaign mode comes from the intent, but parseAttributes can overwrite it. For
            // example, isAttCampaign true plus a response with has_gifts true ends as TYPE_GIFT.
            if (extras.containsKey("isAttCampaign") && extras.getBoolean("isAttCampaign")) {
                pagesType = AttributeSelectionPagerAdapter.TYPE_ATT_CAMPAIGN;
                if (extras.containsKey("AttCampaignName")) {
                    cmpName = extras.getString("AttCampaignName");
                }
            }

            if (extras.containsKey("CampaignCode")) {
                cmpCode = extras.getString("CampaignCode");
            }

            if (extras.containsKey("price_outlet")) {
                priceOutlet = extras.getString("price_outlet");
            }

            // Invalid JSON is not fatal: deliveryInfo just stays null.
            if (extras.containsKey("delivery_info")) {
                try {
                    deliveryInfo = new JSONObject(extras.getString("delivery_info"));
                } catch (JSONException e) {
                    deliveryInfo = null;
                }
            }

            // If any of the three keys is missing, fromGifts, usePoints and points keep false,
            // false and null, even when the other keys were sent.
            if (extras.containsKey("is_from_gifts") && extras.containsKey("use_points") && extras.containsKey("points")) {
                fromGifts = extras.getBoolean("is_from_gifts");
                usePoints = extras.getBoolean("use_points");
                points = extras.getString("points");
            }
        }
        else {
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        }

        if (product == null) {
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        } else {
            loadAttributes();
        }
    }

    /**
     * cmpCode comes from "CampaignCode" and is used only in analytics events. cmpName comes from
     * "AttCampaignName" and is given to the adapter only in campaign mode.
     */
    private String cmpCode;
    private String cmpName;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the cancelable loading dialog and queues a GET on the shared Volley queue. The
     * listeners below dismiss the dialog and then either parse the response or close the screen.
     */
    private void loadAttributes() {
        showLoadingDialog(getString(R.string.loading));

        // For example, a product id 42 gives API_URL + "wsproduct/product-availability/42", and
        // the gift flow appends "?g=true".
        String url = ApiConfig.API_URL + "wsproduct/product-availability/" + product.getId();
        if (fromGifts) {
            url = url + "?g=true";
        }
        HashMap<String, String> params = new HashMap<>();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(this,
                Request.Method.GET,
                url,
                params,
                null,
                loadAttributesSuccessListener,
                loadAttributesErrorListener);

        VolleySingleton.getInstance(this).getRequestQueue().add(jsObjRequest);
    }

    /**
     * A result object with error true leaves the screen open with nothing loaded. A missing result
     * object, or any exception thrown while parsing (for example no "availability" array), closes
     * the screen.
     */
    private final Response.Listener<JSONObject> loadAttributesSuccessListener =
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (mDialog != null && mDialog.isShowing())
                        mDialog.dismiss();

                    try {
                        JSONObject jsObjResult = response.optJSONObject("result");
                        if (!jsObjResult.optBoolean("error")) {
                            JSONObject jsObjResponse = response.optJSONObject("response");
                            parseAttributes(jsObjResponse);
                        }
                    } catch (Exception ex) {
                        finish();
                        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                    }
                }
            };

    /**
     * Any network or HTTP error closes the screen without showing a message.
     */
    private final Response.ErrorListener loadAttributesErrorListener =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mDialog != null && mDialog.isShowing())
                        mDialog.dismiss();

                    finish();
                    overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                }
            };

    /**
     * Chooses pagesType in the priority order pack, gifts, outlet. When none applies, the value
     * from onCreate (normal or campaign) is kept. It then resets both lists, resolves the label
     * for the null option and calls the matching parse method. That method's return value is the
     * page to open first.
     */
    private void parseAttributes(JSONObject jsObjResponse) throws JSONException {
        if( jsObjResponse.optBoolean("is_pack") ) {
            pagesType = AttributeSelectionPagerAdapter.TYPE_PACK;
        } else {
            if (jsObjResponse.optBoolean("has_gifts")) {
                pagesType = AttributeSelectionPagerAdapter.TYPE_GIFT;
            } else {
                JSONArray jsArrayOutlet = jsObjResponse.optJSONArray("outlet");
                if (jsArrayOutlet != null && jsArrayOutlet.length() > 0) {
                    pagesType = AttributeSelectionPagerAdapter.TYPE_OUTLET;
                }
            }
        }

        products = new ArrayList<>();
        attributes = new ArrayList<>();
        JSONArray jsArrayAvailability = jsObjResponse.getJSONArray("availability");

        // Only a value of exactly "null" is replaced by the localized fallback name, because
        // matches needs a whole-string match. Any other text is used as it is.
        String nullOptionName = jsObjResponse.optString("att_opt_name");
        if( nullOptionName == null || nullOptionName.matches("null") ) {
            nullOptionName = getString(R.string.product_attribute_null_option_name);
        }

        int selectedPage = 0;
        switch (pagesType) {
            case AttributeSelectionPagerAdapter.TYPE_NORMAL: selectedPage = parseNormalAttributes(jsArrayAvailability, nullOptionName); break;
            case AttributeSelectionPagerAdapter.TYPE_OUTLET: selectedPage = parseOutletAttributes(jsArrayAvailability, nullOptionName); break;
            case AttributeSelectionPagerAdapter.TYPE_ATT_CAMPAIGN: selectedPage = parseAttCampaignAttributes(jsArrayAvailability, nullOptionName); break;
            case AttributeSelectionPagerAdapter.TYPE_GIFT: selectedPage = parseGiftAttributes(jsArrayAvailability, nullOptionName); break;
            case AttributeSelectionPagerAdapter.TYPE_PACK: selectedPage = parsePackAttributes(jsArrayAvailability,
                    jsObjResponse.getJSONArray("pack_items"), nullOptionName);
                break;
        }

        show(selectedPage);
    }

    /**
     * Builds one page from the first availability entry and ignores any further entries. The
     * header shows the product's current price.
     */
    private int parseNormalAttributes(JSONArray jsArrayAvailability, String nullOptionName) throws JSONException {
        Attribute attribute = Attribute.generateAttribute(jsArrayAvailability.getJSONObject(0), nullOptionName, deliveryInfo, selectedUPC);
        attributes.add(attribute);
        products.add(product);
        tvProductPrice.setText(product.getPrice());

        return 0;
    }

    /**
     * Page 0 is the parent product and the gift pages follow. Each gift adds one product and one
     * attribute together, so indexes line up for generateProductGiftsPayload.
     */
    private int parseGiftAttributes(JSONArray jsArrayAvailability, String nullOptionName) throws JSONException {
        JSONArray jsObjGifts;

        attrWithGifts = new HashMap<>();

        products.add(product);

        Attribute parentAttribute = Attribute.generateAttribute(jsArrayAvailability.optJSONObject(0), nullOptionName, deliveryInfo, selectedUPC);
        attributes.add(parentAttribute);

        // The same first availability entry supplies both the parent attribute and its
        // attribute_list. Each item in that list carries an "aid" and, optionally, a "gifts"
        // array.
        JSONObject jsObjAttributeGifts = jsArrayAvailability.optJSONObject(0);
        // These early returns leave the screen with only the parent page and an empty
        // attrWithGifts.
        if (jsObjAttributeGifts == null) return 0;
        JSONArray jsArrayGifts = jsObjAttributeGifts.optJSONArray("attribute_list");
        if (jsArrayGifts == null) return 0;

        for (int i = 0; i < jsArrayGifts.length(); i++) {
            JSONObject jsObj = jsArrayGifts.optJSONObject(i);
            if (jsObj != null) {
                jsObjGifts = jsArrayGifts.optJSONObject(i).optJSONArray("gifts");

                if (jsObjGifts != null) {
                    attrWithGifts.put(
                            jsArrayGifts.optJSONObject(i).optString("aid"),
                            true
                    );
                    // Gift pages come from a single gifts array. parseGifts runs only while
                    // products holds just the parent, so once it adds a gift product, later arrays
                    // only record their option ids. If the first gifts array is empty, the next
                    // one is tried.
                    if (products.size() == 1) {
                        parseGifts(jsObjGifts, nullOptionName);
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Adds one page per gift: a product built from the gift object and an attribute from the first
     * entry of that gift's own availability array. A gift without an availability array throws
     * here, and the load listener then closes the screen.
     */
    private void parseGifts(JSONArray jsArrayGifts, String nullOptionName) {

        for (int i = 0; i < jsArrayGifts.length(); i++) {
            JSONObject jsObjGift = jsArrayGifts.optJSONObject(i);
            SimpleProduct fakeProduct = SimpleProduct.generateSimpleProduct(jsObjGift);
            products.add(fakeProduct);

            JSONArray jsArrayAvailability = jsObjGift.optJSONArray("availability");
            Attribute giftAttribute = Attribute.generateAttribute(jsArrayAvailability.optJSONObject(0), nullOptionName, deliveryInfo, selectedUPC);
            attributes.add(giftAttribute);
        }
    }

    /**
     * Splits the options of the first availability entry into two pages. Page 0 holds the options
     * without a campaign; page 1 holds new AttributeOption objects built from those with one. For
     * example, A (no campaign) and B (campaign, selected) give pages [A] and [B], and the method
     * returns 1.
     */
    private int parseAttCampaignAttributes(JSONArray jsArrayAvailability, String nullOptionName) throws JSONException {
        int selectedPage = 0;
        Attribute attribute = Attribute.generateAttribute(jsArrayAvailability.getJSONObject(0), nullOptionName, deliveryInfo, selectedUPC);
        Attribute attrNormalOptions = new Attribute(
                attribute.getProductId(),
                attribute.getAttributeName()
        );
        Attribute attrCampaignOptions = new Attribute(
                attribute.getProductId(),
                attribute.getAttributeName()
        );
        for (int j = 0; j < attribute.getOptions().size(); j++) {
            if (attribute.getOptions().get(j).isHasCampaign()) {
                AttributeOption attOpt = new AttributeOption(
                        attribute.getOptions().get(j)
                );
                attrCampaignOptions.getOptions().add(attOpt);
                if (attOpt.isSelected())
                    selectedPage = 1;
            } else {
                attrNormalOptions.getOptions().add(
                        attribute.getOptions().get(j)
                );
            }
        }
        attributes.add(attrNormalOptions);
        attributes.add(attrCampaignOptions);

        products.add(product);

        // Page 0 shows the old price when it is non-empty and otherwise leaves the text as it is.
        // Page 1 shows the current price, which matches the page listener in show.
        if (selectedPage == 0) {
            if (product.getPriceOld() != null && !product.getPriceOld().matches("")) {
                tvProductPrice.setText(product.getPriceOld());
            }
        } else {
            tvProductPrice.setText(product.getPrice());
        }

        return selectedPage;
    }

    /**
     * Page 0 keeps every option, outlet ones included. Page 1 holds new AttributeOption objects
     * for outlet options only, forced available and with batch and expiry taken from their outlet
     * values. A selected outlet option makes page 1 open first.
     */
    private int parseOutletAttributes(JSONArray jsArrayAvailability, String nullOptionName) throws JSONException {
        int selectedPage = 0;
            Attribute attribute = Attribute.generateAttribute(jsArrayAvailability.getJSONObject(0), nullOptionName, deliveryInfo, selectedUPC);
            Attribute attrNormalOptions = new Attribute(
                    attribute.getProductId(),
                    attribute.getAttributeName()
            );
            Attribute attrOutletOptions = new Attribute(
                    attribute.getProductId(),
                    attribute.getAttributeName()
            );
            for (int j = 0; j < attribute.getOptions().size(); j++) {
                if (attribute.getOptions().get(j).isOutlet()) {
                    AttributeOption attOpt = new AttributeOption(
                            attribute.getOptions().get(j)
                    );
                    attOpt.setAvailable(true);
                    attOpt.setBatch(attOpt.getBatchOutlet());
                    attOpt.setExpiry( attOpt.getExpiryOutlet() );
                    attrOutletOptions.getOptions().add(attOpt);
                    if (attOpt.isSelected()) {
                        selectedPage = 1;
                    }
                }
                attrNormalOptions.getOptions().add(
                        attribute.getOptions().get(j)
                );
            }
            attributes.add(attrNormalOptions);
            attributes.add(attrOutletOptions);

            products.add(product);

        // The outlet price is shown only when page 1 opens first and an outlet price was passed
        // in. Otherwise the regular price is shown.
        if (selectedPage == 1 && priceOutlet != null) {
            tvProductPrice.setText(priceOutlet);
        } else {
            tvProductPrice.setText(product.getPrice());
        }

        return selectedPage;
    }

    /**
     * Pack items become products in pack_items order, and each availability entry becomes an
     * attribute in its own order. generateProductPackPayload pairs the two by position. The first
     * page shown is always 0.
     */
    private int parsePackAttributes(JSONArray jsArrayAvailability, JSONArray jsArrayItems, String nullOptionName) throws JSONException {
        JSONObject jsonObject;
        for( int i = 0; i < jsArrayItems.length(); i++) {
            jsonObject = jsArrayItems.optJSONObject(i);
            products.add(SimpleProduct.generateSimpleProduct(jsonObject));
        }
        for (int i = 0; i < jsArrayAvailability.length(); i++) {
            Attribute attribute = Attribute.generateAttribute(jsArrayAvailability.getJSONObject(i), nullOptionName, deliveryInfo, selectedUPC);
            attributes.add(attribute);
        }
        return 0;
    }

    /**
     * Builds the UI once the data is parsed. viewPager and mSlidingTabLayout are assigned only
     * here, so onAttributeSelected and the add-to-cart path depend on show having run. Gift and
     * pack modes hide the header block; the other modes fill it with image, name and presentation.
     */
    private void show(int selectedPage) throws JSONException {
        if (pagesType == AttributeSelectionPagerAdapter.TYPE_GIFT || pagesType == AttributeSelectionPagerAdapter.TYPE_PACK) {
            layoutProduct.setVisibility(View.GONE);
        } else {
            layoutProduct.setVisibility(View.VISIBLE);
            imgProduct.setImageUrl(product.getImage(), VolleySingleton.getInstance(this).getImageLoader());
            imgProduct.setDefaultImageResId(R.drawable.loading_img);
            imgProduct.setErrorImageResId(R.drawable.loading_img_error);
            tvProductName.setText(Capitalize.capitalize(product.getName()) + " " + product.getPresentation());
            // In the points flow, the points text replaces any price that the parse methods set.
            if (usePoints) {
                tvProductPrice.setText(points);
            }
        }

        // The adapter receives both lists and the mode. The campaign name is passed only in
        // campaign mode.
        pagerAdapter = new AttributeSelectionPagerAdapter(
                getSupportFragmentManager(),
                this
        );
        pagerAdapter.setAttributes(attributes);
        pagerAdapter.setProducts(products);
        pagerAdapter.setType(pagesType);
        if( pagesType == AttributeSelectionPagerAdapter.TYPE_ATT_CAMPAIGN ) {
            pagerAdapter.setCmpName(cmpName);
        }
        viewPager = (CustomViewPager) findViewById(R.id.att_selection_viewpager);
        viewPager.setAdapter(pagerAdapter);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.att_selection_sliding_tabs);

        // Normal mode has a single page, so the tab strip and its separator are hidden. Gift and
        // pack keep the tabs but hide the separator.
        if(pagesType == AttributeSelectionPagerAdapter.TYPE_NORMAL ) {
            mSlidingTabLayout.setVisibility(View.GONE);
            findViewById(R.id.att_selection_tab_separator).setVisibility(View.GONE);
        }

        if(pagesType == AttributeSelectionPagerAdapter.TYPE_PACK || pagesType == AttributeSelectionPagerAdapter.TYPE_GIFT) {
            findViewById(R.id.att_selection_tab_separator).setVisibility(View.GONE);
        }

        mSlidingTabLayout.setDistributeEvenly(true);
        //Color for the Font
        mSlidingTabLayout.setSelectedTextColor(
          getResources().getColor(R.color.Pink1)
        );
        //Color for the tabs
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.Pink6);
            }
        });
        // The tabs are bound to the pager first, then the page chosen by the parse method (0 or 1)
        // becomes current.
        mSlidingTabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(selectedPage);
        // These listeners keep the price text in step with the page. For outlet, page 1 shows
        // priceOutlet and leaves the text unchanged when it is null. For campaign, page 0 shows
        // the old price only when it is non-empty.
        if (pagesType == AttributeSelectionPagerAdapter.TYPE_OUTLET) {
            mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float v, int i2) {}

                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        tvProductPrice.setText(product.getPrice());
                    } else {
                        if (priceOutlet != null) {
                            tvProductPrice.setText(priceOutlet);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {}
            });
        }
        if( pagesType == AttributeSelectionPagerAdapter.TYPE_ATT_CAMPAIGN ) {
            mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float v, int i2) {

                }

                @Override
                public void onPageSelected(int position) {
                    if( position == 0 ) {
                        if (product.getPriceOld() != null && !product.getPriceOld().matches("")) {
                            tvProductPrice.setText(product.getPriceOld());
                        }
                    } else {
                        tvProductPrice.setText(product.getPrice());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
        // Applies the rule from onAttributeSelected at start-up: when a preselected parent option
        // has no gifts, the gift tabs are disabled from the start.
        if (pagesType == AttributeSelectionPagerAdapter.TYPE_GIFT) {

            for( int i = 0; i < attributes.get(0).getOptions().size(); i++ ) {
                if (attrWithGifts.containsKey( attributes.get(0).getOptions().get(i).getId() ) == false) {
                    if( attributes.get(0).getOptions().get(i).isSelected() ) {
                        mSlidingTabLayout.disableTabs(viewPager);
                    }
                }
            }
        }



    }

    /**
     * Each call replaces mDialog with a new dialog. Cancelling it, for example with back, finishes
     * the screen.
     */
    void showLoadingDialog(String text) {
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(text);
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                    }
                }
        );
        mDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Stored so the success listener can refresh the cart menu later through
        // configureCartMenu.
        mOptionsMenu = menu;

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // In the gift flow the cart and chat actions are hidden. findItem looks both items up by
        // id in the menu prepared by the base class.
        if( fromGifts ) {
            menu.findItem(R.id.action_cart).setVisible(false);
            menu.findItem(R.id.action_chat).setVisible(false);
        }

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Up navigation does the same as onBackPressed: a cancel result in the gift flow,
                // then finish with the reverse fade.
                if(fromGifts) {
                    setResult(Activity.RESULT_CANCELED, (new Intent()));
                }

                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showError(String s) {
        Toast.makeText(AttributeSelectionActivity.this, s, Toast.LENGTH_LONG).show();
    }

    /**
     * Hides the button and shows the spinner while the request runs. If no payload can be built,
     * for example when nothing is selected, both are restored and nothing is sent. The payload
     * builders also set quantity, which the analytics events use.
     */
    private void buyProduct() {
        pbAddingProduct.setVisibility(View.VISIBLE);
        tvAddToCart.setVisibility(View.GONE);

        JSONObject jsObjProduct = generateProductPayload();
        if (jsObjProduct == null) {
            //something went wrong
            pbAddingProduct.setVisibility(View.GONE);
            tvAddToCart.setVisibility(View.VISIBLE);
            return;
        }

        // A POST with the payload as its body and null params, the reverse of the GET in
        // loadAttributes.
        String url = ApiConfig.API_URL + "wscart/cart";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(this,
                Request.Method.POST,
                url,
                null,
                jsObjProduct,
                buyProductSuccessListener,
                buyProductErrorListener);

        VolleySingleton.getInstance(this).getRequestQueue().add(jsObjRequest);
    }

    /**
     * Restores the button first in every case. A result with error true shows the server's
     * description. Any exception, such as a missing result object, shows the generic error
     * instead.
     */
    private final Response.Listener<JSONObject> buyProductSuccessListener =
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    pbAddingProduct.setVisibility(View.GONE);
                    tvAddToCart.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsObjResult = response.optJSONObject("result");
                        if (jsObjResult.optBoolean("error")) {
                            String description = response.optJSONObject("result").optString("description");
                            showError(description);
                        } else {
                            //Firebase && FacebookEvent
                            try {
                                // Analytics receive the chosen attribute id. Single-selection
                                // modes take it from the current page; gift and pack modes take it
                                // from page 0. The two flags mark gift and pack. Failures here are
                                // swallowed, so they cannot stop the cart update below.
                                switch( pagesType ) {
                                    case AttributeSelectionPagerAdapter.TYPE_NORMAL:
                                    case AttributeSelectionPagerAdapter.TYPE_OUTLET:
                                    case AttributeSelectionPagerAdapter.TYPE_ATT_CAMPAIGN: {
                                        FacebookAnalyticsSingleton.getInstance(
                                                AttributeSelectionActivity.this).eventAddToCart(
                                                product,
                                                attributes.get(viewPager.getCurrentItem()).getSelection().getId(),
                                                quantity,
                                                cmpCode,
                                                false,
                                                false,
                                                fromGifts
                                        );

                                        FirebaseAnalyticsSymerix.addToCartEvent(
                                                AttributeSelectionActivity.this,
                                                product,
                                                attributes.get(viewPager.getCurrentItem()).getSelection().getId(),
                                                quantity,
                                                cmpCode,
                                                false,
                                                false,
                                                fromGifts
                                        );
                                        break;
                                    }
                                    case AttributeSelectionPagerAdapter.TYPE_GIFT: {
                                        FacebookAnalyticsSingleton.getInstance(
                                                AttributeSelectionActivity.this).eventAddToCart(
                                                product,
                                                attributes.get(0).getSelection().getId(),
                                                quantity,
                                                cmpCode,
                                                true,
                                                false,
                                                fromGifts
                                        );

                                        FirebaseAnalyticsSymerix.addToCartEvent(
                                                AttributeSelectionActivity.this,
                                                product,
                                                attributes.get(0).getSelection().getId(),
                                                quantity,
                                                cmpCode,
                                                true,
                                                false,
                                                fromGifts
                                        );
                                        break;
                                    }
                                    case AttributeSelectionPagerAdapter.TYPE_PACK: {
                                        FacebookAnalyticsSingleton.getInstance(
                                                AttributeSelectionActivity.this).eventAddToCart(
                                                product,
                                                attributes.get(0).getSelection().getId(),
                                                quantity,
                                                cmpCode,
                                                false,
                                                true,
                                                fromGifts
                                        );

                                        FirebaseAnalyticsSymerix.addToCartEvent(
                                                AttributeSelectionActivity.this,
                                                product,
                                                attributes.get(0).getSelection().getId(),
                                                quantity,
                                                cmpCode,
                                                false,
                                                true,
                                                fromGifts
                                        );
                                        break;
                                    }
                                }
                            } catch ( Exception e ) {}

                            // The integer under "response" goes back to the caller as "quantity"
                            // with RESULT_OK in the gift flow. Otherwise it is saved as the cart
                            // item count, the cart menu is refreshed and a short confirmation is
                            // shown.
                            if( fromGifts ) {
                                Intent intent = new Intent();
                                intent.putExtra( "quantity", response.optInt( "response" ));
                                setResult( RESULT_OK, intent );
                                finish();
                                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                            } else {
                                int numItems = response.optInt("response");
                                preferences.saveCartNumItems(numItems);
                                configureCartMenu(mOptionsMenu, true);

                                Toast.makeText(AttributeSelectionActivity.this, getString(R.string.product_added), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception ex) {
                        showError(getString(R.string.comm_generic_error));
                    }
                }
            };

    /**
     * On a network or HTTP failure, restores the button and shows the generic error. The request
     * is not retried.
     */
    private final Response.ErrorListener buyProductErrorListener =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    pbAddingProduct.setVisibility(View.GONE);
                    tvAddToCart.setVisibility(View.VISIBLE);
                    showError(getString(R.string.comm_generic_error));
                }
            };

    /**
     * Gift and pack modes have their own builders. Normal, outlet and campaign all send the single
     * option selected on the current page. A null return means nothing should be sent.
     */
    private JSONObject generateProductPayload() {
        JSONObject jsObjProduct;
        switch( pagesType ) {
            case AttributeSelectionPagerAdapter.TYPE_GIFT: jsObjProduct = generateProductGiftsPayload(); break;
            case AttributeSelectionPagerAdapter.TYPE_PACK: jsObjProduct = generateProductPackPayload(); break;
            default: jsObjProduct = generateProductSingleSelectionPayload();
        }
        return jsObjProduct;
    }

    /**
     * Reads the selection on the current page, so an outlet page 1 sends the outlet option with
     * its own is_outlet flag. For example, option id 7 with quantity 2 gives attribute_id 7 and
     * units 2. With no selection it shows a toast and returns null.
     */
    private JSONObject generateProductSingleSelectionPayload() {
        JSONObject jsObjProduct = new JSONObject();

        int currentSelection = viewPager.getCurrentItem();

        AttributeOption option = attributes.get(currentSelection).getSelection();
        if (option != null) {
            quantity = option.getQuantity();
            try {
                jsObjProduct.put("product_id", product.getId());
                jsObjProduct.put("attribute_id", option.getId());
                jsObjProduct.put("attribute_desc", option.getName());
                jsObjProduct.put("units", quantity);
                jsObjProduct.put("is_outlet", option.isOutlet());
                jsObjProduct.put("is_gift", usePoints);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsObjProduct;
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.product_attribute_must_select),
                    Toast.LENGTH_SHORT
            ).show();
            return null;
        }
    }

    /**
     * Needs a parent selection; without one it shows a toast and returns null. The parent and
     * every gift use the parent option's quantity, so 3 units gives each gift units 3.
     */
    private JSONObject generateProductGiftsPayload() {
        JSONObject jsObjProduct = new JSONObject();

        AttributeOption parentOption = attributes.get(0).getSelection();

        if (parentOption == null) {
            Toast.makeText(
                    this,
                    getString(R.string.product_buy_selection_miss),
                    Toast.LENGTH_SHORT
            ).show();
            return null;
        }
        quantity = parentOption.getQuantity();
        try {
            jsObjProduct.put("product_id", products.get(0).getId());
            jsObjProduct.put("attribute_id", parentOption.getId());
            jsObjProduct.put("attribute_desc", parentOption.getName());
            jsObjProduct.put("units", quantity);
            jsObjProduct.put("is_outlet", false );
            jsObjProduct.put("is_gift", usePoints);

            // The gifts array is added only when the chosen parent option is in attrWithGifts.
            if( attrWithGifts.containsKey(parentOption.getId()) ) {

                JSONArray jsArrayGifts = new JSONArray( );
                // For each gift page i (with products.get(i) as its product), the first available
                // choice is sent: the current selection, then the default selection, then the
                // first available option in list order. A page with none of these is left out, so
                // the array can be shorter than the number of gift pages.
                for( int i = 1; i < attributes.size(); i++ ) {
                    AttributeOption option = attributes.get(i).getSelection();
                    if( option != null && option.isAvailable() ) {
                        JSONObject jsObjGift = new JSONObject();
                        jsObjGift.put("product_id", products.get(i).getId());
                        jsObjGift.put("attribute_id", option.getId());
                        jsObjGift.put("units", quantity);
                        jsArrayGifts.put( jsObjGift );
                    } else {
                        option = attributes.get(i).getDefaultSelection();
                        if( option != null && option.isAvailable() ) {
                            JSONObject jsObjGift = new JSONObject();
                            jsObjGift.put("product_id", products.get(i).getId());
                            jsObjGift.put("attribute_id", option.getId());
                            jsObjGift.put("units", quantity);
                            jsArrayGifts.put( jsObjGift );
                        } else {
                            for( int j = 0; j < attributes.get(i).getOptions().size(); j++ ) {
                                if( attributes.get(i).getOptions().get(j).isAvailable() ) {
                                    JSONObject jsObjGift = new JSONObject();
                                    jsObjGift.put("product_id", products.get(i).getId());
                                    jsObjGift.put("attribute_id", attributes.get(i).getOptions().get(j).getId());
                                    jsObjGift.put("units", quantity);
                                    jsArrayGifts.put(jsObjGift);
                                    break;
                                }
                            }
                        }
                    }
                }

                jsObjProduct.put("gifts", jsArrayGifts);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObjProduct;
    }

    /**
     * Always sends one pack with units 1 and sets quantity to 1 for analytics. Each page i adds
     * products.get(i) with its selection or, failing that, its default selection; a page with
     * neither is left out. Unlike the gift builder, availability is not checked here.
     */
    private JSONObject generateProductPackPayload() {
        JSONObject jsObjProduct = new JSONObject();

        quantity = 1;
        try {
            jsObjProduct.put("product_id", product.getId());
            jsObjProduct.put("units", 1);

            jsObjProduct.put("is_outlet", false);
            jsObjProduct.put("is_gift", usePoints);
            jsObjProduct.put("is_pack", true);

            JSONArray jsArrayPackNestedItems = new JSONArray( );
            for( int i = 0; i < attributes.size(); i++ ) {
                AttributeOption option = attributes.get(i).getSelection();
                if( option != null ) {
                    JSONObject jsObjGift = new JSONObject();
                    jsObjGift.put("product_id", products.get(i).getId());
                    jsObjGift.put("attribute_id", option.getId());
                    jsObjGift.put("attribute_desc", option.getName());
                    jsArrayPackNestedItems.put( jsObjGift );
                } else {
                    option = attributes.get(i).getDefaultSelection();
                    if( option != null ) {
                        JSONObject jsObjGift = new JSONObject();
                        jsObjGift.put("product_id", products.get(i).getId());
                        jsObjGift.put("attribute_id", option.getId());
                        jsObjGift.put("attribute_desc", option.getName());
                        jsArrayPackNestedItems.put( jsObjGift );
                    }
                }
            }

            jsObjProduct.put("pack", jsArrayPackNestedItems);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObjProduct;
    }

}
