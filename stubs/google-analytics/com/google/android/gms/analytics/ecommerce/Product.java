// Stand-in for Google Analytics v4's ecommerce.Product (play-services-analytics-impl is not served); written from the
// app's calls.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * The name, price and quantity keys here are full words, so a hit gets &pr1name, not the
 * protocol's &pr1nm, &pr1pr and &pr1qt.
 */
public class Product {
    private final Map<String, String> params = new HashMap<>();

    public Product setId(String id) {
        params.put("id", id);
        return this;
    }

    public Product setName(String name) {
        params.put("name", name);
        return this;
    }

    public Product setPrice(double price) {
        params.put("price", String.valueOf(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        params.put("quantity", String.valueOf(quantity));
        return this;
    }

    public Map<String, String> params() {
        return params;
    }
}
