/*
 * Pays a checkout order with a newly entered card. The checked card goes to PaytpvManager.addUser,
 * whose success callback supplies the PayTPV user id and token. Those are folded into the checkout
 * payload, which is PUT to the order endpoint. The confirmation response then decides whether the
 * card is remembered or deleted, and whether the finished-OK or finished-error screen opens.
 * idUser, tokenUser, creditCard and paytpvManager are set along that chain and read by the later
 * steps. The progress dialog opened on the pay tap is closed by a confirmed order or by
 * onAddUserError.
 */
package com.symerix.paytpv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.cart.checkout.FinishedErrorActivity;
import com.symerix.cart.checkout.CheckOutActivity;
import com.symerix.cart.checkout.FinishedOKActivity;
import com.symerix.config.ApiConfig;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import org.json.JSONObject;

/**
 * Pays the order with a new card: the card is registered with PayTPV, the order confirmed with it
 * (payment module "<parent_module_id>-<id_user>-<token_user>"), and the card then kept or dropped
 * as the customer chose. Extras: payload (the checkout's confirm body), parent_module_id,
 * total_price.
 */
public class AddUserAndPayActivity extends BaseSymerixActivity implements PaytpvManager.OnPaytpvAddUserListener {

    private JSONObject payload;
    private String parentModuleId;
    private CreditCardLayout creditCardLayout;
    private CreditCard creditCard;
    private PaytpvManager paytpvManager;
    private String idUser, tokenUser;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_and_pay);
        setupToolbar((Toolbar) findViewById(com.symerix.app.R.id.app_bar), getString(R.string.card_add_subtitle));
        getSupportActionBar().setTitle(getString(R.string.purchase_title));

        try {
            payload = new JSONObject(getIntent().getStringExtra("payload"));
        } catch (Exception e) {
            // Without a readable payload there is no order to confirm, so the screen closes at
            // once.
            onBackPressed();
            return;
        }
        parentModuleId = getIntent().getStringExtra("parent_module_id");
        ((TextView) findViewById(R.id.tv_add_user_and_pay_total)).setText(getIntent().getStringExtra("total_price"));

        creditCardLayout = (CreditCardLayout) findViewById(R.id.layout_add_user_and_pay_card);
        creditCardLayout.setSavable(true);
        findViewById(R.id.tv_add_user_and_pay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means the form did not pass its check; the layout has said why.
                creditCard = creditCardLayout.checkAndGetCreditCard();
                if (creditCard == null)
                    return;
                // A new manager is made on each tap, with this activity as the receiver of its
                // addUser callbacks.
                paytpvManager = new PaytpvManager(AddUserAndPayActivity.this);
                paytpvManager.setPaytpvAddUserListener(AddUserAndPayActivity.this);
                showLoadingDialog(getString(R.string.card_paying));
                paytpvManager.addUser(creditCardLayout.wantToSave(), creditCard);
            }
        });
    }

    @Override
    public void onAddUserSuccess(String idUser, String tokenUser) {
        this.idUser = idUser;
        this.tokenUser = tokenUser;
        try {
            // Example: parent module 12, user 345 and token abc give payment_module_id
            // "12-345-abc"; confirm asks the server to confirm the order with it.
            payload.put("payment_module_id", parentModuleId + "-" + idUser + "-" + tokenUser);
            payload.put("confirm", true);
        } catch (Exception e) {
            // Reuses the error callback so that the dialog is dismissed and the message shown.
            onAddUserError(0, getString(R.string.comm_unexpected_error));
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(this, Request.Method.PUT,
                ApiConfig.API_URL_v2 + ApiConfig.API_ORDER, null, payload, confirmListener, errorListener);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    public void onAddUserError(int paytpvErrorId, String error) {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    private final Response.Listener<JSONObject> confirmListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            JSONObject result = response.optJSONObject("result");
            JSONObject confirm = response.optJSONObject("response");
            // A missing envelope or an error flag counts as not paid, so failed may delete the
            // card that was just registered.
            if (result == null || result.optBoolean("error") || confirm == null) {
                failed(result != null ? result.optString("description") : getString(R.string.comm_unexpected_error));
                return;
            }
            mDialog.dismiss();
            CheckOutActivity.orderNumber = confirm.optString("order_number");
            // The save checkbox is read again here, after payment, to decide whether the
            // registered token is remembered or deleted.
            boolean saved = creditCardLayout.wantToSave();
            // A card not to be kept is dropped once it has paid.
            if (saved)
                paytpvManager.rememberToken(idUser, tokenUser, creditCard);
            else
                paytpvManager.deleteToken(idUser, tokenUser);
            Intent intent = new Intent().setClass(AddUserAndPayActivity.this,
                    confirm.optBoolean("complete") ? FinishedOKActivity.class : FinishedErrorActivity.class);
            intent.putExtra("card_saved", saved);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
            finish();
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            failed(getString(R.string.comm_generic_error));
        }
    };

    /**
     * The order was not paid, so the card registered for it is removed again unless it is to be
     * kept.
     */
    private void failed(String message) {
        // Reached only through the listeners of the request sent from onAddUserSuccess, so idUser,
        // tokenUser and paytpvManager are already set here.
        if (!creditCardLayout.wantToSave())
            paytpvManager.deleteToken(idUser, tokenUser);
        onAddUserError(0, message);
    }

    void showLoadingDialog(String message) {
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(message);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }
}
