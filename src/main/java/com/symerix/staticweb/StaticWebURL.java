/*
 * Builds the address of a static content page from ApiConfig.API_URL_STATICS, a language code and
 * a page name chosen by type. getURL fills the language into a "prefix + language + /" template
 * and appends the page name for the given TYPE_ constant. News is the one case that strips a
 * language segment afterwards. An unknown type yields only the language-specific prefix.
 */
package com.symerix.staticweb;

import com.symerix.config.ApiConfig;

public class StaticWebURL {

    /**
     * Selectors for getURL, numbered 0 to 13; any other value falls to the default branch.
     */
    public static final int TYPE_GENERAL_CONDITIONS = 0;
    public static final int TYPE_BEST_PRICE = 1;
    public static final int TYPE_HOW_TO_BUY = 2;
    public static final int TYPE_GENERAL_INFORMATION = 3;
    public static final int TYPE_PAYMENT_METHODS = 4;
    public static final int TYPE_SHIPPING_RETURNS = 5;
    public static final int TYPE_POINTS_PROGRAM = 6;
    public static final int TYPE_BILLING = 7;
    public static final int TYPE_VIP_CARD = 8;
    public static final int TYPE_REVIEW_TERMS = 9;
    public static final int TYPE_PRIVACY = 10;
    public static final int TYPE_PAYTPV_TERMS = 11;
    public static final int TYPE_NEWS = 12;
    public static final int TYPE_REFERRAL = 13;

    public static String getURL(int type, String language) {

        // The %s takes the language, so for "es" the prefix becomes API_URL_STATICS + "es/".
        final String baseUrlStatic = ApiConfig.API_URL_STATICS + "%s/";

        String url = "";

        switch (type) {
            case TYPE_GENERAL_CONDITIONS:
                url = String.format(baseUrlStatic, language) + "general-conditions";
                break;
            case TYPE_BEST_PRICE:
                url = String.format(baseUrlStatic, language) + "bestprice";
                break;
            case TYPE_HOW_TO_BUY:
                url = String.format(baseUrlStatic, language) + "how-to-buy";
                break;
            case TYPE_GENERAL_INFORMATION:
                url = String.format(baseUrlStatic, language) + "general-information";
                break;
            case TYPE_PAYMENT_METHODS:
                url = String.format(baseUrlStatic, language) + "payment-methods";
                break;
            case TYPE_SHIPPING_RETURNS:
                url = String.format(baseUrlStatic, language) + "shipping-returns";
                break;
            case TYPE_POINTS_PROGRAM:
                url = String.format(baseUrlStatic, language) + "points-program";
                break;
            case TYPE_BILLING:
                url = String.format(baseUrlStatic, language) + "billing";
                break;
            case TYPE_VIP_CARD:
                url = String.format(baseUrlStatic, language) + "vipcard";
                break;
            case TYPE_REVIEW_TERMS:
                url = String.format(baseUrlStatic, language) + "politica-valoracion-productos";
                break;
            case TYPE_PRIVACY:
                url = String.format(baseUrlStatic, language) + "privacidad";
                break;
            // Maps to the same "payment-methods" page as TYPE_PAYMENT_METHODS.
            case TYPE_PAYTPV_TERMS:
                url = String.format(baseUrlStatic, language) + "payment-methods";
                break;
            case TYPE_NEWS:
                // News are not language-specific: strip the language segment
                url = String.format(baseUrlStatic, language) + "v1/wsnews/news/";
                // String.replace removes every occurrence in the whole address, not only the
                // language segment. For example, a prefix ".../statics/" with "fr" gives
                // ".../statics/fr/v1/wsnews/news/", which becomes ".../statics/v1/wsnews/news/".
                // Language codes other than these three stay in the address.
                url = url.replace("/es","");
                url = url.replace("/pt","");
                url = url.replace("/fr","");
                break;
            case TYPE_REFERRAL:
                url = String.format(baseUrlStatic, language) + "referral";
                break;
            default:
                // Unknown type: the prefix with the language and a trailing slash, with no page
                // name.
                url = String.format(baseUrlStatic, language);
                break;
        }



        // Never null, since every branch assigns a String.format result.
        return url;
    }
}
