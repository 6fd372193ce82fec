// Stand-in for Google Analytics v4's HitBuilders (play-services-analytics-impl is not served); written from the app's
// calls. A hit is a map of measurement parameters.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> params = new HashMap<>();
        private int products;

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }

        /**
         * This is package-private here, while the library's set is public, so only these builders
         * can add raw parameters.
         */
        final T set(String key, String value) {
            params.put(key, value);
            return self();
        }

        public T addProduct(Product product) {
            products++;
            for (Map.Entry<String, String> e : product.params().entrySet()) params.put("&pr" + products + e.getKey(), e.getValue());
            return self();
        }

        public T setProductAction(ProductAction action) {
            params.putAll(action.params());
            return self();
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }
    }
}
