/*
 * Robolectric tests cover the cart and checkout: cart lines, packs, coupons, gifts, shipping and
 * payment choices, payment forms and saved cards with a purchase PIN. Setup and checks talk to the
 * shop server directly over HTTP, keeping the session header in a static token, while the app
 * under test talks to the same server through its own requests. signIn copies that token into the
 * app's preferences so the test and the app share one session and one cart. Tests reach checkout
 * along the buy button's path, then drive each payment screen by handing its WebView client the
 * address its page would load and passing the result back to the checkout themselves.
 */
package com.symerix;

import static com.symerix.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.ListView;
import android.widget.TextView;
import com.symerix.cart.CartActivity;
import com.symerix.cart.CartProductsFragment;
import com.symerix.cart.CouponDialog;
import com.symerix.cart.PackDialog;
import com.symerix.cart.checkout.CheckOutActivity;
import com.symerix.cart.checkout.CheckoutCartSingleton;
import com.symerix.cart.checkout.AddAddressDialog;
import com.symerix.cart.checkout.AddPhoneDialog;
import com.symerix.cart.checkout.FinishedErrorActivity;
import com.symerix.cart.checkout.FinishedOKActivity;
import com.symerix.cart.checkout.SermepaActivity;
import com.symerix.account.paytpvcards.CardAddActivity;
import com.symerix.account.paytpvcards.CardForgottenActivity;
import com.symerix.account.paytpvcards.CardListActivity;
import com.symerix.paytpv.AddUserAndPayActivity;
import com.symerix.security.LocalSecurityDialog;
import com.symerix.utils.dialogs.AreYouSureDialog;
import com.symerix.paypal.PayPalActivity;
import com.symerix.paypal.PayPalBraintreeActivity;
import com.symerix.version2.cart.checkout.CheckoutWebViewActivity;
import com.symerix.version2.cart.checkout.MondialRelayActivity;
import com.symerix.version2.cart.checkout.SequraActivity;
import com.symerix.login.LoginActivity;
import com.symerix.version2.cart.checkout.gifts.GiftsActivity;
import com.symerix.version2.cart.checkout.gifts.GiftsFragmentCarousel;
import com.symerix.version2.rating.RatingAppActivity;
import com.symerix.preferences.PreferencesHelper;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest {
    /**
     * Session header value used by every request from this class; raw() replaces it whenever the
     * server sends a new one, and an empty value is sent when no session is wanted.
     */
    private static String token = "";

    /** A request to the shop server in the test's session; the answer's "response". */
    static JSONObject call(String method, String path, String body) throws Exception {
        // optJSONObject gives null when the answer has no "response" object, so callers chaining
        // on the result fail with a NullPointerException then.
        return raw(method, path, body).optJSONObject("response");
    }

    static JSONObject raw(String method, String path, String body) throws Exception {
        // The origin comes from AppHost, whose static block has started the server before any
        // request can be made.
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.SHOP.origin() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("SymeRix", token);
        // Only a non-null body makes the request send one, as UTF-8 JSON; GET and DELETE pass
        // null.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException for an error status, so a refused request fails the
        // test instead of returning a body.
        try (InputStream in = c.getInputStream()) {
            // A new session header replaces the stored token; without one the old token is kept.
            if (c.getHeaderField("Symerix") != null) token = c.getHeaderField("Symerix");
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Signs in as SignInFragment stores it, with an emptied cart holding the given "product_id" lines. */
    static void signIn(String email, String pass, int... products) throws Exception {
        JSONObject r = call("POST", "/v1/wsauth/login", "{\"user_info\":{\"user\":\"" + email + "\",\"pass\":\"" + pass + "\"}}");
        token = r.getString("token");
        // Stores token, user name, the logged flag and the account's zone, so app screens built
        // afterwards use this same session.
        PreferencesHelper p = new PreferencesHelper(RuntimeEnvironment.getApplication());
        p.saveToken(token);
        p.saveUserName(email);
        p.saveLogged(true);
        p.saveGeozoneId(r.getString("geo_zone_id"));
        // Every existing line is deleted by its item_id before the given products are added at one
        // unit each, so lines left by earlier tests are gone.
        JSONArray lines = call("GET", "/v1/wscart/cart", null).getJSONArray("cart");
        for (int i = 0; i < lines.length(); i++) call("DELETE", "/v1/wscart/cart/" + lines.getJSONObject(i).getString("item_id"), null);
        for (int id : products) call("POST", "/v1/wscart/cart", "{\"product_id\":\"" + id + "\",\"units\":1}");
    }

    private static CartActivity cart() {
        CartActivity a = Robolectric.buildActivity(CartActivity.class).setup().get();
        // The cart is ready once the list has an adapter and the loading spinner has gone.
        AppHost.waitFor("cart", () -> list(a).getAdapter() != null && a.findViewById(R.id.pb_cart_products_loading).getVisibility() == View.GONE);
        return a;
    }

    private static ListView list(CartActivity a) {
        return a.findViewById(R.id.lv_cart_products);
    }

    /**
     * Asks the adapter for a fresh row view at position i, so clicks reach the row's listeners
     * even when the row is not laid out.
     */
    private static View row(CartActivity a, int i, int id) {
        ListView l = list(a);
        return l.getAdapter().getView(i, null, l).findViewById(id);
    }

    @Test
    public void cartShowsLinesChangesQuantityAndRemoves() throws Exception {
        signIn("nora@shop.example", "secret555", 101, 104);
        CartActivity a = cart();
        // With products 101 and 104 the adapter is expected to hold three entries and the total to
        // read 33.75€.
        assertEquals(3, list(a).getAdapter().getCount());
        assertEquals("33.75€", text(a, R.id.tv_cart_total));
        row(a, 0, R.id.img_row_cart_item_plus).performClick();
        // The quantity is read from the checkout cart singleton, where it is kept as a string.
        AppHost.waitFor("quantity", () -> "2".equals(CheckoutCartSingleton.getInstance().getProducts().get(0).getQuantity()));
        row(a, 1, R.id.img_row_cart_item_delete).performClick();
        AppHost.waitFor("removed", () -> list(a).getAdapter().getCount() == 2);
        // After removing one entry the stored cart item count must be 2.
        assertEquals(2, new PreferencesHelper(a).getCartNumItems());
    }

    @Test
    public void packLineOpensItsProducts() throws Exception {
        signIn("nora@shop.example", "secret555", 110);
        CartActivity a = cart();
        row(a, 0, R.id.layout_row_cart_product_pack_open).performClick();
        // The pack dialog is found by its fragment tag once the looper has added it, and product
        // 110's pack must list two products.
        AppHost.waitFor("pack", () -> a.getSupportFragmentManager().findFragmentByTag("row_Pack") != null);
        PackDialog d = (PackDialog) a.getSupportFragmentManager().findFragmentByTag("row_Pack");
        assertEquals(2, ((ListView) d.getView().findViewById(R.id.lv_dialog_pack_products)).getAdapter().getCount());
    }

    @Test
    public void buyNeedsSignInAndItems() throws Exception {
        // An empty token starts the next request without a session, and whatever session header
        // the server returns is then saved in the app, so the cart holds a line while no one is
        // signed in.
        token = "";
        call("POST", "/v1/wscart/cart", "{\"product_id\":\"105\"}");
        new PreferencesHelper(RuntimeEnvironment.getApplication()).saveToken(token);
        CartActivity a = cart();
        a.findViewById(R.id.tv_cart_buy).performClick();
        // Buying signed out must toast the must-be-logged message and then open the sign-in
        // screen.
        assertEquals(a.getString(R.string.cart_must_logged), ShadowToast.getTextOfLatestToast());
        AppHost.next(LoginActivity.class);
        // Signing in with no products empties the cart, so buying then gives the empty cart toast.
        signIn("nora@shop.example", "secret555");
        CartActivity empty = cart();
        empty.findViewById(R.id.tv_cart_buy).performClick();
        assertEquals(a.getString(R.string.cart_empty), ShadowToast.getTextOfLatestToast());
    }

    private static CouponDialog coupon(CartActivity a, String code) {
        a.findViewById(R.id.layout_button_coupon).performClick();
        // Runs pending main-looper work so the dialog fragment has been added before it is looked
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        CouponDialog d = (CouponDialog) a.getSupportFragmentManager().findFragmentByTag("coupon");
        ((EditText) d.getView().findViewById(R.id.et_dialog_coupon)).setText(code);
        d.getView().findViewById(R.id.tv_dialog_coupon_ok).performClick();
        return d;
    }

    @Test
    public void couponLowersTheTotalOrShowsTheServersMessage() throws Exception {
        signIn("luis@shop.example", "secret456", 101);
        CartActivity a = cart();
        CouponDialog empty = coupon(a, "");
        // With an empty code the OK button must still be visible.
        assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.tv_dialog_coupon_ok).getVisibility());
        empty.dismiss();
        CouponDialog bad = coupon(a, "NOPE");
        TextView result = bad.getView().findViewById(R.id.tv_dialog_coupon_result);
        AppHost.waitFor("refused", () -> result.getText().length() > 0);
        // A refused code shows the server's message in the dialog's result text.
        assertEquals("El cupón NOPE no es válido", result.getText().toString());
        bad.dismiss();
        coupon(a, "WELCOME10");
        // A valid code must bring the cart fragment's total to 26.36€, and the cart must still
        // hold exactly one products fragment afterwards.
        AppHost.waitFor("discount", () -> ((TextView) a.getSupportFragmentManager().findFragmentByTag("cart_fragment_tag").getView()
                .findViewById(R.id.tv_cart_total)).getText().toString().equals("26.36€"));
        assertEquals(1, a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CartProductsFragment).count());
    }

    /** From the cart through gifts to checkout, as the buy button goes. */
    static CheckOutActivity checkout(String email, String pass, int... products) throws Exception {
        signIn(email, pass, products);
        cart().findViewById(R.id.tv_cart_buy).performClick();
        GiftsActivity g = AppHost.next(GiftsActivity.class);
        AppHost.waitFor("gifts", () -> g.findViewById(R.id.tv_checkout_gifts_continue).isEnabled());
        g.findViewById(R.id.tv_checkout_gifts_continue).performClick();
        CheckOutActivity c = AppHost.next(CheckOutActivity.class);
        AppHost.waitFor("checkout", () -> c.findViewById(R.id.tv_checkout_continue).getVisibility() == View.VISIBLE);
        return c;
    }

    @Test
    public void bankTransferOrderIsConfirmed() throws Exception {
        CheckOutActivity c = checkout("nora@shop.example", "secret555", 101);
        ((EditText) c.findViewById(R.id.et_order_comments)).setText("Llamar antes");
        // Continuing with bank transfer must confirm the order and show the transfer block with
        // the order number in its footer.
        c.findViewById(R.id.tv_checkout_continue).performClick();
        FinishedOKActivity ok = AppHost.next(FinishedOKActivity.class);
        assertEquals(View.VISIBLE, ok.findViewById(R.id.layout_checkout_ok_transfer).getVisibility());
        assertTrue(text(ok, R.id.tv_checkout_ok_transfer_footer).contains(CheckOutActivity.orderNumber));
        // orderNumber is static on CheckOutActivity, so it is read here after the order; the typed
        // note must be stored on the order and the cart must be empty.
        JSONObject order = call("GET", "/v1/wscustomer/customer-orders/" + CheckOutActivity.orderNumber, null).getJSONObject("order");
        assertEquals("Llamar antes", order.getString("customer_note"));
        assertEquals(0, call("GET", "/v1/wscart/cart", null).getJSONArray("cart").length());
        // The confirmation then starts the rating screen.
        RatingAppActivity rating = AppHost.next(RatingAppActivity.class);
        // A second confirmation screen built now must start nothing, so no start is pending
        // afterwards.
        Robolectric.buildActivity(FinishedOKActivity.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        rating.findViewById(R.id.rating_view_rating).performClick();
        rating.findViewById(R.id.button_rating).performClick();
        // Rating and pressing the button must open the store page for this package and finish the
        // rating screen.
        assertEquals("market://details?id=" + rating.getPackageName(), shadowOf(rating).getNextStartedActivity().getDataString());
        assertTrue(rating.isFinishing());
    }

    /** The view under root showing exactly this text. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** Taps the control with this id in the row that shows the text, as the user picks it. */
    static void pick(android.app.Activity a, String text, int id) {
        // Climbs from the matching text view through its parents until one contains the id; the
        // text must be on screen, or v is null and the loop throws.
        View v = find(a.getWindow().getDecorView(), text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        v.findViewById(id).performClick();
    }

    /** Picks in the checkout and waits for its update. */
    private static void choose(CheckOutActivity c, String text, int id) {
        pick(c, text, id);
        // Waits until the latest dialog has closed, which the test takes as the checkout having
        // its update; some dialog must have been shown, since getLatestDialog is dereferenced.
        AppHost.waitFor("update", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The confirmation; the rating screen it may open is set aside. */
    private static FinishedOKActivity ok() {
        FinishedOKActivity f = AppHost.next(FinishedOKActivity.class);
        // Clearing recorded starts drops the rating screen the confirmation may start, so the next
        // AppHost.next sees only later starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return f;
    }

    private static CheckOutActivity pay(String method) throws Exception {
        // Every payment test pays for product 107 on the same account.
        CheckOutActivity c = checkout("nora@shop.example", "secret555", 107);
        choose(c, method, R.id.layout_row_payment_method_select);
        c.findViewById(R.id.tv_checkout_continue).performClick();
        return c;
    }

    private static WebView web(android.app.Activity a, int id) {
        // An id of 0 means the WebView has no id and is taken as the first child of the content
        // root's first child.
        return id != 0 ? a.findViewById(id) : (WebView) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /** The page of a payment form navigates to url, as the provider's page does. */
    private static void navigate(android.app.Activity a, int webId, String url) {
        WebView w = web(a, webId);
        // shouldOverrideUrlLoading is called directly, as a load of that address would call it, so
        // each screen's address handling runs without any page being loaded.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
    }

    /** Hands a finished form's result back to the checkout that started it. */
    private static void back(CheckOutActivity c, android.app.Activity form) {
        assertTrue(form.isFinishing());
        // The form's result code and intent are passed to the checkout by hand, with the form's
        // own intent standing for the request that started it.
        shadowOf(c).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    @Test
    public void pickUpPointAndVipCardChangeTheOrder() throws Exception {
        CheckOutActivity c = checkout("nora@shop.example", "secret555", 101);
        // Choosing the pick-up point must hide the address selection card.
        choose(c, "Punto de recogida", R.id.layout_row_shipping_method_select);
        assertEquals(View.GONE, c.findViewById(R.id.cardview_address_selection_checkout).getVisibility());
        pick(c, "Punto de recogida", R.id.pickPoint);
        MondialRelayActivity m = AppHost.next(MondialRelayActivity.class);
        assertFalse("accept before a point is chosen", m.findViewById(R.id.acceptButton).isEnabled());
        // The bridge object is fetched as the page would see it, under the name MyJSClient.
        MondialRelayActivity.MundialRelayWebViewClient bridge = (MondialRelayActivity.MundialRelayWebViewClient) shadowOf(web(m, R.id.webView)).getJavascriptInterface("MyJSClient");
        Throwable[] thrown = new Throwable[1];
        // the page reports the point on the WebView's bridge thread, not the main one
        Thread page = new Thread(() -> {
            try {
                bridge.jsonMundial("{\"nt_full_pup_id\":\"ES-0042\",\"name\":\"Kiosco Sol\",\"address\":\"Calle Sol 1\"}");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        page.start();
        // join waits for the report to be handled on that thread; anything thrown there is kept in
        // thrown and checked here, since an uncaught error on another thread would not fail the
        // test.
        page.join();
        assertNull(thrown[0]);
        // Accept must stay disabled until the point's report has been taken in, then become
        // enabled.
        AppHost.waitFor("accept", () -> m.findViewById(R.id.acceptButton).isEnabled());
        m.findViewById(R.id.acceptButton).performClick();
        back(c, m);
        // The chosen point's name must then show somewhere in the checkout.
        AppHost.waitFor("point", () -> find(c.getWindow().getDecorView(), "Kiosco Sol") != null);
        ((Switch) c.findViewById(R.id.switch_layout_vda)).setChecked(true);
        // Switching the VIP card on adds a totals line with its label, and switching it off must
        // remove that line again.
        AppHost.waitFor("vip", () -> find(c.findViewById(R.id.layout_checkout_totals), "Tarjeta VIP") != null);
        ((Switch) c.findViewById(R.id.switch_layout_vda)).setChecked(false);
        AppHost.waitFor("no vip", () -> find(c.findViewById(R.id.layout_checkout_totals), "Tarjeta VIP") == null);
        c.findViewById(R.id.tv_checkout_continue).performClick();
        ok();
        JSONObject order = call("GET", "/v1/wscustomer/customer-orders/" + CheckOutActivity.orderNumber, null).getJSONObject("order");
        // The stored order's delivery name and street must be the chosen point's.
        assertEquals("Kiosco Sol, Calle Sol 1", order.getString("delivery_name") + ", " + order.getString("delivery_street_address"));
    }

    @Test
    public void cardPaymentGoesThroughTheBanksForm() throws Exception {
        pay("Tarjeta de crédito");
        SermepaActivity s = AppHost.next(SermepaActivity.class);
        // The bank form's post data must carry a signature field.
        assertTrue(s.getIntent().getStringExtra("post_data").contains("Ds_Signature="));
        navigate(s, R.id.webView_sermepa, "https://shop.example/pedido/Error");
        // An error address leads to the error screen; going back from it must start checkout
        // again, and the cart must still hold its one line.
        FinishedErrorActivity e = AppHost.next(FinishedErrorActivity.class);
        e.onBackPressed();
        assertEquals(CheckOutActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, call("GET", "/v1/wscart/cart", null).getJSONArray("cart").length());
        pay("Tarjeta de crédito");
        // The second form is rebuilt from the same intent with a saved-state bundle, as after a
        // configuration change, and an OK address must still lead to confirmation.
        SermepaActivity turned = Robolectric.buildActivity(SermepaActivity.class, AppHost.next(SermepaActivity.class).getIntent()).setup(new Bundle()).get();
        navigate(turned, R.id.webView_sermepa, "https://shop.example/pedido/OK");
        ok();
    }

    @Test
    public void webFormsEndOnTheProvidersPages() throws Exception {
        CheckOutActivity c = pay("MB WAY");
        CheckoutWebViewActivity w = AppHost.next(CheckoutWebViewActivity.class);
        navigate(w, R.id.webView, "https://mbway.example/pedido/ok");
        // The first two forms end on ok addresses and confirm after their results are passed back.
        back(c, w);
        ok();
        c = pay("Multibanco");
        w = AppHost.next(CheckoutWebViewActivity.class);
        navigate(w, R.id.webView, "https://multibanco.example/pedido/ok");
        back(c, w);
        ok();
        c = pay("PayTPV");
        w = AppHost.next(CheckoutWebViewActivity.class);
        navigate(w, R.id.webView, "https://secure.paytpv.com/paytpv/ko");
        back(c, w);
        // A ko address on the third form passes its result back without any screen being started.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
    }

    @Test
    public void sequraAsksTheShopWhetherTheOrderExists() throws Exception {
        CheckOutActivity c = pay("Sequra");
        SequraActivity s = AppHost.next(SequraActivity.class);
        // A return to the shop server's own origin makes the screen ask the shop about the order;
        // it finishes, and after the result goes back the order is confirmed and the cart emptied.
        navigate(s, 0, AppHost.SHOP.origin() + "/sequra/return");
        AppHost.waitFor("sequra", s::isFinishing);
        back(c, s);
        ok();
        assertEquals(0, call("GET", "/v1/wscart/cart", null).getJSONArray("cart").length());
    }

    @Test
    public void payPalRoutes() throws Exception {
        pay("PayPal");
        // The first route confirms straight from its own screen, with no result passed back to
        // checkout.
        navigate(AppHost.next(PayPalActivity.class), R.id.webView_paypal, "https://shop.example/paypal/ok");
        ok();
        CheckOutActivity c = pay("PayPal (Braintree)");
        PayPalBraintreeActivity b = AppHost.next(PayPalBraintreeActivity.class);
        // The second route passes its result back before confirming, and the cart must be empty
        // afterwards.
        navigate(b, R.id.webView_paypal, "https://shop.example/braintree/return?nonce=fake-valid-nonce&device_data=dd");
        back(c, b);
        ok();
        assertEquals(0, call("GET", "/v1/wscart/cart", null).getJSONArray("cart").length());
    }

    @Test
    public void multibancoReferenceIsShownOnConfirmation() throws Exception {
        pay("Referência Multibanco");
        FinishedOKActivity ok = ok();
        // The confirmation must show the reference block with its title and exactly two fields,
        // the second being the reference line.
        assertEquals(View.VISIBLE, ok.findViewById(R.id.layout_checkout_multibanco).getVisibility());
        assertEquals("Pague no Multibanco", text(ok, R.id.tv_checkout_multibanco_title));
        assertEquals(2, ((ViewGroup) ok.findViewById(R.id.layout_checkout_multibanco_fields)).getChildCount());
        assertEquals("Referência 217 000 269", ((TextView) ((ViewGroup) ok.findViewById(R.id.layout_checkout_multibanco_fields)).getChildAt(1)).getText().toString());
    }

    @Test
    public void giftsNeedAddressAndPhoneThenSpendPoints() throws Exception {
        signIn("luis@shop.example", "secret456", 105);
        ActivityController<CartActivity> shown = Robolectric.buildActivity(CartActivity.class).setup();
        AppHost.waitFor("cart", () -> list(shown.get()).getAdapter() != null);
        shown.get().findViewById(R.id.tv_cart_buy).performClick();
        GiftsActivity g = AppHost.next(GiftsActivity.class);
        // Cycling the cart screen's lifecycle while gifts is in front must leave a single products
        // fragment on its return.
        shown.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one cart list on return", 1, shown.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CartProductsFragment).count());
        // Without an address, gifts must open the add-address dialog.
        AppHost.waitFor("address", () -> g.getSupportFragmentManager().findFragmentByTag("fragment_add_address") instanceof AddAddressDialog);
        // An address added straight on the server makes a new gifts screen open the phone dialog
        // instead, under the same fragment tag.
        call("POST", "/my/addresses.json", "{\"address\":{\"firstname\":\"Luis\",\"address\":\"Calle Sol 2\",\"postcode\":\"28001\",\"city\":\"Madrid\",\"country_iso\":\"ES\"}}");
        GiftsActivity phone = Robolectric.buildActivity(GiftsActivity.class).setup().get();
        AppHost.waitFor("phone", () -> phone.getSupportFragmentManager().findFragmentByTag("fragment_add_address") instanceof AddPhoneDialog);
        // Deleting the first address book entry leaves the account with no address again.
        call("DELETE", "/v1/wscustomer/addresses/" + call("GET", "/v1/wscustomer/addresses", null).getJSONArray("address_books").getJSONObject(0).getString("AddressBookId"), null);
        signIn("nora@shop.example", "secret555", 105);
        GiftsActivity turned = Robolectric.buildActivity(GiftsActivity.class).setup().recreate().get();
        // Recreating a gifts screen must keep exactly one carousel fragment.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GiftsFragmentCarousel).count());
        GiftsActivity a = Robolectric.buildActivity(GiftsActivity.class).setup().get();
        AppHost.waitFor("gifts", () -> find(a.getWindow().getDecorView(), "Shaker 700 Ml") != null);
        pick(a, "Shaker 700 Ml", R.id.gift_cv_points_button);
        // Spending points on a gift adds it to the cart, making two items; callUnchecked lets the
        // throwing call run inside the wait condition.
        AppHost.waitFor("gift", () -> callUnchecked("/v1/wscart/cart").optInt("cart_items") == 2);
        a.findViewById(R.id.tv_checkout_gifts_continue).performClick();
        AppHost.next(CheckOutActivity.class);
    }

    private static JSONObject callUnchecked(String path) {
        try {
            return call("GET", path, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Indexed by digit value, so for the character '7', '7' - '0' is 7 and selects the button for
     * 7.
     */
    private static final int[] DIGITS = {R.id.pin_code_button_0, R.id.pin_code_button_1, R.id.pin_code_button_2, R.id.pin_code_button_3,
            R.id.pin_code_button_4, R.id.pin_code_button_5, R.id.pin_code_button_6, R.id.pin_code_button_7, R.id.pin_code_button_8, R.id.pin_code_button_9};

    /** Opens the PIN dialog with the button and types the PINs on its keyboard. */
    private static LocalSecurityDialog pin(androidx.fragment.app.FragmentActivity a, int button, String... pins) {
        // A button of 0 skips the tap and types into a PIN dialog that is already open.
        if (button != 0) a.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LocalSecurityDialog d = (LocalSecurityDialog) a.getSupportFragmentManager().findFragmentByTag("fragment_LocalSecurityDialog");
        // Each PIN is typed digit by digit, and separate PINs follow the dialog's steps, such as
        // new then repeat; non-digit characters would index outside DIGITS.
        for (String p : pins) for (char ch : p.toCharArray()) d.getView().findViewById(DIGITS[ch - '0']).performClick();
        return d;
    }

    /** Types a card into the card form under root. */
    private static void card(View root, String pan) {
        ((EditText) root.findViewById(R.id.et_layout_card_number)).setText(pan);
        ((EditText) root.findViewById(R.id.et_layout_card_expiry)).setText("1230");
        ((EditText) root.findViewById(R.id.et_layout_card_cw)).setText("123");
    }

    private static int cards() throws Exception {
        // The card list answers with an array under "response", so raw() is used because call()
        // reads an object.
        return raw("GET", "/v1/wscctpv/cclisttokens", null).getJSONArray("response").length();
    }

    @Test
    public void savedCardsAndPurchasePin() throws Exception {
        signIn("luis@shop.example", "secret456");
        org.robolectric.android.controller.ActivityController<CardListActivity> shown = Robolectric.buildActivity(CardListActivity.class).setup();
        CardListActivity list = shown.get();
        AppHost.waitFor("cards", () -> ((ListView) list.findViewById(R.id.lv_cards)).getAdapter() != null);
        // The security section must be hidden while the account has no saved card.
        assertEquals(View.GONE, list.findViewById(R.id.layout_cards_security).getVisibility());
        // Each card number is added through the add screen, waiting for that screen to finish
        // before the next.
        for (String pan : new String[]{"4548812049400004", "5540500001000004"}) {
            list.findViewById(R.id.tv_cards_add_button).performClick();
            CardAddActivity add = AppHost.next(CardAddActivity.class);
            card(add.getWindow().getDecorView(), pan);
            add.findViewById(R.id.tv_cards_add_card_button).performClick();
            AppHost.waitFor("card added", add::isFinishing);
        }
        assertEquals(2, cards());
        PreferencesHelper prefs = new PreferencesHelper(list);
        // Setting a PIN types it twice and stores it as the purchase PIN.
        pin(list, R.id.tv_cards_add_pin, "1234", "1234");
        assertEquals("1234", prefs.getPinBuy());
        LocalSecurityDialog change = pin(list, R.id.tv_cards_change_pin, "9999");
        // A wrong current PIN shows the error and leaves the dialog open; the same dialog then
        // takes the current PIN and the new one twice.
        assertEquals(list.getString(R.string.card_pin_error), ((TextView) change.getView().findViewById(R.id.tv_dialog_pin_error)).getText().toString());
        pin(list, 0, "1234", "5678", "5678");
        assertEquals("5678", prefs.getPinBuy());
        // Removing with the current PIN must clear the stored PIN to null.
        pin(list, R.id.tv_cards_remove_pin, "5678");
        assertNull(prefs.getPinBuy());
        // Pausing and resuming reloads the list, whose first number must show the first six and
        // last four digits with the rest masked.
        shown.pause().resume();
        ListView l = list.findViewById(R.id.lv_cards);
        AppHost.waitFor("list", () -> l.getAdapter().getCount() == 2);
        assertEquals("454881******0004", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.tv_row_customer_card_number)).getText().toString());
        View delete = l.getAdapter().getView(0, null, l).findViewById(com.symerix.app.R.id.img_row_customer_card_delete);
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ((AreYouSureDialog) list.getSupportFragmentManager().findFragmentByTag("fragment_Areyousure")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("deleted", () -> cardsUnchecked() == 1);
        // The forgotten-PIN screen's OK must remove every remaining saved card.
        list.findViewById(R.id.tv_cards_pin_forgotten).performClick();
        CardForgottenActivity forgotten = AppHost.next(CardForgottenActivity.class);
        forgotten.findViewById(R.id.tv_card_forgotten_ok).performClick();
        AppHost.waitFor("all removed", () -> cardsUnchecked() == 0);
    }

    private static int cardsUnchecked() {
        try {
            return cards();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void savedCardAsksThePinAndANewCardPays() throws Exception {
        CheckOutActivity c = checkout("nora@shop.example", "secret555", 107);
        // A PIN is stored before paying with a saved card, so continuing asks for it.
        new PreferencesHelper(c).savePinBuy("1234");
        choose(c, "VISA 454881******0004", R.id.layout_row_child_payment_method_select);
        c.findViewById(R.id.tv_checkout_continue).performClick();
        // The forgotten link in the PIN dialog opens its screen; continuing again and typing the
        // right PIN then confirms the order.
        pin(c, 0).getView().findViewById(R.id.tv_dialog_pin_forgotten).performClick();
        AppHost.next(CardForgottenActivity.class);
        c.findViewById(R.id.tv_checkout_continue).performClick();
        pin(c, 0, "1234");
        ok();
        c = checkout("nora@shop.example", "secret555", 107);
        pick(c, c.getString(R.string.card_add_subtitle), R.id.layout_row_child_payment_method_new_card);
        // The new card row must start the add-and-pay screen with parent module id 4.
        AddUserAndPayActivity pay = AppHost.next(AddUserAndPayActivity.class);
        assertEquals("4", pay.getIntent().getStringExtra("parent_module_id"));
        card(pay.getWindow().getDecorView(), "4000000000000002");
        pay.findViewById(R.id.tv_add_user_and_pay_button).performClick();
        // The confirmation must be told the card was saved, and checkout's order number must match
        // the newest order on the server.
        assertTrue(ok().getIntent().getBooleanExtra("card_saved", false));
        String newest = call("GET", "/v1/wscustomer/customer-orders", null).getJSONArray("orders").getJSONObject(0).getString("order_id");
        assertEquals(newest, CheckOutActivity.orderNumber);
    }
}
