/*
 * Asks the server to send the customer's activation email and reports the outcome inside the
 * dialog. Tapping OK hides OK, shows the spinner and queues a tagged GET. Either listener then
 * restores OK and fills the result panel. An error message hides itself after 7 seconds and leaves
 * the dialog open for another try, while a success sets sent, so OK now closes, and dismisses the
 * dialog after 6 seconds. Cancel dismisses at any time, and onDestroyView cancels any pending
 * request by the same tag.
 */
package com.symerix.alerts;

import com.symerix.config.ApiConfig;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import org.json.JSONObject;

/**
 * Implementa el dialogo que solicita el envio del email de activacion
 */
public class SendEmailDialog extends DialogFragment {
    private ProgressBar pbLoading;
    private TextView tvResult;
    private TextView tvOk;
    private LinearLayout layoutResult;

    // indica si se ha enviado un mensaje
    private boolean sent = false;

    /**
     * Hides the spinner and brings back OK before reading the reply, so after any outcome the user
     * can retry or close.
     */
    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            pbLoading.setVisibility(View.GONE);
            tvOk.setVisibility(View.VISIBLE);

            try {
                JSONObject result = response.optJSONObject("result");

                // A server error shows its description and leaves sent false, so the next OK sends
                // again.
                if (result.optBoolean("error")) {
                    showError(response.optJSONObject("result").optString("description"));
                } else {
                    // From now on, OK dismisses instead of resending.
                    sent = true;

                    JSONObject json = response.optJSONObject("response");
                    showResponse(json.optString("msg"));
                }
            } catch (Exception ignored) {
                // Reached when "result" or "response" is missing, because optJSONObject then
                // returns null and the next call throws.
                pbLoading.setVisibility(View.GONE);
                tvOk.setVisibility(View.VISIBLE);
                showError(getString(R.string.comm_unexpected_error));
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            pbLoading.setVisibility(View.GONE);
            tvOk.setVisibility(View.VISIBLE);
            // Network or HTTP failures show a generic message and leave sent unchanged, so OK
            // retries.
            showError(getString(R.string.comm_generic_error));
        }
    };

    private final Runnable runnableHide = new Runnable() {
        public void run() {
            hideResult();
        }
    };

    private final Runnable runnableClose = new Runnable() {
        public void run() {
            dismiss();
        }
    };

    private void hideResult() {
        layoutResult.setVisibility(View.GONE);
    }

    private void showError(String error) {
        tvResult.setText(error);
        layoutResult.setVisibility(View.VISIBLE);
        // Only the result panel hides after 7000 ms; the dialog stays open for another attempt.
        Handler handler = new Handler();
        handler.postDelayed(runnableHide, 7000);
    }

    private void showResponse(String response) {
        tvResult.setText(response);
        layoutResult.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        // After a success, the whole dialog closes itself 6000 ms later unless the user taps OK
        // first.
        handler.postDelayed(runnableClose, 6000);
    }

    void sendEmail() {
        pbLoading.setVisibility(View.VISIBLE);
        // OK stays hidden while the request runs, so no second request can start until a reply
        // arrives.
        tvOk.setVisibility(View.GONE);

        final JsonObjectRequest jsonRequest = new JsonObjectRequest(getActivity(), Request.Method.GET,
                ApiConfig.API_URL + "wscustomer/sendactivation", null, null, successListener, errorListener);
        // This tag must match the one cancelled in onDestroyView.
        jsonRequest.setTag("SendEmali");

        // add the request object to the request queue
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(jsonRequest);
    }

    @Override
    public void onDestroyView() {
        // drop any pending request so its listeners do not run on a detached dialog
        VolleySingleton.getInstance(getActivity()).getRequestQueue().cancelAll("SendEmali");
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_send_email, parent);

        pbLoading = (ProgressBar) view.findViewById(R.id.pb_dialog_send);
        tvResult = (TextView) view.findViewById(R.id.tv_dialog_send_result);
        layoutResult = (LinearLayout) view.findViewById(R.id.layout_dialog_send_result);
        tvOk = (TextView) view.findViewById(R.id.tv_dialog_send_ok);

        // Cancel closes the dialog at any time, and through onDestroyView this also cancels a
        // pending request.
        View tvCancel = view.findViewById(R.id.tv_dialog_send_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Before a success, OK clears any shown error and sends again; after one, it just
                // closes.
                if (!sent) {
                    hideResult();
                    sendEmail();
                } else {
                    dismiss();
                }
            }
        });

        return view;
    }
}
