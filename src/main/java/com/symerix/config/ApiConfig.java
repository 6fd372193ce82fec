/*
 * Holds the constant strings the app uses to reach its backend and chat service, plus local folder
 * names and file-name prefixes for chat media and invoices. The API base URLs are resolved once,
 * when the class initialises, through origin. The system property must therefore be set before the
 * class is first loaded; changing it later has no effect. The endpoint constants are relative
 * paths meant to be appended to one of the bases, and callers choose which base.
 */
package com.symerix.config;

public class ApiConfig {

    // URL's: the system property symerix.api (an origin such as http://127.0.0.1:8080) points them at another server
    private static String origin(String given) { return System.getProperty("symerix.api", given); }
    /**
     * Unlike the API bases below, it ends without a slash.
     */
    public final static String BASE_URL = origin("https://www.shop.example");
    /**
     * The three bases sharing one default origin differ only in their path suffix; API_URL_NEW
     * uses a separate default with port 8443.
     */
    public final static String API_URL = origin("https://api.shop.example") + "/v1/";
    public final static String API_URL_v2 = origin("https://api.shop.example") + "/v2/";
    public final static String API_URL_STATICS = origin("https://api.shop.example") + "/";
    public final static String API_URL_NEW = origin("https://api.shop.example:8443") + "/app/api/v1/";
    /**
     * Relative paths without the "ws" prefix that the endpoint list below uses.
     */
    public final static String API_CUSTOMER_JWT = "my/token.json";
    public final static String API_DEEPLINK = "routing";

    //CHAT
    public static final String CHAT_URL = "http://chat.example:1335";
    /**
     * Starts with a slash because CHAT_URL ends without one.
     */
    public static final String CHAT_PATH_UPLOAD = "/upload";
    /**
     * Ends with a slash, unlike CHAT_URL.
     */
    public final static String CHAT_TOKEN_PROVIDER_URL = "https://chat.example:1338/";

    //API Definition
    public final static String API_PUSH = "wspush/register";
    public final static String API_CHECK_VERSION = "wsapps/version";
    public final static String API_KEEP_ALIVE = "wsapps/keepalive";
    public final static String API_MAIN_SCREEN = "wsmainscreen/mainscreen";
    public final static String API_MAIN_ALERTS = "wscustomer/mainalerts";
    public final static String API_CMS_TOP_HEADERS = "wscms/topheaders";
    public final static String API_CMS_TOP = "wstop/top";
    public final static String API_CMS_NEW = "wscms/newproducts";
    public final static String API_CMS_RECOMMENDED = "wscms/recommendedproducts";
    public final static String API_CMS_CAMPAIGN = "wsfilter/campaigns";
    public final static String API_STREET_TYPEAHEAD = "wsaddress/typeahead";
    public final static String API_ADDRESS_GENERATOR = "wsaddress/addressfields";
    public final static String API_SEARCH = "wssearch/search";
    public final static String API_LAST_SUGGESTION_SEEN = "wssearch/history";
    public final static String API_LAST_SEEN = "wssearch/lastseen";
    public final static String API_CATALOG_CATEGORY_LIST = "wscatalog/categories";
    public final static String API_CATALOG_INGREDIENT_LIST = "wscatalog/ingredients";
    public final static String API_CATALOG_MANUFACTURER_LIST = "wscatalog/manufacturers";
    public final static String API_SECTION_LIST = "wscatalog/sections";
    public final static String API_COMPARATOR = "wscomparator/comparator";
    public final static String API_FILTER_CATEGORY = "wsfilter/catproducts";
    public final static String API_FILTER_INGREDIENT = "wsfilter/ingproducts";
    public final static String API_FILTER_MANUFACTURER = "wsfilter/manproducts";
    public final static String API_FILTER_SEARCH_INGREDIENT = "wsfilter/ingtypeahead";
    public final static String API_FILTER_ADVANCED_SET = "wsfilter/filter";
    public final static String API_PRODUCT = "wsproduct/product";
    public final static String API_PRODUCT_AVAILABILITY = "wsproduct/product-availability";
    public final static String API_SHOP_PRODUCT = "wsproduct/shop-availability";
    public final static String API_PRODUCT_NUTRITIONAL = "wsproduct/nutritionfacts";
    public final static String API_PRODUCT_REVIEWS = "wsproduct/productreviews";
    public final static String API_PRODUCT_BEST_PRICE = "wsproduct/bestprice";
    public final static String API_PRODUCT_STOCK_ALERT = "wsproduct/stockalert";
    public final static String API_CART = "wscart/cart";
    /**
     * Built from API_CART, so changing API_CART moves these too; e.g. API_CONSUME_VIPCARD becomes
     * "wscart/cart/consumevipcarddiscount".
     */
    public final static String API_CANCEL_CONSUME_VIPCARD = API_CART + "/cancelvipcarddiscount";
    public final static String API_CONSUME_VIPCARD = API_CART + "/consumevipcarddiscount";
    public final static String API_COUPON = "wscart/enablecoupon";
    public final static String API_ORDER = "wsorder/order";
    public final static String API_ORDER_PAYMENT = "wsorder/payment";
    public final static String API_AUTH_LOGIN = "wsauth/login";
    public final static String API_AUTH_REGISTER = "wsauth/register";
    public final static String API_AUTH_LOGIN_FACEBOOK = "wssociallogin/fb";
    public final static String API_AUTH_LOGIN_GOOGLE = "wssociallogin/google";
    public final static String API_AUTH_LOGIN_TWITTER = "wssociallogin/twitter";
    public final static String API_AUTH_LOGOUT = "wsauth/logoutPush";
    public final static String API_AUTH_RESET_PASS = "wsauth/resetPassword";
    public final static String API_CUSTOMER_REVIEWS = "wsreviews/reviews";
    public final static String API_REVIEW_ADD = "wsreviews/addreview";
    public final static String API_REVIEW_TERMS = "";
    public final static String API_CUSTOMER_REVIEWS_MORE = "wsreviews/published_reviews";
    public final static String API_CUSTOMER_REVIEWS_PENDING_MORE = "wsreviews/pending_reviews";
    public final static String API_CUSTOMER_ACCESS_DATA = "wscustomer/data";
    public final static String API_CUSTOMER_ACCESS_UPDATE = "wscustomer/customer";
    public final static String API_CUSTOMER_FAVOURITES = "wscustomer/favourites";
    public final static String API_CUSTOMER_ADDRESSES = "wscustomer/addresses";
    public final static String API_CUSTOMER_INVOICES = "wscustomer/invoices";
    public static final String API_SEND_ACTIVATION_MAIL = "wscustomer/sendactivation";
    public final static String API_CUSTOMER_ORDERS = "wscustomer/customer-orders";
    public final static String API_CUSTOMER_INBOX = "wscustomer/inbox";
    public final static String API_CUSTOMER_SEND_INVOICE = "wscustomer/send_invoice";
    public final static String API_SHOPS = "wsshops/shops";
    public final static String API_SHOP = "wsshops/shop";
    public final static String API_SHOPS_REGIONS = "wsshops/shopregions";
    public final static String API_CLICK_CALL = "wscontact/clicktocall";
    /**
     * These two end with a slash, unlike the other endpoints, so whatever follows is joined as a
     * further path segment.
     */
    public final static String API_NEWS = "wsnews/news/";
    public final static String API_ARTICLES = "wsarticles/articles/";
    public final static String API_CUSTOMER_TICKET_TOPICS = "wscustomer/topics";
    public final static String API_CUSTOMER_TICKETS = "wscustomer/tickets";
    public final static String API_CUSTOMER_REFERRALS = "wscustomer/referrals";
    public final static String API_CUSTOMER_PROFILE_LOAD = "wscustomer/customerimage";
    public final static String API_CUSTOMER_PROFILE_UPLOAD = "wscustomer/uploadimage";
    public final static String API_CUSTOMER_PREFERRAL_REQUEST = "wscustomer/newpreferral";
    public final static String API_CUSTOMER_PREFERRAL_REQUEST_CANCEL = "wscustomer/cancelpreferral";
    public final static String API_CUSTOMER_PREFERRAL_REQUEST_ACCEPT = "wscustomer/acceptpreferral";
    public final static String API_CUSTOMER_PREFERRAL_UNBIND = "wscustomer/unbindpreferral";
    public final static String API_INVITE_INFO = "wsreferral/inviteinfo";
    public final static String API_CUSTOMER_INVITE = "wscustomer/newreferral";
    public final static String API_CUSTOMER_POINTS = "wscustomer/giftpoints";
    public final static String API_CUSTOMER_VIPCARD = "wscustomer/vipcard";
    public final static String API_CUSTOMER_NEWSLETTERS = "wscustomer/newsletters/available";
    public final static String API_CUSTOMER_NEWSLETTERS_SUBSCRIPTION = "wscustomer/newslettersubscriptions";
    public final static String API_CUSTOMER_INVOICES_ADDRESSES = "wscustomer/invoiceaddresses";
    public final static String API_GEOZONE_LIST = "wsgeozone/geozones";
    public final static String API_GEOZONE_SELECT = "wscustomer/changegeozone";
    public final static String API_PAYTPV_REMOVE_TOKEN = "wscctpv/ccremoveuser";
    public final static String API_PAYTPV_ADD_USER = "wscctpv/ccadduserinfo";
    public final static String API_PAYTPV_ADD_TOKEN = "wscctpv/ccaddtoken";
    public final static String API_PAYTPV_GET_TOKENS = "wscctpv/cclisttokens";
    public final static String API_SOCIAL_LINKED = "wssociallogin/linkednetworks";
    public final static String API_SOCIAL_UNLINK = "wssociallogin/unlink";
    public final static String API_WIKI_INGREDIENTS = "wswiki/ingredients";
    public static final String API_CHAT_TIMETABLE = "wschat/chattimetable";



    /**
     * Each folder path begins with a slash and the subfolder names contain spaces; e.g.
     * CHAT_FOLDER_IMAGES is "/ShopApp/ShopApp Images".
     */
    public final static String FOLDER_ROOT = "/" + "ShopApp";
    public final static String CHAT_FOLDER_IMAGES = FOLDER_ROOT + "/" + "ShopApp Images";
    public final static String CHAT_FOLDER_VIDEOS = FOLDER_ROOT + "/" + "ShopApp Videos";
    public final static String CHAT_FOLDER_AUDIO = FOLDER_ROOT + "/" + "ShopApp Audio";
    public final static String INVOICE_FOLDER = FOLDER_ROOT + "/" + "ShopApp Invoices";
    /**
     * Three-letter prefixes for chat media file names, one per media type.
     */
    public final static String CHAT_PREFIX_IMAGES = "IMG";
    public final static String CHAT_PREFIX_VIDEOS = "VID";
    public final static String CHAT_PREFIX_AUDIO = "AUD";

}
