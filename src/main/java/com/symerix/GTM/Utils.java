package com.symerix.GTM;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.symerix.SymerixApp;
import com.symerix.cart.CartProduct;
import com.symerix.cart.CartTotal;

import java.util.ArrayList;

/**
 * Class for utils. This class isn't instantiable
 */

public class Utils {

    // Private constructor to avoid instantiation
    private Utils() {

    }

    /**
     * The screen name is set on the tracker before the hit is built, so the screen view carries
     * it. It stays set on the tracker for later hits.
     */
    public static void pushOpenScreenEvent(SymerixApp application, String screenName) {

        Tracker t = application.getDefaultTracker();

        // Without a tracker nothing is sent and no error is raised.
        if (t == null) {
            return;
        }

        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Method to publish a purchase event to Google Analytics Enhanced Ecommerce
     *
     * @param application    Application where get the tracker to send the event
     * @param products       Products in the order
     * @param totals         Totals of the order
     * @param transaction_id Id of the order
     */
    public static void pushPurchaseEvent(SymerixApp application, ArrayList<CartProduct> products,
                                         ArrayList<CartTotal> totals, String transaction_id) {

        Tracker t = application.getDefaultTracker();

        // Same rule as for screen views: no tracker, no event.
        if (t == null) {
            return;
        }

        // Validate that we have product and totals data
        if (products == null || products.size() == 0 || totals == null || totals.size() == 0) {
            // An order with no products or no totals sends no event at all.
            return;
        }

        // Build Event to Google Analytics
        HitBuilders.HitBuilder purchase_builder = new HitBuilders
                .EventBuilder()
                .setAction("Purchase")
                .setCategory("EEC")
                .setLabel(transaction_id);

        // Add order products
        for (int i = 0; i < products.size(); i++) {
            Product product = new Product();

            product.setId(products.get(i).getId());
            product.setName(products.get(i).getName());
            try {
                product.setPrice(Double.parseDouble(products.get(i).getPrice()
                        .replaceAll("€", "")));
            } catch (NumberFormatException e) {
                // Invalid value
            }
            try {
                product.setQuantity(Integer.parseInt(products.get(i).getQuantity()));
            } catch (NumberFormatException e) {
                // Invalid value
            }

            // Each cart line becomes one Product on the purchase event.
            purchase_builder.addProduct(product);
        }

        // Get delivery and total costs
        float revenue = 0, shipping = 0;
        // The last entry flagged as total, or as delivery, decides that amount. A value like
        // "12.50€" becomes 12.5. A value with a comma, such as "12,50€", fails to parse and gives
        // 0.
        for (int j = 0; j < totals.size(); j++) {

            // One entry can be both total and delivery, and then feeds both amounts.
            if (totals.get(j).isTotal()) {
                // Reset before parsing, so an unparseable entry yields 0 rather than an earlier
                // entry's amount.
                revenue = 0;
                try {
                    revenue = Float.parseFloat(totals.get(j).getValue()
                            .replaceAll("€", ""));
                } catch (NumberFormatException e) {
                    // Invalid value
                }
            }

            if (totals.get(j).isDelivery()) {
                shipping = 0;
                try {
                    shipping = Float.parseFloat(totals
                            .get(j).getValue()
                            .replaceAll("€", ""));
                } catch (NumberFormatException e) {
                    // Invalid value
                }
            }
        }

        // Complete the Event with revenue, affiliate, etc
        purchase_builder.setProductAction(new ProductAction("purchase")
                .setTransactionId(transaction_id)
                .setTransactionAffiliation(" Symerix - App ")
                .setTransactionRevenue(revenue)
                .setTransactionShipping(shipping));

        // Publish the event
        t.send(purchase_builder.build());
    }

}
