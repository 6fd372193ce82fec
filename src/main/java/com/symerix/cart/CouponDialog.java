/*
 * Shows a dialog where the user types a coupon code and posts it to the cart's enablecoupon
 * endpoint through the shared Volley queue. Pressing OK with a non-empty code calls sendCoupon,
 * which swaps the OK button for a spinner and queues the request. The success and error listeners
 * restore the button and show the outcome in the result area. An API error is shown and hidden
 * again after 5000 ms; a successful activation notifies the host activity, sets the sent flag so
 * the next OK press dismisses, and closes the dialog after 2000 ms. The host activity must
 * implement OnCouponActivationListener, or view creation throws.
 */
package com.symerix.cart;

import com.symerix.config.ApiConfig;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.R;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDialog extends DialogFragment {

    private EditText etCoupon;
    private ProgressBar pbLoading;
    private TextView tvResult, tvOk;
    private LinearLayout layoutResult;
    private OnCouponActivationListener couponListener;

    /**
     * Becomes true only after a successful activation; from then on the OK button dismisses
     * instead of sending another coupon.
     */
    private boolean sent = false;

    /**
     * Expects a reply shaped as result {error, description} plus response {text}. When
     * result.error is true the description is shown as an error; otherwise the response text is
     * shown and the activation is reported.
     */
    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject json) {
            JSONObject jsonResponse = null;
            pbLoading.setVisibility(View.GONE);
            tvOk.setVisibility(View.VISIBLE);
            try {
                if (json.optJSONObject("result").optBoolean("error")) {
                    String errorMessage = json.optJSONObject("result").optString("description");
                    showError(errorMessage);
                } else {
                    sent = true;
                    tvOk.setText(getString(R.string.accept));
                    jsonResponse = json.optJSONObject("response");
                    String activationMessage = jsonResponse.optString("text");
                    showResponse(activationMessage);
                }
            } catch (Exception e) {
                if (getActivity() != null && CouponDialog.this.isAdded()) {
                    pbLoading.setVisibility(View.GONE);
                    tvOk.setVisibility(View.VISIBLE);
                    showError(getString(R.string.comm_unexpected_error));
                }
            }
        }
    };

    /**
     * Volley routes network and HTTP failures here. The attach check returns early so getString is
     * never called on a detached fragment.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (getActivity() == null || !CouponDialog.this.isAdded()) {
                return;
            }
            pbLoading.setVisibility(View.GONE);
            tvOk.setVisibility(View.VISIBLE);
            showError(getString(R.string.comm_generic_error));
        }
    };

    /**
     * Posted on the result layout by showError, so the same instance can be removed before it is
     * posted again.
     */
    private final Runnable runnableHide = new Runnable() {
        @Override
        public void run() {
            hideResult();
        }
    };

    /**
     * Runs 2000 ms after a successful activation, when the host may already have saved its state;
     * dismissAllowingStateLoss avoids the exception a plain dismiss would throw then.
     */
    private final Runnable runnableClose = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    public CouponDialog() {
    }

    private void hideResult() {
        layoutResult.setVisibility(View.GONE);
    }

    /**
     * The message stays for 5000 ms, then the result area hides. Each call replaces any pending
     * hide.
     */
    private void showError(String fromApi) {
        tvResult.setText(fromApi);
        layoutResult.setVisibility(View.VISIBLE);
        layoutResult.removeCallbacks(runnableHide);
        layoutResult.postDelayed(runnableHide, 5000);
    }

    /**
     * Notifies the host first, then shows the server text. Unlike showError there is no auto-hide,
     * so the message stays until the scheduled close.
     */
    private void showResponse(String fromApi) {
        couponListener.onActivation();
        tvResult.setText(fromApi);
        layoutResult.setVisibility(View.VISIBLE);
        new Handler().postDelayed(runnableClose, 2000);
    }

    /**
     * Hides the keyboard and cancels any earlier request tagged COUPON, so only the latest attempt
     * can answer. It then queues a POST of the coupon under the key "coupon" to ApiConfig.API_URL
     * plus wscart/enablecoupon. getActivity is dereferenced directly, so this must run while the
     * fragment is attached.
     */
    void sendCoupon(String coupon) {
        String publicKey = "COUPON";
        pbLoading.setVisibility(View.VISIBLE);
        tvOk.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etCoupon.getWindowToken(), 0);
        VolleySingleton.getInstance(getActivity()).getRequestQueue().cancelAll(publicKey);

        JSONObject body = new JSONObject();
        try {
            body.put("coupon", coupon);
        } catch (JSONException e) {
            pbLoading.setVisibility(View.GONE);
            tvOk.setVisibility(View.VISIBLE);
            showError(getString(R.string.comm_unexpected_error));
        }

        JsonObjectRequest req = new JsonObjectRequest(getActivity(), Request.Method.POST,
                ApiConfig.API_URL + "wscart/enablecoupon", null, body,
                successListener, errorListener);

        // This tag is what lets the cancelAll at the start of the next call find this request.
        req.setTag(publicKey);
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(req);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must be called before the dialog's content is set, so it is done here
        // rather than in onCreateView. The transparent window background leaves only the inflated
        // layout's own background visible.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_coupon, container);

        try {
            // Casting here fails fast, with a message naming the required interface, instead of
            // failing later in showResponse.
            couponListener = (OnCouponActivationListener) getActivity();
        } catch (Exception ex) {
            throw new ClassCastException("Calling Activity must implement OnCouponActivationListener");
        }

        etCoupon = (EditText) view.findViewById(R.id.et_dialog_coupon);
        pbLoading = (ProgressBar) view.findViewById(R.id.pb_dialog_coupon);
        tvResult = (TextView) view.findViewById(R.id.tv_dialog_coupon_result);
        layoutResult = (LinearLayout) view.findViewById(R.id.layout_dialog_coupon_result);

        TextView tvCancel = (TextView) view.findViewById(R.id.tv_dialog_coupon_cancel);
        tvOk = (TextView) view.findViewById(R.id.tv_dialog_coupon_ok);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sent) {
                    // Blank input is ignored silently. The previous result is hidden before
                    // sending, so stale text does not sit beside the spinner.
                    if (etCoupon.getText() == null || etCoupon.getText().toString().matches("")) {
                        return;
                    }
                    String coupon = etCoupon.getText().toString();
                    hideResult();
                    sendCoupon(coupon);
                } else {
                    dismiss();
                }
            }
        });

        return view;
    }

    public interface OnCouponActivationListener {
        void onActivation();
    }
}
