/*
 * Drives the checkout screen: it loads the customer's address book, then the order, lets the user
 * change address, shipping, payment and the VIP card option, and finally confirms the order and
 * hands off to whichever payment screen the confirm response selects. Each server request built
 * here goes through the shared Volley queue and comes back to one of the listener fields. The
 * order listener rebuilds the shared payload and redraws the panels, and each selection change
 * sends a PUT that returns to that same listener. The addresses must arrive before the first order
 * load, and Continue appears only after an order has loaded, because confirming reads the payload
 * built from that response. Results from the payment, pick-up point and Braintree screens return
 * through onActivityResult, which keeps or deletes a newly created PayTPV card token.
 */
package com.symerix.cart.checkout;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.account.addresses.Address;
import com.symerix.account.paytpvcards.CardForgottenActivity;
import com.symerix.cart.CartTotal;
import com.symerix.paypal.PayPalActivity;
import com.symerix.paypal.PayPalBraintreeActivity;
import com.symerix.paytpv.AddUserAndPayActivity;
import com.symerix.paytpv.CreditCard;
import com.symerix.paytpv.PaytpvManager;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.security.LocalSecurityDialog;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.utils.analytics.FirebaseAnalyticsSymerix;
import com.symerix.utils.anim.EspandCollapse;
import com.symerix.version2.cart.checkout.CheckoutWebViewActivity;
import com.symerix.version2.cart.checkout.MondialRelayActivity;
import com.symerix.version2.cart.checkout.SequraActivity;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements two sets of callbacks. The PayTPV add-user callbacks are what the card path waits on
 * before confirming. The local PIN dialog callbacks gate confirmation when a main child payment
 * method is selected.
 */
public class CheckOutActivity extends BaseSymerixActivity implements PaytpvManager.OnPaytpvAddUserListener, LocalSecurityDialog.LocalSecurityDialogListener {

    /**
     * Request code shared by every dynamic-form screen (PayTPV, Multibanco, MB Way and Sequra), so
     * onActivityResult relies on the payTPV flag to know whether the result came from the PayTPV
     * form.
     */
    private static int SEQURARESULT = 1;

    /**
     * Request code for the pick-up point screen; its result carries the chosen point's id and
     * info, which are stored and sent with every later order update.
     */
    private static int MONDIALRELAYRESULT = 2;
    private final int ALERT_COLLAPSE_DP_MS = 5;
    private final int ALERT_EXPAND_DP_MS = 8;
    private ActionBar mActionBar;
    private LinearLayout layoutAlertContainer;
    /**
     * Custom panels that draw each part of the order and report the user's choices back through
     * the callbacks passed in showAddresses, showShippingMethods, showPaymentMethods and
     * showVipCardUse.
     */
    private LayoutAddressSelection layoutAddressSelection;
    private LayoutShippingMethod layoutShipping;
    private LayoutPaymentMethod layoutPaymentMethod;
    private LayoutVipCardUse layoutVipCardUse;
    private CardView cardviewVipcardUse, cardViewAddresses;
    /**
     * Address book from wscustomer/addresses; filled by showListResponse before the first order
     * load and marked with the default entry by showAddresses.
     */
    private ArrayList<Address> addresses;
    /**
     * Rebuilt on every showPaymentMethods: non-main methods go here, main non-parent methods go to
     * mainPaymentMethods.
     */
    private ArrayList<PaymentMethod> paymentMethods;
    private ArrayList<PaymentMethod> mainPaymentMethods;
    /**
     * Order body built from the last order response by generatePayload, then extended by
     * confirmOrder and onAddUserSuccess. It is replaced wholesale on every successful order load
     * or update, so anything added to it before a reload is lost.
     */
    private JSONObject payload;
    /**
     * The main payment method marked as a parent. Its id prefixes the payment_module_id built
     * after a new PayTPV user is created, and it is reset to null on each payment method redraw.
     */
    private PaymentMethod parentMainPaymentMethod;
    private LayoutOrderComments layoutOrderComments;
    private LinearLayout layoutTotals;
    /**
     * Current selections sent by updateOrder, each left out of the update body while null.
     * mondialRelayId and mondialRelayInfo are set only from the pick-up point result and are never
     * cleared here.
     */
    private String addressBookId, mondialRelayId, mondialRelayInfo, shippingMethodId, paymentMethodId, paymentMethodName;
    /**
     * Loading dialog; showLoadingDialog replaces it with a new instance for each request.
     */
    private ProgressDialog mDialog;
    private TextView tvContinue;
    private PreferencesHelper preferences;
    /**
     * Order number from the last complete confirm response; openFinishedScreen reads it for the
     * purchase analytics event. Being static, it keeps its value across instances of this
     * activity.
     */
    public static String orderNumber;

    /**
     * True when the first selected payment method in the order response is both main and child.
     * With a stored buy PIN, this makes Continue ask for the PIN before confirming.
     */
    private boolean isMainChildPaymentMethodSelected = false;

    /**
     * Id and token of a PayTPV user created during this checkout. Set in onAddUserSuccess and used
     * afterwards to keep the card when the save box is ticked, or to delete it once the order
     * succeeds or fails.
     */
    private String created_paytpv_id_user, created_paytpv_token_user;

    /**
     * Error handler used only by loadOrder. Unlike errorListener it does not reload the order, so
     * a failing order load ends with one message instead of requesting the order again.
     */
    private final Response.ErrorListener orderErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            showError(getString(R.string.comm_generic_error));
        }
    };

    /**
     * Set by openDynamicForm only for payment id 20, so the shared SEQURARESULT branch in
     * onActivityResult handles the PayTPV tokens just for that form.
     */
    private Boolean payTPV = false;

    /**
     * Handles the payment-data request that loadPayment starts for is_cc orders; on success it
     * passes the response object to openSermepa, which turns it into POST data.
     */
    private final Response.Listener<JSONObject> successPaymentListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            try {

                // The server reports failures inside result.error with a readable description even
                // when the HTTP call succeeds, so this check comes before the response body is
                // read.
                if (response.optJSONObject("result").optBoolean("error")) {
                    String errorMsg = response.optJSONObject("result").optString("description");
                    showError(errorMsg);
                } else {

                    JSONObject sermepaParams = response.optJSONObject("response");
                    openSermepa(sermepaParams);


                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Handles the confirm PUT from confirmOrder and decides where checkout goes next. Response
     * flags are checked in a fixed order, so an order flagged both is_cc and is_paypal goes to the
     * card payment request and never to PayPal.
     */
    private final Response.Listener<JSONObject> successConfirmListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (mDialog != null && mDialog.isShowing() && (!isFinishing())) {
                mDialog.dismiss();
            }
            try {

                if (response.optJSONObject("result").optBoolean("error")) {
                    String errorMsg = response.optJSONObject("result").optString("description");
                    showError(errorMsg);
                    // A PayTPV user created just before this confirm is no longer needed once the
                    // server rejects the order, so its token is deleted whatever the save box
                    // says.
                    if(created_paytpv_id_user != null && created_paytpv_token_user != null){
                        deleteTokenInBack(created_paytpv_id_user, created_paytpv_token_user);
                    }
                } else {
                    JSONObject responseConfirm = response.optJSONObject("response");
                    boolean isComplete = responseConfirm.optBoolean("complete");
                    try{
                        FacebookAnalyticsSingleton.getInstance(CheckOutActivity.this).eventCheckOutCompleted(isComplete);
                    }catch(Exception ex){
                        //Facebook Analytics no obligatorio
                    }
                    // Incomplete orders skip every payment path and fall to the alerts branch
                    // below.
                    if(isComplete){
                        // Stored before dispatching so openFinishedScreen can report it, whichever
                        // path leads there.
                        orderNumber = responseConfirm.optString("order_number");

                        if(responseConfirm.optBoolean("is_cc")){

                            loadPayment();

                        }else if(responseConfirm.optBoolean("is_paypal")){

                            openPayPal(responseConfirm);

                        }else if(isBraintree(responseConfirm.optJSONArray("payment_methods"))){

                            // Braintree takes two confirms. On the first there is no nonce,
                            // optString returns an empty string, and the Braintree screen opens.
                            // Its RESULT_OK brings a nonce back through onActivityResult to
                            // confirmOrder, which adds it to the payload, and the second response
                            // reaches openFinishedScreen.
                            String braintreeNonce = payload.optString("payment_braintree_nonce");

                            if (braintreeNonce.matches("")) {
                                openPayPalBraintree(responseConfirm);
                            }else {
                                openFinishedScreen(true, responseConfirm);
                            }

                        }else if(responseConfirm.optBoolean("is_dynamic_form")){

                            openDynamicForm(responseConfirm);

                        }else if(responseConfirm.optBoolean("is_paytpv")){
                            // No further payment screen follows for PayTPV: the token is kept or
                            // dropped according to the save box, then the order goes straight to
                            // the finished screen.
                            if(created_paytpv_id_user != null && created_paytpv_token_user != null){
                                if(layoutPaymentMethod.saveCreditCard()) {
                                    //Tarjeta a guardar
                                    addTokenInBack(created_paytpv_id_user, created_paytpv_token_user);
                                } else {
                                    deleteTokenInBack(created_paytpv_id_user, created_paytpv_token_user);
                                }
                            }
                            openFinishedScreen(true, responseConfirm);
                        }else{

                            openFinishedScreen(true, responseConfirm);

                        }
                    }else {
                        // Alerts from an incomplete confirm are shown on this screen so the user
                        // can correct the order; with no alerts the error screen opens instead.
                        JSONArray alerts = responseConfirm.optJSONArray("alerts");
                        if(alerts != null && alerts.length() > 0){
                            loadConfirmAlerts(alerts);
                        }else{
                            openFinishedScreen(false, responseConfirm);
                        }
                    }
                }
            } catch (Exception e) {
                showError(getString(R.string.comm_unexpected_error));
            }
        }
    };
    /**
     * Value of the last totalization row, set by showTotalization; sent with the payment analytics
     * event and passed to the new-card screen.
     */
    private String totalPrice = "";

    /**
     * Handles cancelling the VIP card discount; on success the whole order is reloaded so totals
     * and panels show the change.
     */
    private final Response.Listener<JSONObject> vipCardCancelConsumeSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            try {

                if (response.optJSONObject("result").optBoolean("error")) {
                    String errorMsg = response.optJSONObject("result").optString("description");
                    showError(errorMsg);
                } else {

                    loadOrder();

                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Handles applying the VIP card discount. As with the cancel listener, success only triggers
     * loadOrder; nothing in the response body is read beyond the error check.
     */
    private final Response.Listener<JSONObject> vipCardConsumeSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            try {

                if (response.optJSONObject("result").optBoolean("error")) {
                    String errorMsg = response.optJSONObject("result").optString("description");
                    showError(errorMsg);
                } else {

                    loadOrder();

                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Handles both the initial order load and each selection update. The payload is rebuilt before
     * the panels are drawn, because the payment selection callbacks installed while drawing read
     * payload.
     */
    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            try {

                if (response.optJSONObject("result").optBoolean("error")) {
                    String code                = response.optJSONObject("result").optString("code");
                    // Code -3 opens the add-address dialog and -4 the add-phone dialog, each
                    // showing the server's description. Both return early, so no toast appears.
                    // matches acts as an exact comparison here because these strings hold no regex
                    // characters.
                    if(code.matches("-3")){
                        FragmentManager fm = getSupportFragmentManager();
                        AddAddressDialog alertdFragment = AddAddressDialog.newInstance(response.optJSONObject("result").optString("description"));
                        alertdFragment.show(fm, "fragment_add_address");
                        return;
                    }
                    if(code.matches("-4")){
                        FragmentManager fm = getSupportFragmentManager();
                        AddPhoneDialog alertdFragment = AddPhoneDialog.newInstance(response.optJSONObject("result").optString("description"));
                        alertdFragment.show(fm, "fragment_add_phone");
                        return;
                    }
                    String errorMsg = response.optJSONObject("result").optString("description");
                    showError(errorMsg);
                } else {

                    JSONObject responseCheckOut = response.optJSONObject("response");
                    generatePayload(responseCheckOut);
                    parseResponseJSON(responseCheckOut);
                    loadAlerts(responseCheckOut);

                    // Continue stays hidden from onCreate until this point, because its click
                    // handler reads payload, which is null before the first successful order
                    // response.
                    tvContinue.setVisibility(View.VISIBLE);


                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Handles the address book request; the parsed list must exist before the first order load,
     * because showAddresses marks the default entry in it.
     */
    private final Response.Listener<JSONObject> successListListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            try {

                if (response.optJSONObject("result").optBoolean("error")) {
                    String errorMsg = response.optJSONObject("result").optString("description");
                    showError(errorMsg);
                } else {

                    // This local name shadows the addresses field; showListResponse rebuilds the
                    // field from it.
                    JSONArray addresses = response.optJSONObject("response").optJSONArray("address_books");
                    showListResponse(addresses);

                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Shared error handler for the address, update, confirm, VIP card and payment requests. It
     * drops a freshly created PayTPV token unless the card is to be saved, clears the stored id
     * and token, toasts, and reloads the order to resync the screen.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (payload != null && payload.optBoolean("is_paytpv") && created_paytpv_id_user != null && created_paytpv_token_user != null){
                if(!layoutPaymentMethod.saveCreditCard()){
                    deleteTokenInBack(created_paytpv_id_user, created_paytpv_token_user);
                }
            }
            // Cleared even when the token was kept, so a later confirm only acts on tokens created
            // after this point.
            created_paytpv_id_user = null;
            created_paytpv_token_user = null;
            showError(getString(R.string.comm_generic_error));
            loadOrder();
        }
    };

    /**
     * Card chosen in payWithPayTPV; addTokenInBack saves this object with the new user's token, so
     * payWithPayTPV must run first.
     */
    private CreditCard card;
    /**
     * Bank data of the selected payment method from the last showPaymentMethods; attached to the
     * success screen when present.
     */
    private BankData bankdata = null;

    /**
     * Saves the new PayTPV user's token together with the card picked in payWithPayTPV; nothing
     * here waits for the result.
     */
    private void addTokenInBack(String idUser, String tokenUser) {
        //Tokenizar la tarjeta:
        PaytpvManager paytpvManager = new PaytpvManager(CheckOutActivity.this);
        paytpvManager.rememberToken(idUser, tokenUser, card);
    }

    /**
     * Handles returns from the dynamic-form screens, the pick-up point screen and the Braintree
     * screen. Result codes other than the ones checked leave the order and any created token as
     * they are.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SEQURARESULT) {
            if (resultCode == RESULT_OK) {
                if(created_paytpv_id_user != null && created_paytpv_token_user != null){
                    // Only the PayTPV form created the token, so results from the other forms
                    // sharing this request code leave it alone.
                    if(payTPV) {
                        if (layoutPaymentMethod.saveCreditCard()) {
                            //Tarjeta a guardar
                            addTokenInBack(created_paytpv_id_user, created_paytpv_token_user);
                        } else {
                            deleteTokenInBack(created_paytpv_id_user, created_paytpv_token_user);
                        }
                    }
                }
                // No confirm response exists on this path, so the finished screen gets no pending
                // payment details.
                openFinishedScreen(true, null);
            }else if (resultCode == RESULT_CANCELED){
                // A cancelled form without extras closes with no message; any message found among
                // the extras is shown as a toast.
                if(data != null){
                    // Sequra and the web-view forms each return it under their own key.
                    String message = data.hasExtra(SequraActivity.Companion.getMESSAGE()) ? data.getStringExtra(SequraActivity.Companion.getMESSAGE())
                            : data.getStringExtra(CheckoutWebViewActivity.Companion.getMESSAGE());
                    if(message != null){
                        showError(message);
                    }
                }
                if(created_paytpv_id_user != null && created_paytpv_token_user != null){
                    if(payTPV) {
                        deleteTokenInBack(created_paytpv_id_user, created_paytpv_token_user);
                    }
                }
            }
        }else if (requestCode == MONDIALRELAYRESULT) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    String pupInfo = data.getStringExtra(MondialRelayActivity.Companion.getJSON());
                    String pupId = data.getStringExtra(MondialRelayActivity.Companion.getID());
                    // Both extras are needed; a partial result keeps the previous pick-up point
                    // and sends no update.
                    if(pupInfo != null && pupId != null) {
                        this.mondialRelayInfo = pupInfo;
                        this.mondialRelayId = pupId;
                        // The stored point is sent with this update and every later updateOrder.
                        updateOrder();
                    }
                }
            }
        } else if (requestCode == REQUEST_PAYPAL_BRAINTREE) {
            // confirmOrder puts the nonce and device data into the payload only when
            // payment_module_id is 26 and both are non-null. A cancelled Braintree screen sends
            // nothing.
            if(resultCode == RESULT_OK && null != data) {
                String nonce = data.getStringExtra("nonce");
                String deviceData = data.getStringExtra("device_data");
                confirmOrder(nonce, deviceData);
            }
        }
    }

    /**
     * Called by PaytpvManager when creating the card user fails; no order is confirmed and the
     * user stays on checkout.
     */
    public void onAddUserError(int error, String errorDescription) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        Toast.makeText(this, errorDescription, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by PaytpvManager after addUser succeeds. payment_module_id becomes the parent id,
     * user id and token joined by '-'; for example, parent 7, user U1 and token T1 give 7-U1-T1.
     * The order is then confirmed with that value, and the id and token are kept for the later
     * keep-or-delete decision.
     */
    public void onAddUserSuccess(String idUser, String tokenUser) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        try {
            payload.put("payment_module_id", parentMainPaymentMethod.getId() + "-" + idUser + "-" + tokenUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        created_paytpv_id_user = idUser;
        created_paytpv_token_user = tokenUser;
        confirmOrder(null, null);
    }

    /**
     * Back closes checkout with the reverse slide animation, the same as the home button in
     * onOptionsItemSelected.
     */
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    /**
     * Sets up the toolbar and views, then starts the request chain: addresses first, whose
     * listener calls loadOrder.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        Toolbar toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);

        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getString(R.string.checkout_title));

        preferences = new PreferencesHelper(this);

        mDialog = new ProgressDialog(this);
        layoutAlertContainer = (LinearLayout) findViewById(R.id.layout_alert_container_checkout);
        tvContinue = (TextView) findViewById(R.id.tv_checkout_continue);
        tvContinue.setVisibility(View.GONE);
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // PayTPV orders first create a card user, and confirmOrder runs from
                // onAddUserSuccess. Other orders confirm at once, unless a buy PIN is stored and a
                // main child method is selected; then the PIN dialog confirms on success.
                if (payload.optBoolean("is_paytpv")) {
                    payWithPayTPV();
                } else {
                    if(preferences.getPinBuy() != null && isMainChildPaymentMethodSelected){
                        FragmentManager fm = getSupportFragmentManager();
                        DialogFragment localSecurityDialog = LocalSecurityDialog.newInstance(4);
                        localSecurityDialog.show(fm, "fragment_LocalSecurityDialog");
                        // Runs the show transaction now so getDialog returns the created dialog
                        // and touching outside it can be disabled.
                        fm.executePendingTransactions();
                        if (localSecurityDialog.getDialog() != null) {
                            localSecurityDialog.getDialog().setCanceledOnTouchOutside(false);
                        }
                    } else{
                        confirmOrder(null, null);
                    }
                }
            }
        });

        layoutAddressSelection = (LayoutAddressSelection) findViewById(R.id.layout_address_selection_checkout);
        layoutShipping = (LayoutShippingMethod) findViewById(R.id.layout_shipping_method_checkout);
        layoutPaymentMethod = (LayoutPaymentMethod) findViewById(R.id.layout_payment_checkout);
        cardviewVipcardUse = (CardView) findViewById(R.id.cardview_vipcard_use_checkout);
        layoutVipCardUse = (LayoutVipCardUse) findViewById(R.id.layout_vipcard_use_checkout);
        cardViewAddresses = (CardView) findViewById(R.id.cardview_address_selection_checkout);
        layoutOrderComments = (LayoutOrderComments) findViewById(R.id.layout_order_comments);
        layoutTotals = (LinearLayout) findViewById(R.id.layout_checkout_totals);


        loadAddresses();
    }

    /**
     * Adds no items of its own; whatever the base class adds is kept.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Cancelling the PIN does nothing, so the order stays unconfirmed and Continue can be pressed
     * again.
     */
    public void onLocalSecurityDialogCancel(String stringPIN) {

    }

    /**
     * Opens the forgotten-PIN screen on top of checkout, which stays open underneath.
     */
    public void onLocalSecurityDialogPINForgotten() {
        startActivity(new Intent().setClass(this, CardForgottenActivity.class));
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
    }

    /**
     * A correct PIN confirms the order with no Braintree values.
     */
    public void onLocalSecurityDialogSuccess(String stringPIN) {
        confirmOrder(null, null);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Dismisses the loading dialog when another screen, such as a payment form, comes to the
     * front, so it is not left showing over the paused window.
     */
    public void onPause() {
        super.onPause();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * Rebuilds the payload field from an order response. It takes the default address, the first
     * selected payment method, the selected shipping method, four payment type flags, and the
     * current comment with confirm set to true. The confirm key is absent from the body
     * updateOrder sends to the same PUT endpoint.
     */
    private JSONObject generatePayload(JSONObject response) {
        payload = new JSONObject();

        JSONObject defaultAddressBook = response.optJSONObject("address");
        try {
            payload.put("address_book_id", defaultAddressBook.optString("AddressBookId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray paymentMethods = response.optJSONArray("payment_methods");

        // Only the first selected payment method is taken into account
        for (int index = 0; index < paymentMethods.length(); index++) {
            if (paymentMethods.optJSONObject(index).optBoolean("selected")) {
                try {
                    payload.put("payment_module_id", paymentMethods.optJSONObject(index).optString("payment_module_id"));
                    // Only a method that is both main and child turns the PIN check on; any other
                    // first selected method turns it off.
                    if (paymentMethods.optJSONObject(index).optBoolean("main_payment_module")
                            && (paymentMethods.optJSONObject(index).optBoolean("child_payment_module"))) {
                        isMainChildPaymentMethodSelected = true;
                        break;
                    }
                    isMainChildPaymentMethodSelected = false;
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        JSONArray shippingMethods = response.optJSONArray("shipping_methods");
        // This loop has no break, so when several shipping methods are selected the last one sets
        // shipping_method_id.
        for (int index = 0; index < shippingMethods.length(); index++) {
            if (shippingMethods.optJSONObject(index).optBoolean("selected")) {
                try {
                    payload.put("shipping_method_id", shippingMethods.optJSONObject(index).optString("shipping_method_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The flags are copied so later steps (Continue, errorListener, onPaymentSelected,
        // openFinishedScreen) can read them from payload without the response.
        try {
            payload.put("is_paytpv", response.optBoolean("is_paytpv"));
            payload.put("is_cc", response.optBoolean("is_cc"));
            payload.put("is_paypal", response.optBoolean("is_paypal"));
            payload.put("is_dynamic_form", response.optBoolean("is_dynamic_form"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            payload.put("customer_note", layoutOrderComments.getComment());
            payload.put("confirm", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            payload.put("customer_note", layoutOrderComments.getComment());
            payload.put("confirm", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payload;
    }

    /**
     * Scans the confirm response's payment methods for id 26 marked selected, parsing each entry
     * into a PaymentMethod just for this check; an empty array gives false.
     */
    private Boolean isBraintree(JSONArray payments) {
        int i=0;
        PaymentMethod paymentMethod;
        while (i < payments.length()) {
            paymentMethod = PaymentMethod.generatePaymentMethod(payments.optJSONObject(i));
            if (paymentMethod.getId().equals("26") && paymentMethod.isSelected()) {
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Merges the flash and flash_warning arrays, flash entries first, and shows them only when at
     * least one exists. An update with no alerts therefore leaves the old alerts on screen.
     */
    private void loadAlerts(JSONObject response) throws Exception{

        JSONArray alerts  = new JSONArray();

        JSONArray alertsFlash =  response.optJSONArray("flash");
        if (alertsFlash != null) {
            for(int index=0; index < response.optJSONArray("flash").length(); index++){
                alerts.put(response.optJSONArray("flash").get(index));
            }
        }

        JSONArray alertsFlashWarning =  response.optJSONArray("flash_warning");
        if (alertsFlashWarning != null) {
            for(int index=0; index < response.optJSONArray("flash_warning").length(); index++){
                alerts.put(response.optJSONArray("flash_warning").get(index));
            }
        }

        if (alerts.length() > 0) {
            onAlert(alerts);
        }
    }

    /**
     * Shows the alerts of an incomplete confirm through the same view code as loadAlerts; an empty
     * array leaves the container unchanged.
     */
    private void loadConfirmAlerts(JSONArray confirmAlerts) throws Exception{

        JSONArray alerts = confirmAlerts;

        if (alerts.length() > 0) {
            onAlert(alerts);
        }
    }

    /**
     * Replaces the alert container's content with one collapsible view per non-empty alert,
     * rendering each text as HTML; empty strings are skipped.
     */
    private void onAlert(JSONArray alerts) {
        this.layoutAlertContainer.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        for (int index = 0; index < alerts.length(); index++) {
            if (alerts.optString(index) != null && (!alerts.optString(index).matches(""))) {
                final LinearLayout alertLayout = (LinearLayout) layoutInflater.inflate(R.layout.alert_flash, null, false);
                ((ImageView) alertLayout.findViewById(R.id.img_alert_flash_close)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        EspandCollapse.collapse((View) alertLayout, (long) 5);
                    }
                });
                ((TextView) alertLayout.findViewById(R.id.tv_alert_flash)).setText(Html.fromHtml(alerts.optString(index)));
                this.layoutAlertContainer.addView(alertLayout);
                // The alert's height is only known after layout, so expansion waits for the first
                // global layout. The listener then removes itself so it runs once; API levels
                // below 16 have only the older removal method name.
                alertLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        EspandCollapse.expand((View) alertLayout, alertLayout.getHeight(), (long) 8);
                        if (Build.VERSION.SDK_INT < 16) {
                            alertLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            alertLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
                continue;
            }
        }
    }

    /**
     * Opens the dynamic-form screen that matches the selected payment method, passing the dform
     * HTML from the confirm response. An id not listed opens the PayTPV form only when the brand
     * is PayTPV; otherwise nothing opens and the user stays on checkout.
     */
    private void openDynamicForm(JSONObject responseConfirm) {
        String dForm = responseConfirm.optString("dform", "");
        payTPV = false;
        // paymentMethodId is the id stored from the last payment list or selection, not the
        // payload's payment_module_id.
        switch(paymentMethodId){
            case "22":
                openMBWay(dForm);
                break;
            case "23":
                openMultiBanco(dForm);
                break;
            case "20":
                payTPV = true;
                openPayTPV(dForm);
                break;
            case "21":
                openSequra(dForm);
                break;
            default:
                if(paymentMethodName.equalsIgnoreCase("PayTPV")) {
                    openPayTPV(dForm);
                }
                break;
        }
    }

    /**
     * The four form openers share SEQURARESULT and differ only in the target screen and the
     * Payment value they pass.
     */
    private void openPayTPV(String dForm) {
        Intent mPaytpvIntent = new Intent().setClass(this, CheckoutWebViewActivity.class);
        mPaytpvIntent.putExtra(CheckoutWebViewActivity.Companion.getHTML(), dForm);
        mPaytpvIntent.putExtra(CheckoutWebViewActivity.Companion.getPAYMENT(), CheckoutWebViewActivity.Payment.PAYTPV.getValue());
        startActivityForResult(mPaytpvIntent, SEQURARESULT);
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
    }

    private void openMultiBanco(String dForm) {
        Intent mPaytpvIntent = new Intent().setClass(this, CheckoutWebViewActivity.class);
        mPaytpvIntent.putExtra(CheckoutWebViewActivity.Companion.getHTML(), dForm);
        mPaytpvIntent.putExtra(CheckoutWebViewActivity.Companion.getPAYMENT(), CheckoutWebViewActivity.Payment.MULTIBANCO.getValue());
        startActivityForResult(mPaytpvIntent, SEQURARESULT);
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
    }

    private void openMBWay(String dForm) {
        Intent payMBwayIntent = new Intent().setClass(this, CheckoutWebViewActivity.class);
        payMBwayIntent.putExtra(CheckoutWebViewActivity.Companion.getHTML(), dForm);
        payMBwayIntent.putExtra(CheckoutWebViewActivity.Companion.getPAYMENT(), CheckoutWebViewActivity.Payment.MBWAY.getValue());
        startActivityForResult(payMBwayIntent, SEQURARESULT);
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
    }

    private void openSequra(String dForm) {
        Intent sequraIntent = new Intent().setClass(this, SequraActivity.class);
        sequraIntent.putExtra(SequraActivity.Companion.getHTML(), dForm);
        startActivityForResult(sequraIntent, SEQURARESULT);
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
    }

    /**
     * Draws the order. Cart and totals go to the shared CheckoutCartSingleton with the euro sign,
     * followed by shipping, addresses, payment methods, the VIP card option and the totals rows.
     */
    private void parseResponseJSON(JSONObject response) throws Exception{
        CheckoutCartSingleton.getInstance().setProducts(response.optJSONArray("cart"), "€");
        CheckoutCartSingleton.getInstance().setTotals(response.optJSONArray("totalization"));
        // When the selected shipping is a pick-up point, the address card is hidden and the
        // default address is not marked.
        if (showShippingMethods(response.optJSONArray("shipping_methods"), response.optString("shipping_cost_title"))) {
            this.cardViewAddresses.setVisibility(View.GONE);
        } else {
            this.cardViewAddresses.setVisibility(View.VISIBLE);
            showAddresses(response.optJSONObject("address"));
        }

        showPaymentMethods(response.optJSONArray("payment_methods"));

        String vda = response.optString("vda");
        boolean vdaCard = response.optBoolean("vda_consumed");

        // The VIP card view is hidden only when vda is empty and vda_consumed is false. Otherwise
        // it is shown with the checkbox set to vda_consumed; for example, an empty vda with
        // consumed true shows it checked, so the discount can be cancelled.
        if (vda == null || vda.matches("")) {
            if (!vdaCard) {
                this.cardviewVipcardUse.setVisibility(View.GONE);
            } else {
                this.cardviewVipcardUse.setVisibility(View.VISIBLE);
                showVipCardUse(vdaCard);
            }
        } else {
            this.cardviewVipcardUse.setVisibility(View.VISIBLE);
            showVipCardUse(vdaCard);
        }

        showTotalization(response.optJSONArray("totalization"));
    }

    /**
     * Starts the PayTPV path by creating a card user for the main card and telling PaytpvManager
     * whether the save box is ticked. With no main card nothing happens and no dialog is shown.
     */
    private void payWithPayTPV() {
        card = layoutPaymentMethod.getMainCard();
        if(card != null) {
            PaytpvManager paytpvManager = new PaytpvManager(CheckOutActivity.this);
            paytpvManager.setPaytpvAddUserListener(CheckOutActivity.this);
            showLoadingDialog(getString(R.string.card_paying));
            paytpvManager.addUser(layoutPaymentMethod.saveCreditCard(), card);
        }
    }

    /**
     * Marks the entries whose AddressBookId matches the order's default and redraws the address
     * list. Picking another address stores its id and sends updateOrder. Relies on the addresses
     * field that showListResponse fills.
     */
    private void showAddresses(JSONObject defaultAddressBook) {
        this.addressBookId = defaultAddressBook.optString("AddressBookId");
        int index = 0;
        while (index < this.addresses.size()) {
            if (((Address) this.addresses.get(index)).getAddressBookId().matches(this.addressBookId)) {
                ((Address) this.addresses.get(index)).setDefaultAddressBook(true);
            } else {
                ((Address) this.addresses.get(index)).setDefaultAddressBook(false);
            }
            index++;
        }
        this.layoutAddressSelection.inflateAddresses(this.addresses, new LayoutAddressSelection.OnAddressSelectionChange() {
            public void onAddressSelected(String addressBookId) {
                CheckOutActivity.this.addressBookId = addressBookId;
                CheckOutActivity.this.updateOrder();
            }
        });
    }

    private void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces the address list from the server array and only then loads the order, so
     * showAddresses has a list to mark.
     */
    private void showListResponse(JSONArray addresses) throws Exception {
        this.addresses = new ArrayList();
        for (int index = 0; index < addresses.length(); index++) {
            this.addresses.add(Address.generateAddress(addresses.getJSONObject(index)));
        }
        loadOrder();
    }

    /**
     * Sorts the payment methods into plain methods, main non-parent methods, and at most one
     * parent main method (the last one seen), then draws them. Selecting either kind stores the
     * id, logs the analytics event and sends updateOrder.
     */
    private void showPaymentMethods(JSONArray paymentMethods) {
        this.paymentMethods = new ArrayList();
        this.mainPaymentMethods = new ArrayList();
        this.parentMainPaymentMethod = null;
        for (int index = 0; index < paymentMethods.length(); index++) {
            PaymentMethod paymentMethod = PaymentMethod.generatePaymentMethod(paymentMethods.optJSONObject(index));
            if (paymentMethod.isMain()) {
                if (paymentMethod.isParent()) {
                    this.parentMainPaymentMethod = paymentMethod;
                } else {
                    this.mainPaymentMethods.add(paymentMethod);
                }
            } else {
                this.paymentMethods.add(paymentMethod);
            }
            // Unlike generatePayload, this loop does not stop, so with several selected methods
            // the last one sets the bank data, id and brand.
            if(paymentMethod.isSelected()){
                bankdata = paymentMethod.getBankData();
                paymentMethodId = paymentMethod.getId();
                paymentMethodName = paymentMethod.getBrand();
            }
        }
        this.layoutPaymentMethod.inflatePayment(this.paymentMethods, new LayoutPaymentMethod.OnPaymentSelectionChange() {
            public void onPaymentSelected(String paymentMethodId) {
                CheckOutActivity.this.paymentMethodId = paymentMethodId;
                // Counts as a saved credit card only for PayTPV orders with the save box ticked.
                boolean isCreditCard = payload.optBoolean("is_paytpv") && CheckOutActivity.this.layoutPaymentMethod != null && layoutPaymentMethod.saveCreditCard();
                FirebaseAnalyticsSymerix.addPaymentInfoEvent(CheckOutActivity.this, CheckOutActivity.this.paymentMethodId, isCreditCard);
                CheckOutActivity.this.updateOrder();
            }
        });
        // The main section is drawn only when there is a parent or at least one main method.
        if (this.parentMainPaymentMethod != null || this.mainPaymentMethods.size() > 0) {
            this.layoutPaymentMethod.inflateMainPayment(this.parentMainPaymentMethod, this.mainPaymentMethods, new LayoutPaymentMethod.OnPaymentSelectionChange() {
                public void onPaymentSelected(String paymentMethodId) {
                    CheckOutActivity.this.paymentMethodId = paymentMethodId;
                    boolean isCreditCard = payload.optBoolean("is_paytpv") && CheckOutActivity.this.layoutPaymentMethod != null && layoutPaymentMethod.saveCreditCard();
                    FirebaseAnalyticsSymerix.addPaymentInfoEvent(CheckOutActivity.this, CheckOutActivity.this.paymentMethodId, isCreditCard);
                    CheckOutActivity.this.updateOrder();
                }
            }, new LayoutPaymentMethod.OnPayWithNewCard() {
                // Opens the add-card screen with the current payload, the parent module id and the
                // total. Without a parent, the id is the part before the first '-' of the first
                // main method's id, so 7-U1-T1 gives 7. Such ids must contain '-', because
                // substring(0, -1) throws.
                public void onNewCard() {
                    String parentPaymentMethodId = null;
                    if (parentMainPaymentMethod != null) {
                        parentPaymentMethodId = parentMainPaymentMethod.getId();
                    } else if (CheckOutActivity.this.mainPaymentMethods.size() > 0) {
                        parentPaymentMethodId = ((PaymentMethod) CheckOutActivity.this.mainPaymentMethods.get(0)).getId().substring(0, ((PaymentMethod) CheckOutActivity.this.mainPaymentMethods.get(0)).getId().indexOf('-'));
                    }
                    Intent addCardIntent = new Intent().setClass(CheckOutActivity.this, AddUserAndPayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("payload", CheckOutActivity.this.payload.toString());
                    bundle.putString("parent_module_id", parentPaymentMethodId);
                    bundle.putString("total_price", CheckOutActivity.this.totalPrice);
                    addCardIntent.putExtras(bundle);
                    try {
                        CheckOutActivity.this.startActivity(addCardIntent);
                        CheckOutActivity.this.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Draws the shipping list and returns true when the selected method is a pick-up point.
     * Choosing a point goes through showPickPoint, whose screen result is handled in
     * onActivityResult.
     */
    private boolean showShippingMethods(JSONArray shippingMethods, String shippingTitle) {
        ArrayList<ShippingMethod> shippingMethodList = new ArrayList();
        boolean pup = false;
        for (int index = 0; index < shippingMethods.length(); index++) {
            ShippingMethod shippingMethod = new ShippingMethod(shippingMethods.optJSONObject(index));
            shippingMethodList.add(shippingMethod);
            if (shippingMethod.isSelected()) {
                this.shippingMethodId = shippingMethod.getId();
                if (shippingMethod.getPup()) {
                    pup = true;
                }
            }
        }
        this.layoutShipping.inflateShipping(shippingMethodList, shippingTitle, new LayoutShippingMethod.OnShippingSelectionChange() {
            public void onShippingSelected(String shippingMethodId) {
                CheckOutActivity.this.shippingMethodId = shippingMethodId;

                FirebaseAnalyticsSymerix.addShippingInfoEvent(CheckOutActivity.this, CheckOutActivity.this.shippingMethodId);

                CheckOutActivity.this.updateOrder();
            }

            @Override
            public void showPickPoint(String html) {
                Intent mondialRelayIntent = new Intent().setClass(CheckOutActivity.this, MondialRelayActivity.class);
                mondialRelayIntent.putExtra(MondialRelayActivity.Companion.getHTML(), html);
                startActivityForResult(mondialRelayIntent, MONDIALRELAYRESULT);
                overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
            }
        });
        return pup;
    }

    /**
     * Draws one row per totalization entry, highlights the last row and keeps its value in
     * totalPrice. With three rows, index 2 is pink and sets totalPrice; an empty array clears the
     * rows and leaves totalPrice unchanged.
     */
    private void showTotalization(JSONArray paymentTotal) {
        this.layoutTotals.removeAllViews();
        ArrayList<CartTotal> totals = new ArrayList();
        for (int index = 0; index < paymentTotal.length(); index++) {
            totals.add(CartTotal.generateCartTotal(paymentTotal.optJSONObject(index)));
        }
        for (int totalSize = 0; totalSize < totals.size(); totalSize++) {
            View rowTotal = getLayoutInflater().inflate(R.layout.row_order_total, null);
            TextView descTotal = (TextView) rowTotal.findViewById(R.id.tv_order_total_desc);
            TextView valueTotal = (TextView) rowTotal.findViewById(R.id.tv_order_total_value);
            descTotal.setText(((CartTotal) totals.get(totalSize)).getName());
            valueTotal.setText(((CartTotal) totals.get(totalSize)).getValue());
            if (totalSize == totals.size() - 1) {
                descTotal.setTextColor(getResources().getColor(R.color.Pink1));
                valueTotal.setTextColor(getResources().getColor(R.color.Pink1));
                totalPrice = ((CartTotal) totals.get(totalSize)).getValue();
            }
            this.layoutTotals.addView(rowTotal);
        }
    }

    /**
     * Draws the VIP card toggle; checking it applies the discount and unchecking cancels it, each
     * followed by a full order reload.
     */
    private void showVipCardUse(boolean vdaChecked) {
        this.layoutVipCardUse.inflateVipCardUse(vdaChecked, new LayoutVipCardUse.OnVipCardUseChangeListener() {
            public void onVipCardUseChange(boolean checked) {
                if (checked) {
                    CheckOutActivity.this.useVipCard();
                } else {
                    CheckOutActivity.this.cancelVipCard();
                }
            }
        });
    }

    private void useVipCard() {
        showLoadingDialog(getString(R.string.checkout_vda_using));
        JsonObjectRequest useVipRequest = new JsonObjectRequest(this, Request.Method.GET, ApiConfig.API_URL + "wscart/cart/consumevipcarddiscount", null, null, this.vipCardConsumeSuccessListener, this.errorListener);
        VolleySingleton.getInstance(this).getRequestQueue().add(useVipRequest);
    }

    private void cancelVipCard() {
        showLoadingDialog(getString(R.string.checkout_vda_cancel));
        JsonObjectRequest useVipRequest = new JsonObjectRequest(this, Request.Method.GET, ApiConfig.API_URL + "wscart/cart/cancelvipcarddiscount", null, null, this.vipCardCancelConsumeSuccessListener, this.errorListener);
        VolleySingleton.getInstance(this).getRequestQueue().add(useVipRequest);
    }

    /**
     * Creates a new non-cancelable dialog for each request and keeps only the latest in mDialog,
     * so listeners dismiss only the most recent one. Nothing is shown while the activity is
     * finishing.
     */
    void showLoadingDialog(String body) {
        if (!isFinishing()) {
            this.mDialog = new ProgressDialog(this);
            this.mDialog.setMessage(body);
            this.mDialog.setCancelable(false);
            this.mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    CheckOutActivity.this.finish();
                    overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                }
            });
            this.mDialog.show();
        }
    }

    /**
     * First request of the screen, sent to the v1 API; its success listener chains into loadOrder.
     */
    void loadAddresses() {
        showLoadingDialog(getString(R.string.checkout_addresses_loading));
        JsonObjectRequest addressesRequest = new JsonObjectRequest(this, Request.Method.GET, ApiConfig.API_URL + "wscustomer/addresses", null, null, this.successListListener, this.errorListener);
        VolleySingleton.getInstance(this).getRequestQueue().add(addressesRequest);
    }

    /**
     * Fetches the order from the v2 API and uses orderErrorListener, so a failure does not start
     * another load.
     */
    void loadOrder() {
        showLoadingDialog(getString(R.string.checkout_loading));
        JsonObjectRequest checkOutRequest = new JsonObjectRequest(this, Request.Method.GET, ApiConfig.API_URL_v2 + "wsorder/order", null, null, this.successListener, this.orderErrorListener);
        VolleySingleton.getInstance(this).getRequestQueue().add(checkOutRequest);
    }

    /**
     * Fetches the card payment data after a complete is_cc confirm; the answer goes to
     * openSermepa.
     */
    void loadPayment() {
        showLoadingDialog(getString(R.string.loading));
        JsonObjectRequest paymentRequest = new JsonObjectRequest(this, Request.Method.GET, ApiConfig.API_URL + "wsorder/payment", null, null, this.successPaymentListener, this.errorListener);
        VolleySingleton.getInstance(this).getRequestQueue().add(paymentRequest);
    }

    /**
     * Opens the success screen with optional extras, or the error screen, and finishes checkout
     * either way so back does not return to it. putExtras merges each bundle into the intent, so
     * bank_data, card_saved and multibanco can all be present.
     */
    void openFinishedScreen(boolean isOK, JSONObject responseConfirm) {
        if (isOK) {
            boolean isCreditCard = false;
            if (payload.optBoolean("is_paytpv")) {
                if(layoutPaymentMethod != null && layoutPaymentMethod.saveCreditCard()) {
                    isCreditCard = true;
                }
            }

            // Logs the purchase with the static orderNumber and the shipping and payment ids taken
            // from the payload.
            FirebaseAnalyticsSymerix.ecommercePurchaseEvent(CheckOutActivity.this, CheckOutActivity.orderNumber,payload.optString("shipping_method_id"),payload.optString("payment_module_id"), isCreditCard);

            Intent finishedOKintent = new Intent().setClass(this, FinishedOKActivity.class);
            Bundle extras;
            if (bankdata != null) {
                extras = new Bundle();
                extras.putSerializable("bank_data", bankdata);
                finishedOKintent.putExtras(extras);
            }
            if (isCreditCard) {
                extras = new Bundle();
                extras.putBoolean("card_saved", true);
                finishedOKintent.putExtras(extras);
            }
            // Pending payment details exist only on the confirm response path; the null check
            // covers the form result path, which passes null.
            if (responseConfirm != null && responseConfirm.has("pending_payment_details")) {
                try {
                    extras = new Bundle();
                    extras.putSerializable("multibanco", new MultibancoData(responseConfirm.getJSONObject("pending_payment_details")));
                    finishedOKintent.putExtras(extras);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            startActivity(finishedOKintent);
            overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
            this.finish();
            return;
        }
        startActivity(new Intent().setClass(this, FinishedErrorActivity.class));
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
        this.finish();
    }

    /**
     * Hands the whole confirm response to the PayPal screen as a JSON string. The screen is not
     * started for a result and this activity is not finished; a null response opens nothing.
     */
    void openPayPal(final JSONObject responseConfirm) {
        Intent payPalintent = new Intent().setClass(this, PayPalActivity.class);
        if (responseConfirm != null) {
            payPalintent.putExtra("content", responseConfirm.toString());
            startActivity(payPalintent);
            overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
        }
    }

    /**
     * Request code for the Braintree screen, distinct from SEQURARESULT and MONDIALRELAYRESULT.
     */
    private final int REQUEST_PAYPAL_BRAINTREE = 1001;

    /**
     * Like openPayPal but started for a result, because the returned nonce and device data are
     * needed for the second confirm.
     */
    void openPayPalBraintree(final JSONObject responseConfirm) {
        Intent payPalBraintreeIntent = new Intent().setClass(this, PayPalBraintreeActivity.class);
        if (responseConfirm != null) {
            payPalBraintreeIntent.putExtra("content", responseConfirm.toString());
            startActivityForResult(payPalBraintreeIntent,  REQUEST_PAYPAL_BRAINTREE);
            overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
        }
    }

    /**
     * Turns the payment response into POST data for SermepaActivity: the target URL, the body, and
     * the OK and Error markers passed as the response URL extras. For payment_data {a:1,b:2} the
     * body is a=1&b=2, with key order following the JSONObject's iteration.
     */
    void openSermepa(final JSONObject responseConfirm) {
        String postUrl = responseConfirm.optString("payment_url");

        JSONObject postData = responseConfirm.optJSONObject("payment_data");

        // Builds the form body as key=value pairs joined by '&'
        String postBodyString = "";
        Iterator<String> keys = postData.keys();
        // first keeps the separator off the front, so a single key gives just key=value.
        boolean first = true;
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                String value = postData.optString(key);
                if(first){
                    first = false;
                }else{
                    postBodyString += "&";
                }
                postBodyString += key + "=" + value;
            }catch(Exception ex){

            }
        }

        Intent sermepaIntent = new Intent().setClass(this, SermepaActivity.class);
        sermepaIntent.putExtra("post_data", postBodyString);
        sermepaIntent.putExtra("post_url", postUrl);
        sermepaIntent.putExtra("response_url_ok", "OK");
        sermepaIntent.putExtra("response_url_ko", "Error");
        startActivity(sermepaIntent);
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);

    }

    /**
     * Sends the current selections in a new body. The local payload shadows the field, which stays
     * as it is until the response passes through successListener and generatePayload rebuilds it.
     */
    void updateOrder() {
        showLoadingDialog(getString(R.string.checkout_updating));
        JSONObject payload = new JSONObject();
        try {
            if (this.addressBookId != null) {
                payload.put("address_book_id", this.addressBookId);
            }
            if (this.paymentMethodId != null) {
                payload.put("payment_module_id", this.paymentMethodId);
            }
            if (this.shippingMethodId != null) {
                payload.put("shipping_method_id", this.shippingMethodId);
            }
            if (this.mondialRelayInfo != null) {
                payload.put("mondial_relay_pupinfo", this.mondialRelayInfo);
            }
            if (this.mondialRelayId != null) {
                payload.put("mondial_relay_pup", this.mondialRelayId);
            }
        } catch (JSONException e) {
            showError(getString(R.string.comm_unexpected_error));
            return;
        }
        JsonObjectRequest updateOrderRequest = new JsonObjectRequest(this, Request.Method.PUT, ApiConfig.API_URL_v2 + "wsorder/order", null, payload, this.successListener, this.errorListener);
        VolleySingleton.getInstance(this).getRequestQueue().add(updateOrderRequest);
    }

    /**
     * Finishes and sends the confirm body. It needs a non-empty payment_module_id; without one no
     * request is sent and a toast asks for a payment method. A required complementary field must
     * also be filled, or the dialog closes and the layout's error is shown without sending.
     */
    private void confirmOrder(String braintreeNonce, String braintreeDeviceData) {

        showLoadingDialog(getString(R.string.checkout_confirm));

        if(payload.optString("payment_module_id") != null && !payload.optString("payment_module_id").matches("")) {

            try {
                // The comment is read again so edits made since the last order load are sent.
                this.payload.put("customer_note", layoutOrderComments.getComment());
                if (payload.optString("payment_module_id").equals("26") && braintreeNonce != null && braintreeDeviceData != null) {
                    this.payload.put("payment_braintree_nonce", braintreeNonce);
                    this.payload.put("payment_braintree_device_data", braintreeDeviceData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The complementary value is stored under the key the layout gives, so it travels
            // beside the fixed keys.
            if (layoutPaymentMethod.getHasComplementary()) {
                String inputComplementary = layoutPaymentMethod.getInputComplementary();
                if (inputComplementary.equalsIgnoreCase("")) {
                    if (mDialog != null && mDialog.isShowing() && (!isFinishing())) {
                        mDialog.dismiss();
                    }
                    Toast.makeText(this, layoutPaymentMethod.getErrorComplementary(), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    try {
                        this.payload.put(layoutPaymentMethod.getIdComplementary(), inputComplementary);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reports the start of payment with the module id and the totalPrice from the last
            // totals.
            try {
                FacebookAnalyticsSingleton.getInstance(this).eventInitPaymentCheckOut(payload.optString("payment_module_id"), totalPrice);
            } catch (Exception ex) {
                //Facebook Analytics no obligatorio
            }

            // Sends the payload field itself, so the keys added above and in onAddUserSuccess
            // travel with it; the response goes to successConfirmListener.
            JsonObjectRequest updateOrderRequest = new JsonObjectRequest(this, Request.Method.PUT, ApiConfig.API_URL_v2 + "wsorder/order", null, this.payload, this.successConfirmListener, this.errorListener);
            VolleySingleton.getInstance(this).getRequestQueue().add(updateOrderRequest);
        }else{
            Toast.makeText(this, getString(R.string.purchase_payment_method_empty), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks PaytpvManager to delete the created user's token; nothing here waits for the result.
     */
    private void deleteTokenInBack(String idUser,String tokenUser) {
        PaytpvManager paytpvManager = new PaytpvManager(CheckOutActivity.this);
        paytpvManager.deleteToken(idUser,tokenUser);
    }
}
