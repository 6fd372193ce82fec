/*
 * Holds one process-wide copy of the cart being checked out: a flattened product list, a running
 * unit count and the cart totals, each built from a JSON array. setProducts and setTotals each
 * replace their list wholesale. The getters return those same lists, so callers see whatever the
 * last set call produced. Before any set call both lists are null and the count is zero.
 */
package com.symerix.cart.checkout;

import com.symerix.cart.CartProduct;
import com.symerix.cart.CartTotal;

import java.util.ArrayList;

import org.json.JSONArray;

public class CheckoutCartSingleton {
    private int numProducts;
    private ArrayList<CartProduct> products;
    private ArrayList<CartTotal> totals;

    private static CheckoutCartSingleton mInstance = null;

    private CheckoutCartSingleton() {
    }

    public static CheckoutCartSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new CheckoutCartSingleton();
        }
        return mInstance;
    }

    public int getNumProducts() {
        return numProducts;
    }

    public ArrayList<CartProduct> getProducts() {
        return products;
    }

    public ArrayList<CartTotal> getTotals() {
        return totals;
    }

    public void setProducts(JSONArray productsArray, String currency) {
        numProducts = 0;
        products = new ArrayList<>();

        for (int i = 0; i < productsArray.length(); i++) {
            CartProduct product = CartProduct.generateCartProduct(productsArray.optJSONObject(i), false);
            product.setCurrency(currency);
            products.add(product);

            // Counts units, not lines: two products with quantities 2 and 3 give numProducts 5. A
            // quantity that is not a whole number makes Integer.parseInt throw partway, leaving
            // the product list only partly rebuilt.
            numProducts += Integer.parseInt(product.getQuantity());

            // Gifts attached to a product are added right after their parent, marked by the true
            // second argument to generateCartProduct, and their quantities add to the same count.
            JSONArray childrenGifts = productsArray.optJSONObject(i).optJSONArray("ChildrenGifts");

            if (childrenGifts != null && childrenGifts.length() > 0) {
                for (int j = 0; j < childrenGifts.length(); j++) {
                    CartProduct productChild = CartProduct.generateCartProduct(childrenGifts.optJSONObject(j), true);
                    productChild.setCurrency(currency);
                    products.add(productChild);
                    numProducts += Integer.parseInt(productChild.getQuantity());
                }
            }
        }
    }

    public void setTotals(JSONArray totalsArray) {
        totals = new ArrayList<>();

        for (int i = 0; i < totalsArray.length(); i++) {
            CartTotal total = CartTotal.generateCartTotal(totalsArray.optJSONObject(i));
            totals.add(total);
        }
    }
}
