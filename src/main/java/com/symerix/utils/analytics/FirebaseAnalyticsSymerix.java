package com.symerix.utils.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.symerix.cart.CartProduct;
import com.symerix.cart.CartTotal;
import com.symerix.cart.checkout.CheckoutCartSingleton;
import com.symerix.catalog.products.SimpleProduct;
import com.symerix.catalog.products.product.Product;

import java.util.ArrayList;

/**
 * Static helpers that each build one Bundle and log a single analytics event or set one user
 * property. Prices arrive as strings carrying a euro sign and are parsed to doubles before
 * logging.
 */
public class FirebaseAnalyticsSymerix {

    /**
     * Callers pass these values as originSource or as the list type, and they reach the analytics
     * reports unchanged. Events logged before and after a change to a value are grouped under
     * different names.
     */
    public static final String SOURCE_SEARCH_LIST = "Search List";
    /**
     * This constant also serves as the search mode value in getSearchMode. Changing it renames
     * both the comparator origin source and the comparator search mode in reports.
     */
    public static final String SOURCE_COMPARATOR = "comparator";
    public static final String SOURCE_RECOMMENDED_LIST = "recommended_list";
    public static final String SOURCE_NEW_LIST = "new_list";
    public static final String SOURCE_BEST_SELLERS_LIST = "best_sellers_list";
    public static final String SOURCE_CATALOG_CATEGORY_LIST = "catalog_category_list";
    public static final String SOURCE_CATALOG_MANUFACTURER_LIST = "catalog_manufacturer_list";
    public static final String SOURCE_CATALOG_INGREDIENT_LIST = "catalog_ingredient_list";
    public static final String SOURCE_CAMPAIGN_LIST = "campaign_list";
    public static final String SOURCE_ORDER_PRODUCTS_LIST = "order_products_list";
    public static final String SOURCE_FAVOURITES_LIST = "favourites_list";
    public static final String SOURCE_MAIN_WIN_SLIDE_LIST = "main_window_slide_list";
    public static final String SOURCE_MAIN_WIN_NEW_LIST = "main_window_new_list";
    public static final String SOURCE_MAIN_WIN_CAMPAIGN_LIST = "main_window_campaign_list";
    public static final String SOURCE_DEEPLINK = "deeplink";
    public static final String SOURCE_PUSH = "push_notification";

    /**
     * Every monetary event is tagged with this currency. Prices are only stripped of the "€" sign
     * and never converted.
     */
    private static final String CURRENCY_EUR = "EUR";

    /**
     * These are custom parameter keys added next to the predefined FirebaseAnalytics.Param keys.
     * Renaming one starts a new parameter in reports.
     */
    private static final String SEARCH_MODE_PARAM = "search_mode";
    private static final String ORIGIN_SOURCE_PARAM = "origin_source";
    private static final String ORIGIN_SOURCE_POSITION_PARAM = "origin_source_position";
    private static final String REFERER_TOKEN_PARAM = "referer_token";
    private static final String IS_GIFT_PARAM = "is_gift";
    private static final String PAYMENT_METHOD_PARAM = "payment_method";
    private static final String REMEMBER_CARD_PARAM = "remember_card";
    private static final String SHIPPING_METHOD_PARAM = "shipping_method";
    private static final String LIST_TYPE = "list_type";

    /**
     * These are custom event names, logged alongside the predefined FirebaseAnalytics.Event names.
     * They must stay stable so reports keep grouping the events together.
     */
    private static final String ADD_SHIPPING_INFO_EVENT = "add_shipping_info";
    private static final String GIFT_CHECKOUT_EVENT = "gift_checkout";
    private static final String SET_STOCK_ALERT_EVENT = "set_stock_alert";
    private static final String REMOVE_FROM_WISHLIST_EVENT = "remove_from_wishlist";
    private static final String REMOVE_FROM_CART_EVENT = "remove_from_cart";

    /**
     * Logs a search together with its term and search mode.
     * @param term The search term entered by the user.
     */
    public static void viewSearchResultsEvent(Context applicationContext, String term,
                                              boolean isComparatorSearch, boolean isShopSearch) {

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.SEARCH_TERM, term);
        firebaseParams.putString(SEARCH_MODE_PARAM, getSearchMode(isComparatorSearch, isShopSearch));

        // getInstance returns the shared FirebaseAnalytics instance for the app, so fetching it on
        // each call creates no new tracker.
        FirebaseAnalytics.getInstance(applicationContext).logEvent(FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS, firebaseParams);
    }

    private static String getSearchMode(boolean isComparatorSearch, boolean isShopSearch) {
        String mode = "catalog";

        // Shop search takes precedence when both flags are true. When neither flag is set, the
        // mode stays "catalog".
        if (isShopSearch)
            mode = "shop";
        else if(isComparatorSearch)
            mode = SOURCE_COMPARATOR;

        return mode;
    }

    /**
     * Logs the view of a product.
     * @param product Product's details.
     * @param originSource The source from which the user accesses the product.
     * @param originSourcePosition The position of the product within the source.
     */
    public static void addViewItemEvent(Context applicationContext, Product product,
                                        String originSource, int originSourcePosition) {

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, product.getSimpleProduct().getId());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getSimpleProduct().getName());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getSimpleProduct().getCategory());
        // Once every "€" is removed, the price string must be a plain decimal. "19.90€" gives
        // 19.9, but a comma separator such as "19,90" makes Double.valueOf throw
        // NumberFormatException, and the event is not logged. Surrounding whitespace is trimmed by
        // Double.valueOf. Every other method here parses prices this way.
        firebaseParams.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(product.getPrice().replaceAll("€", "")));
        firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, CURRENCY_EUR);
        firebaseParams.putString(ORIGIN_SOURCE_PARAM, originSource);
        firebaseParams.putInt(ORIGIN_SOURCE_POSITION_PARAM, originSourcePosition);

        FirebaseAnalytics.getInstance(applicationContext).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, firebaseParams);

    }

    /**
     * Logs a product added to the cart.
     * @param product: Product's details.
     * @param quantity: Quantity of product to be added to the cart.
     * @param isGift Item correspond to a gift order.
     */
    public static void addToCartEvent(Context applicationContext, Product product, int quantity, boolean isGift) {

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, product.getSimpleProduct().getId());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getSimpleProduct().getName());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getSimpleProduct().getCategory());
        firebaseParams.putLong(FirebaseAnalytics.Param.QUANTITY, quantity);
        firebaseParams.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(product.getPrice().replaceAll("€", "")));
        // VALUE is the unit price times the quantity. Example: "2.50€" with quantity 4 gives 10.0.
        firebaseParams.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(product.getPrice().replaceAll("€", "")) * quantity);
        firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, CURRENCY_EUR);
        firebaseParams.putBoolean(IS_GIFT_PARAM, isGift);

        FirebaseAnalytics.getInstance(applicationContext).logEvent(FirebaseAnalytics.Event.ADD_TO_CART, firebaseParams);
    }

    /**
     * Logs a simple product added to the cart, with its origin source, search term and search mode.
     * @param product Product's details.
     * @param quantity Quantity of product to be added to the cart.
     * @param isGift Item correspond to a gift order.
     */
    public static void addToCartEvent(Context applicationContext, SimpleProduct product, String originSource,
                                      int quantity, String searchTerm, boolean isComparatorSearch,
                                      boolean isShopSearch, boolean isGift) {

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategory());
        firebaseParams.putLong(FirebaseAnalytics.Param.QUANTITY, quantity);
        firebaseParams.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(product.getPrice().replaceAll("€", "")));
        // VALUE is the unit price times the quantity, as in the Product overload. The origin
        // source, search term and search mode are sent as well.
        firebaseParams.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(product.getPrice().replaceAll("€", "")) * quantity);
        firebaseParams.putString(ORIGIN_SOURCE_PARAM, originSource);
        firebaseParams.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm);
        firebaseParams.putString(SEARCH_MODE_PARAM, getSearchMode(isComparatorSearch, isShopSearch));
        firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, CURRENCY_EUR);
        firebaseParams.putBoolean(IS_GIFT_PARAM, isGift);

        FirebaseAnalytics.getInstance(applicationContext).logEvent(FirebaseAnalytics.Event.ADD_TO_CART, firebaseParams);
    }

    /**
     * Logs a single unit of a cart product added to the cart.
     * @param product Product's details.
     */
    public static void addToCartEvent(Context applicationContext, CartProduct product) {

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, product.getProductId());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "");
        firebaseParams.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
        firebaseParams.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(product.getPrice().replaceAll("€", "")));
        // Quantity is fixed at 1 and the gift flag at false, so VALUE always equals PRICE for this
        // overload.
        firebaseParams.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(product.getPrice().replaceAll("€", "")));
        firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, CURRENCY_EUR);
        firebaseParams.putBoolean(IS_GIFT_PARAM, false);

        FirebaseAnalytics.getInstance(applicationContext).logEvent(FirebaseAnalytics.Event.ADD_TO_CART, firebaseParams);
    }

    /**
     * Logs a product added to the user's wishlist.
     * @param product Product's details.
     */
    public static void addToWishlistEvent(Context applicationContext, Product product) {

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, product.getSimpleProduct().getId());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getSimpleProduct().getName());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getSimpleProduct().getCategory());
        firebaseParams.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
        firebaseParams.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(product.getPrice().replaceAll("€", "")));
        firebaseParams.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(product.getPrice().replaceAll("€", "")));
        firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, CURRENCY_EUR);

        FirebaseAnalytics.getInstance(applicationContext).logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, firebaseParams);

    }

    /**
     * Logs a product removed from the user's wishlist.
     * @param product: Product's details.
     */
    public static void removeFromWishlistEvent(Context applicationContext, Product product) {

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, product.getSimpleProduct().getId());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getSimpleProduct().getName());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getSimpleProduct().getCategory());
        firebaseParams.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
        // The same keys as addToWishlistEvent are sent here, so adds and removes can be compared
        // item by item.
        firebaseParams.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(product.getPrice().replaceAll("€", "")));
        firebaseParams.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(product.getPrice().replaceAll("€", "")));
        firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, CURRENCY_EUR);

        FirebaseAnalytics.getInstance(applicationContext).logEvent(REMOVE_FROM_WISHLIST_EVENT, firebaseParams);

    }

    /**
     * Logs the creation of a new user account.
     * @param signUpMethod The option selected by the user to perform the Register.
     * @param refererToken Referral code
     */
    public static void signUpEvent(Context applicationContext, String signUpMethod, String refererToken) {

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, signUpMethod);
        firebaseParams.putString(REFERER_TOKEN_PARAM, refererToken);

        FirebaseAnalytics.getInstance(applicationContext).logEvent(FirebaseAnalytics.Event.SIGN_UP, firebaseParams);
    }

    /**
     * Logs the view of a product list.
     * @param from List type
     * @param itemCategory Product category
     */
    public static void viewItemListEvent(Context applicationContext, String from, String itemCategory){

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(LIST_TYPE, from);
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory);

        FirebaseAnalytics.getInstance(applicationContext).logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, firebaseParams);
    }

    /**
     * Logs an offer presented for a product.
     * @param product Product's details.
     */
    public static void presentOfferEvent(Context applicationContext, Product product) {

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, product.getSimpleProduct().getId());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getSimpleProduct().getName());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getSimpleProduct().getCategory());
        firebaseParams.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(product.getPrice().replaceAll("€", "")));
        firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, CURRENCY_EUR);

        FirebaseAnalytics.getInstance(applicationContext).logEvent(FirebaseAnalytics.Event.PRESENT_OFFER, firebaseParams);
    }

    /**
     * Logs an item removed from the cart.
     * @param product Product's details.
     */
    public static void removeFromCartEvent(Context applicationContext, CartProduct product) {

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, product.getProductId());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "");
        // getQuantity is parsed as a number. A non-numeric string throws NumberFormatException
        // before anything is logged.
        firebaseParams.putLong(FirebaseAnalytics.Param.QUANTITY, Long.valueOf(product.getQuantity()));
        firebaseParams.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(product.getPrice().replaceAll("€", "")));
        firebaseParams.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(product.getPrice().replaceAll("€", "")));
        firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, CURRENCY_EUR);
        firebaseParams.putBoolean(IS_GIFT_PARAM, false);

        FirebaseAnalytics.getInstance(applicationContext).logEvent(REMOVE_FROM_CART_EVENT, firebaseParams);
    }

    /**
     * Logs a given quantity of an item removed from the cart.
     * @param product Product's details.
     * @param quantity Quantity removed.
     */
    public static void removeFromCartEvent(Context applicationContext, CartProduct product, int quantity) {

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, product.getProductId());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
        // Unlike the other overload, this one sets no ITEM_CATEGORY key, and the quantity comes
        // from the caller rather than from the cart product.
        firebaseParams.putLong(FirebaseAnalytics.Param.QUANTITY, quantity);
        firebaseParams.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(product.getPrice().replaceAll("€", "")));
        firebaseParams.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(product.getPrice().replaceAll("€", "")));
        firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, CURRENCY_EUR);
        firebaseParams.putBoolean(IS_GIFT_PARAM, false);

        FirebaseAnalytics.getInstance(applicationContext).logEvent(REMOVE_FROM_CART_EVENT, firebaseParams);
    }

    /**
     * Logs the shipping method selected in the checkout.
     *
     * @param shippingMethod The shipping method selected by the user.
     */
    public static void addShippingInfoEvent(Context applicationContext, String shippingMethod) {

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(SHIPPING_METHOD_PARAM, shippingMethod);

        FirebaseAnalytics.getInstance(applicationContext).logEvent(ADD_SHIPPING_INFO_EVENT, firebaseParams);
    }

    /**
     * Logs the payment method selected in the checkout.
     *
     * @param paymentMethod The payment method selected by the user.
     * @param rememberCard Store card
     */
    public static void addPaymentInfoEvent(Context applicationContext, String paymentMethod, boolean rememberCard) {

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(PAYMENT_METHOD_PARAM, paymentMethod);
        firebaseParams.putBoolean(REMEMBER_CARD_PARAM, rememberCard);

        FirebaseAnalytics.getInstance(applicationContext).logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, firebaseParams);
    }

    /**
     * Logs a completed purchase. Nothing is logged when the checkout cart has no totals.
     * @param transactionId The transaction ID is an unique code to identify every operation.
     * @param shippingMethod The shipping method selected by the user.
     * @param paymentMethod The payment method selected by the user.
     * @param rememberCard Store card
     */
    public static void ecommercePurchaseEvent(Context applicationContext, String transactionId,
                                              String shippingMethod, String paymentMethod, boolean rememberCard) {

        ArrayList<CartTotal> currentTotals;
        double value;

        Bundle firebaseParams = new Bundle();
        // The bundle is filled before the totals are checked, and it is dropped without logging
        // when that check fails.
        firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, CURRENCY_EUR);
        firebaseParams.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
        firebaseParams.putString(SHIPPING_METHOD_PARAM, shippingMethod);
        firebaseParams.putString(PAYMENT_METHOD_PARAM, paymentMethod);
        firebaseParams.putBoolean(REMEMBER_CARD_PARAM, rememberCard);

        // Totals come from the shared checkout singleton rather than from the caller, so this must
        // run while the singleton still holds the purchased cart.
        currentTotals = CheckoutCartSingleton.getInstance().getTotals();
        // Nothing is logged when the totals list is null or empty. If the list has entries but
        // none is marked as total, the event is still logged with VALUE 0.0.
        if(currentTotals != null && currentTotals.size() != 0) {
            value = 0.0;

            // The value is overwritten, not summed, so when several entries are marked as total
            // the last one wins. Example: totals "3.95€" (not total) and "41.20€" (total) give
            // 41.2.
            for (int iTot = 0; iTot < currentTotals.size(); iTot++) {
                if (currentTotals.get(iTot).isTotal())
                    value = Double.valueOf(currentTotals.get(iTot).getValue().replaceAll("€", ""));
            }
            firebaseParams.putDouble(FirebaseAnalytics.Param.VALUE, value);

            FirebaseAnalytics.getInstance(applicationContext).logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, firebaseParams);
        }
    }

    /**
     * Logs the start of the checkout with the value of the checkout cart.
     */
    public static void beginCheckoutEvent(Context applicationContext) {

        ArrayList<CartProduct> currentCheckoutCart;
        double value;

        Bundle firebaseParams = new Bundle();

        // The checkout cart is read from the shared singleton at call time, so the value reflects
        // whatever the cart holds at that moment.
        currentCheckoutCart = CheckoutCartSingleton.getInstance().getProducts();
        value = 0.0;

        // The value is the sum of unit price times quantity over the checkout cart, and an empty
        // cart logs 0.0. Example: "2.50€" x 2 plus "10€" x 1 gives 15.0. Quantity is a string
        // here, so a value that is not an integer makes Integer.parseInt throw
        // NumberFormatException and no event is logged.
        for (int iProd = 0; iProd < currentCheckoutCart.size(); iProd++)
            value += Double.valueOf(currentCheckoutCart.get(iProd).getPrice().replaceAll("€", "")) * Integer.parseInt(currentCheckoutCart.get(iProd).getQuantity());

        firebaseParams.putDouble(FirebaseAnalytics.Param.VALUE, value);
        firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, CURRENCY_EUR);

        FirebaseAnalytics.getInstance(applicationContext).logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, firebaseParams);
    }

    /**
     * Logs a gift checkout with the value of the checkout cart.
     */
    public static void giftCheckoutEvent(Context applicationContext) {

        ArrayList<CartProduct> currentCheckoutCart;
        double value;

        Bundle firebaseParams = new Bundle();

        currentCheckoutCart = CheckoutCartSingleton.getInstance().getProducts();
        value = 0.0;

        // This is the same computation as in beginCheckoutEvent, and only the event name differs.
        // Change both loops together so the two events report the same cart value.
        for (int iProd = 0; iProd < currentCheckoutCart.size(); iProd++)
            value += Double.valueOf(currentCheckoutCart.get(iProd).getPrice().replaceAll("€", "")) * Integer.parseInt(currentCheckoutCart.get(iProd).getQuantity());

        firebaseParams.putDouble(FirebaseAnalytics.Param.VALUE, value);
        firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, CURRENCY_EUR);

        FirebaseAnalytics.getInstance(applicationContext).logEvent(GIFT_CHECKOUT_EVENT, firebaseParams);
    }

    /**
     * Logs a stock alert set for a product.
     */
    public static void stockAlertEvent(Context applicationContext, SimpleProduct product) {

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategory());
        firebaseParams.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(product.getPrice().replaceAll("€", "")));
        firebaseParams.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(product.getPrice().replaceAll("€", "")));
        firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, CURRENCY_EUR);

        FirebaseAnalytics.getInstance(applicationContext).logEvent(SET_STOCK_ALERT_EVENT, firebaseParams);
    }

    /**
     * This method sets the value of the user property "section".
     * @param sectionName Section/property name
     */
    public static void sectionProperty(Context applicationContext, String sectionName) {
        // Each call overwrites the previous value of the property for this user.
        FirebaseAnalytics.getInstance(applicationContext).setUserProperty("section", sectionName);
    }

    /**
     * This method sets the value of the user property "geozone".
     * @param zoneId Geozone ID
     */
    public static void geozoneProperty(Context applicationContext, String zoneId) {
        FirebaseAnalytics.getInstance(applicationContext).setUserProperty("geozone", zoneId);
    }

    /**
     * This method sets the value of the user property "is_logged".
     * @param logged User is logged or not
     */
    public static void isLoggedProperty(Context applicationContext, boolean logged) {
        // User property values are strings, so the flag is stored as "true" or "false".
        FirebaseAnalytics.getInstance(applicationContext).setUserProperty("is_logged", String.valueOf(logged));
    }

}
