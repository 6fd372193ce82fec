// Stand-in for Google Analytics v4's ecommerce.ProductAction (play-services-analytics-impl is not served); written from
// the app's calls.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each setter's value in one map under its hit key, and params() hands out that same map.
 */
public class ProductAction {
    private final Map<String, String> params = new HashMap<>();

    public ProductAction(String action) {
        params.put("&pa", action);
    }

    public ProductAction setTransactionId(String id) {
        params.put("&ti", id);
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        params.put("&ta", affiliation);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        params.put("&tr", Double.toString(revenue));
        return this;
    }

    public ProductAction setTransactionShipping(double shipping) {
        params.put("&ts", Double.toString(shipping));
        return this;
    }

    public Map<String, String> params() {
        return params;
    }
}
