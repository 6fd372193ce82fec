/*
 * Records app user actions as named events through the Facebook App Events logger. Domain objects
 * such as products, addresses, categories and cart contents are turned into string parameter
 * bundles. One shared instance, created lazily from the first Context passed in, holds the logger
 * and a preferences helper whose geozone id prefixes every catalog content id. Each public method
 * builds a fresh Bundle, fills it through the private parse overloads, and logs one event;
 * commerce events also pass a float value parsed from a euro-formatted price. Purchase tracking
 * reads the checkout cart singleton directly instead of taking arguments.
 */
package com.symerix.utils.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.symerix.account.addresses.Address;
import com.symerix.cart.CartProduct;
import com.symerix.cart.CartTotal;
import com.symerix.cart.checkout.CheckoutCartSingleton;
import com.symerix.catalog.Category;
import com.symerix.catalog.Ingredient;
import com.symerix.catalog.Manufacturer;
import com.symerix.catalog.products.SimpleProduct;
import com.symerix.catalog.products.product.Product;
import com.symerix.catalog.products.product.ProductAlert;
import com.symerix.company.shops.Shop;
import com.symerix.geozones.Geozone;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.sections.Section;

import java.util.ArrayList;

public class FacebookAnalyticsSingleton {

    /**
     * The single shared instance; it stays null until the first getInstance call and is then
     * returned by every later call.
     */
    private static FacebookAnalyticsSingleton mInstance;
    /**
     * Logger bound to the Context given at construction; every event method sends through it.
     */
    AppEventsLogger appEventsLogger = null;
    /**
     * Supplies the geozone id used as the prefix of content ids, so the same product id in
     * different geozones yields different content ids.
     */
    private PreferencesHelper preferences;

    /**
     * Private, so instances are only obtained through getInstance.
     */
    private FacebookAnalyticsSingleton(Context context) {
        appEventsLogger = AppEventsLogger.newLogger(context);
        preferences = new PreferencesHelper(context);
    }

    /**
     * Builds the instance on the first call only; the Context passed to later calls is ignored, so
     * the logger and preferences keep whichever Context came first.
     */
    public static FacebookAnalyticsSingleton getInstance(Context context) {
        if(mInstance == null)
        {
            mInstance = new FacebookAnalyticsSingleton(context);
        }
        return mInstance;
    }

    /**
     * The add and remove favourite events both carry only the product id, under the same key.
     */
    public void eventAddFavourite(Product product) {
        Bundle params = new Bundle();
        params.putString("Product Id", parse(product.getId()));
        appEventsLogger.logEvent("Add Favourite", params);
    }

    /**
     * Logs the standard added-to-cart event for a full product, reading id, name, price and
     * manufacturer from its simple product; attribute_id is sent empty because this overload has
     * no attribute to report.
     */
    public void eventAddToCart(Product product, int quantity, boolean isGift) {
        Bundle params = new Bundle();
        params.putString("attribute_id", "");
        params.putString("product_id", parse(product.getSimpleProduct().getId()));
        params.putString("product_name", parse(product.getSimpleProduct().getName()));
        params.putString("unit_price", parse(product.getSimpleProduct().getPrice()));
        params.putString("campaign_code", parse(product.getCampaignCode()));
        params.putString("has_gifts", parse(product.isHasGifts()));
        params.putString("is_gift", parse(isGift));
        params.putString("is_pack", parse(product.isPack()));
        params.putString("quantity", parse(quantity));
        params.putString("product_manufacturer", parse(product.getSimpleProduct().getManufacturerName()));
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        // Content id has the form geozoneId:productId, e.g. geozone 3 and product 120 give
        // "3:120", the same shape used by the viewed-content and purchase events.
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, preferences.getGeozoneId() + ":" + parse(product.getSimpleProduct().getId()));

        // Value is quantity times unit price with the euro sign and surrounding spaces stripped:
        // quantity 3 and price "12.50 €" give 3 × 12.5 = 37.5. A price that is not a plain decimal
        // after stripping, such as one using a comma separator, makes parseFloat throw
        // NumberFormatException to the caller, and nothing is logged.
        float quant = (quantity*Float.parseFloat(product.getSimpleProduct().getPrice().replace("€","").trim()));
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,quant, params);
    }

    /**
     * Same event as the Product overload, but with attribute, campaign code and flags passed
     * explicitly, for callers that hold only a SimpleProduct.
     */
    public void eventAddToCart(SimpleProduct product, String attributeId, int quantity, String campaignCode, boolean hasGifts, boolean isPack, boolean isGift) {
        Bundle params = new Bundle();
        params.putString("attribute_id", attributeId);
        params.putString("product_id", parse(product.getId()));
        params.putString("product_name", parse(product.getName()));
        params.putString("unit_price", parse(product.getPrice()));
        params.putString("campaign_code", parse(campaignCode));
        params.putString("has_gifts", parse(hasGifts));
        params.putString("is_gift", parse(isGift));
        params.putString("is_pack", parse(isPack));
        params.putString("quantity", parse(quantity));
        params.putString("product_manufacturer", parse(product.getManufacturerName()));
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, preferences.getGeozoneId() + ":" + parse(product.getId()));

        float quant = (quantity*Float.parseFloat(product.getPrice().replace("€","").trim()));
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,quant, params);
    }

    /**
     * Logs one unit of a cart line: quantity is fixed at "1" and the event value is the unit price
     * alone, e.g. "8.99€" gives 8.99.
     */
    public void eventAddToCart(CartProduct product) {
        Bundle params = new Bundle();
        params.putString("product_name", parse(product.getName()));
        params.putString("unit_price", product.getPrice().replaceAll("€",""));
        params.putString("quantity", "1");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, preferences.getGeozoneId() + ":" + parse(product.getProductId()));
        float quant = Float.parseFloat(product.getPrice().replace("€","").trim());
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,quant, params);
    }

    public void eventAddToComparator(String id, String name) {
        Bundle params = new Bundle();
        params.putString("product_id", parse(id));
        params.putString("product_name", parse(name));
        appEventsLogger.logEvent("Add Product To Comparator", params);
    }

    /**
     * Sends the fixed address fields, then every entry of the address's field list under its own
     * key. Because Bundle.putString replaces an existing key, a field whose key equals one of the
     * fixed names overwrites that value.
     */
    public void eventAddress(Address address, boolean isInvoice) {
        Bundle params = new Bundle();
        params.putString("address_street", parse(address.getStreet()));
        params.putString("country_id", parse(address.getCountryId()));
        params.putString("postcode", parse(address.getPostCode()));
        params.putString("is_default_address", parse(address.isDefaultAddressBook()));
        params.putString("is_invoice_addresss", parse(isInvoice));

        for (int i = 0; i < address.getAddressFields().size(); i++) {
            params.putString(address.getAddressFields().get(i).getKey(), address.getAddressFields().get(i).getSelectedId());
        }
        appEventsLogger.logEvent("Address", params);
    }

    /**
     * Parent Id is left out of the bundle entirely when idParent is null, instead of being sent as
     * empty text.
     */
    public void eventCategoryNavigation(Category category, boolean isSecondLevel,String idParent) {
        Bundle params = new Bundle();
        params.putString("Category Id", parse(category.getId()));
        params.putString("Category Name", parse(category.getName()));
        params.putString("Is Subcategory", parse(isSecondLevel));
        if(idParent != null)
            params.putString("Parent Id", idParent);
        appEventsLogger.logEvent("Category Navigation", params);
    }

    public void eventChat(boolean success, String error, String description) {
        Bundle params = new Bundle();
        params.putString("Success", parse(success));
        params.putString("error", parse(error));
        params.putString("description", parse(description));
        appEventsLogger.logEvent("Chat", params);
    }

    public void eventCheckOutCompleted(boolean success) {
        Bundle params = new Bundle();
        params.putString("Success", parse(success));
        appEventsLogger.logEvent("Checkout Completed", params);
    }

    public void eventClickToCall(boolean success) {
        Bundle params = new Bundle();
        params.putString("Success", parse(success));
        appEventsLogger.logEvent("Click To Call", params);
    }

    public void eventCompareProducts(String id1, String name1, String id2, String name2){
        Bundle params = new Bundle();
        params.putString("product_id_1", parse(id1));
        params.putString("product_name_1", parse(name1));
        params.putString("product_id_2", parse(id2));
        params.putString("product_name_2", parse(name2));
        appEventsLogger.logEvent("Compare Products", params);
    }

    public void eventContact(String type) {
        Bundle params = new Bundle();
        params.putString("type", parse(type));
        appEventsLogger.logEvent("Contact", params);
    }

    public void eventCreateTicket(boolean success, String idTopic) {
        Bundle params = new Bundle();
        params.putString("Success", parse(success));
        params.putString("Topic Id", parse(idTopic));
        appEventsLogger.logEvent("Create Ticket", params);
    }

    public void eventCustomerInfoEdit(boolean success) {
        Bundle params = new Bundle();
        params.putString("Success", parse(success));
        appEventsLogger.logEvent("CustomerInfo Edit", params);
    }

    /**
     * Logs the event name alone, with no parameters and no value.
     */
    public void eventCustomerInfoNavigation() {
        appEventsLogger.logEvent("CustomerInfo Navigation");
    }

    public void eventGeozoneNavigation(Geozone geozone) {
        Bundle params = new Bundle();
        params.putString("Geozone Id", parse(geozone.getId()));
        params.putString("Geozone Name", parse(geozone.getName()));
        params.putString("Country Id", parse(geozone.getCountryId()));
        params.putString("Country Name", parse(geozone.getCountryName()));
        appEventsLogger.logEvent("Geozone Navigation", params);
    }

    /**
     * Event value is the gift amount with the euro sign removed; consumed points are sent only as
     * a string parameter.
     */
    public void eventGiftCheckOut(String consumedPoints,String value) {
        Bundle params = new Bundle();
        params.putString("Consumed Gift Points", parse(consumedPoints));
        float quant = Float.parseFloat(value.replace("€","").trim());
        appEventsLogger.logEvent("Gifts On Checkout", (float)quant, params);
    }

    /**
     * Maps the numeric highlight type to a label: 0 Recommended, 1 Latest, 2 BestSellers, 3
     * Campaign. Any other number leaves Type as empty text, but the event is still logged.
     */
    public void eventHighlightNavigation(int type) {
        Bundle params = new Bundle();
        String typeS = "";
        switch (type){
            case 0:
                typeS = "Recommended";
                break;
            case 1:
                typeS = "Latest";
                break;
            case 2:
                typeS = "BestSellers";
                break;
            case 3:
                typeS = "Campaign";
                break;
        }

        params.putString("Type", typeS);
        appEventsLogger.logEvent("Highlight Navigation", params);
    }

    public void eventIngredientNavigation(Ingredient ingredient) {
        Bundle params = new Bundle();
        params.putString("Ingredient Id", parse(ingredient.getId()));
        params.putString("Ingredient Name", parse(ingredient.getName()));
        appEventsLogger.logEvent("Ingredient Navigation", params);
    }

    /**
     * Logs only a value with no parameters, e.g. "45.00 €" gives 45.0; the same
     * NumberFormatException rule as the cart events applies.
     */
    public void eventInitCheckOut(String value) {
        float quant = Float.parseFloat(value.replace("€","").trim());
        appEventsLogger.logEvent("Initiate Checkout", quant);
    }

    /**
     * Carries the chosen payment method as a parameter and the parsed amount as the event value.
     */
    public void eventInitPaymentCheckOut(String method,  String value) {
        Bundle params = new Bundle();
        params.putString("Payment Method", parse(method));
        float quant = Float.parseFloat(value.replace("€","").trim());
        appEventsLogger.logEvent("Initiated Payment On Checkout", quant, params);
    }

    public void eventLoginCompleted(String method) {
        Bundle params = new Bundle();
        params.putString("Login Method", method);
        appEventsLogger.logEvent("Complete Login", params);
    }

    public void eventManufacturerNavigation(Manufacturer manufacturer) {
        Bundle params = new Bundle();
        params.putString("Manufacturer Id", parse(manufacturer.getId()));
        params.putString("Manufacturer Name", parse(manufacturer.getName()));
        appEventsLogger.logEvent("Manufacturer Navigation", params);
    }

    /**
     * Logs the standard viewed-content event with product details, plus discount and rebate flags
     * derived from the product's alerts.
     */
    public void eventProduct(Product product) {
        Bundle params = new Bundle();
        params.putString("Product Name", parse(product.getName()));
        params.putString("Product Manufacturer", parse(product.getManufacturerName()));
        params.putString("Product Category", parse(product.getCategory()));
        params.putString("Product Price", parse(product.getPrice()));
        params.putString("Product Old Price", parse(product.getPriceOld()));
        // The product counts as in campaign when either the product itself or one of its
        // attributes has a campaign.
        params.putString("Is in Campaign", parse(product.isHasCampaign() || product.isHasAttCampaign()));
        params.putString("Campaign code", parse(product.getCampaignCode()));
        params.putString("Is Outlet", parse(product.isOutlet()));
        params.putString("Is Pack", parse(product.isPack()));
        params.putString("Has Gifts", parse(product.isHasGifts()));
        params.putString("Needs Select Attribute", parse(product.isHasAttributes()));

        // A null alert list leaves both flags "0". Otherwise any single alert with a non-null
        // discount or rebate sets the matching flag, and later alerts cannot clear it.
        ArrayList<ProductAlert> alerts = product.getAlerts();
        boolean hasDiscount = false;
        boolean hasRebate = false;

        if(alerts != null) {
            for (int i=0; i<alerts.size(); i++) {
                if(alerts.get(i).getDiscount() != null)
                    hasDiscount = true;
                if(alerts.get(i).getRebate() != null)
                    hasRebate = true;
            }
        }
        params.putString("Has Discount", parse(hasDiscount));
        params.putString("Has Rebate", parse(hasRebate));
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, preferences.getGeozoneId() + ":" + parse(product.getId()));
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);
    }

    /**
     * Logs the standard purchase event from the current checkout cart. Its content id is a
     * JSON-style array of distinct geozone-prefixed product ids, and its value comes from the
     * cart's total line.
     */
    public void eventPurchase() {
        ArrayList<CartProduct> cartProducts = CheckoutCartSingleton.getInstance().getProducts();
        String productsId = "[";
        ArrayList<String> contentIds = new ArrayList<>();

        // Skips repeated ids and writes a comma only before the second and later entries: products
        // 5, 5 and 7 in geozone 3 give ["3:5","3:7"].
        for (int i = 0; i < cartProducts.size(); i++) {
            String id = preferences.getGeozoneId() + ":" + cartProducts.get(i).getProductId();
            if (!contentIds.contains(id)) {
                if (contentIds.size() > 0) {
                    productsId += ",";
                }
                productsId += "\"" + id + "\"";
                contentIds.add(id);
            }
        }
        productsId += "]";

        ArrayList<CartTotal> totals = CheckoutCartSingleton.getInstance().getTotals();

        // With no totals nothing is logged, even though the id list has already been built.
        if(totals == null || totals.size() == 0)
            return;

        float totalVal = 0;
        // The value is taken from entries flagged as total; if several are flagged the last one
        // wins, and if none is, the value stays 0. Float.valueOf ignores surrounding whitespace,
        // so "30.00 €" yields 30.0.
        for (int i=0; i<totals.size(); i++) {
            if(totals.get(i).isTotal())
                totalVal = Float.valueOf((totals.get(i).getValue().replaceAll("€","")));

        }

        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productsId);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, (float)totalVal, params);
    }

    /**
     * Uses the standard completed-registration event and its registration-method parameter; a null
     * referrer token is sent as empty text.
     */
    public void eventRegistrationCompleted(String method, String refererToken) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, parse(method));
        params.putString("referer_token", parse(refererToken));
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
    }

    /**
     * Registration start is a custom event, but it reuses the standard registration-method key
     * that the completed event also carries.
     */
    public void eventRegistrationInit(String method) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, parse(method));
        appEventsLogger.logEvent("Form Registration Init", params);
    }

    public void eventRemoveFavourite(Product product) {
        Bundle params = new Bundle();
        params.putString("Product Id", parse(product.getId()));
        appEventsLogger.logEvent("Remove Favourite", params);
    }

    public void eventReviewAvailable(String productId) {
        Bundle params = new Bundle();
        params.putString("Product Id", parse(productId));
        appEventsLogger.logEvent("Review Available", params);
    }

    public void eventReviewNavigation(String productId) {
        Bundle params = new Bundle();
        params.putString("Product Id", parse(productId));
        appEventsLogger.logEvent("Review Navigation", params);
    }

    /**
     * The average rating is sent as text, e.g. 4.5f becomes "4.5".
     */
    public void eventReviewSend(String productId, float average, boolean success) {
        Bundle params = new Bundle();
        params.putString("Product Id", parse(productId));
        params.putString("Review Mean", parse(average));
        params.putString("Success", parse(success));
        appEventsLogger.logEvent("Send Review", params);
    }

    /**
     * Logs the standard searched event; success is sent as "1" or "0", and origin comes from
     * getSearchMode.
     */
    public void eventSearch(String product, boolean success,String productSearched,boolean isComparator,boolean isShop) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, parse(product));
        params.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, parse(success));
        params.putString("product_searched", parse(productSearched));
        params.putString("origin",getSearchMode(isComparator,isShop));
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, params);
    }

    public void eventSectionNavigation(Section section) {
        Bundle params = new Bundle();
        params.putString("Section Id", parse(section.getId()));
        params.putString("Section Name", parse(section.getName()));
        appEventsLogger.logEvent("Section Navigation", params);
    }

    public void eventShareProduct(Product product) {
        Bundle params = new Bundle();
        params.putString("Product Id", parse(product.getId()));
        params.putString("Product Name", parse(product.getName()));
        appEventsLogger.logEvent("Share Product", params);
    }

    public void eventShopView(Shop shop,String origin) {
        Bundle params = new Bundle();
        params.putString("Shop Id", parse(shop.getId()));
        params.putString("Shop Name", parse(shop.getName()));
        params.putString("Origin", parse(origin));
        appEventsLogger.logEvent("Shop View", params);
    }

    public void eventTopCategoryNavigation(String id, String name) {
        Bundle params = new Bundle();
        params.putString("Category Id", parse(id));
        params.putString("Category Name", parse(name));
        // Browsing through this method is logged under the BestSellers Navigation event name, not
        // Category Navigation.
        appEventsLogger.logEvent("BestSellers Navigation", params);
    }

    /**
     * Shares the origin labels of eventSearch, so visits and searches can be split by the same
     * shop, comparator and catalog values.
     */
    public void eventVisited(String idProduct,boolean isComparator,boolean isShop) {
        Bundle params = new Bundle();
        params.putString("product_id", parse(idProduct));
        params.putString("origin",getSearchMode(isComparator,isShop));
        appEventsLogger.logEvent("Visited", params);
    }

    /**
     * Shop takes precedence over comparator: both flags true yield "shop", and both false yield
     * "catalog".
     */
    private String getSearchMode(boolean isComparator,boolean isShop){
        if(isShop){
            return "shop";
        }
        if(isComparator){
            return "comparator";
        }
        return "catalog";
    }

    /**
     * Decimal text of the number, e.g. quantity 3 becomes "3".
     */
    private String parse(int number){
        String retVal = String.valueOf(number);
        if(retVal == null) {
            retVal = "";
        }
        return retVal;
    }

    /**
     * Null becomes empty text, so every parameter passed through here is a non-null string; other
     * strings pass through unchanged.
     */
    private String parse(String parameter){
        if(parameter == null) {
            parameter = "";
        }
        return parameter;
    }

    /**
     * Uses Java's default float formatting, so 2.0f becomes "2.0", and very large or very small
     * values come out in exponent notation.
     */
    private String parse(float price){
        String retVal = String.valueOf(price);
        if(retVal == null) {
            retVal = "";
        }
        return retVal;
    }

    /**
     * Booleans are sent as "1" for true and "0" for false in every event that uses this overload.
     */
    private String parse(boolean parm){
        if(parm)
            return "1";
        else
            return "0";
    }
}
