/*
 * Registers a stock alert for a product or item id by posting JSON to the API's stock alert
 * endpoint. newInstance stores the id and its kind in the arguments; onCreateView finds the
 * callback (target fragment, else activity), reads them, and either sends at once for a logged-in
 * user or shows a form with email and push checkboxes. Validation errors, server errors and
 * success all go through onAlertResult with the id and then dismiss the dialog. Requests carry the
 * "LMK" tag, and each send cancels earlier tagged requests before queuing its own.
 */
package com.symerix.catalog.products.product;

import com.symerix.config.ApiConfig;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class LetMeKnowDialog extends DialogFragment {

    /**
     * The id sent to the server; isPid decides whether it goes under the "pid" or the "aid" key.
     */
    private String aid;
    private boolean isPid;

    private LinearLayout layoutData;
    private LinearLayout layoutSending;
    private CheckBox cbPush;
    private CheckBox cbEmail;
    private EditText et_name;
    private EditText et_email;

    private PreferencesHelper preferences;

    // Callback listener
    public interface OnLetMeKnowDialogListener
    {
        /**
         * result is true only on success; msg is the server or error text; aid echoes the dialog's
         * id.
         */
        public void onAlertResult(boolean result, String msg, String aid);
    }
    private OnLetMeKnowDialogListener callback;

    /**
     * Values are kept in the arguments Bundle so they survive recreation of the fragment.
     */
    public static LetMeKnowDialog newInstance(String aid, boolean isPid) {
        LetMeKnowDialog llAddFavoriteDialog = new LetMeKnowDialog();

        Bundle args = new Bundle();
        args.putString("aid", aid);
        args.putBoolean("isPid", isPid);

        llAddFavoriteDialog.setArguments(args);
        return llAddFavoriteDialog;
    }

    private void showError(String msg)
    {
        // Form validation errors also come here, so a missing field closes the dialog and reports
        // through the callback instead of keeping the form open.
        callback.onAlertResult(false,msg,aid);
        // The allowing-state-loss variant lets this run from a network callback after the host has
        // saved its state.
        this.dismissAllowingStateLoss();
    }

    private void showResponse(String msg)
    {
        callback.onAlertResult(true,msg,aid);
        this.dismissAllowingStateLoss();
    }

    // Listeners
    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // A reply without "result" or, on success, without a "response" object throws
                // inside this block and ends in the unexpected-error branch.
                if (response.optJSONObject("result").optBoolean("error"))
                {
                    showError(response.optJSONObject("result").optString("description"));
                }else {
                    JSONObject subResponse = response.optJSONObject("response");
                    showResponse(subResponse.optString("msg"));
                }
            } catch (Exception e) {
                // getString needs the fragment attached, so the error is dropped when the dialog
                // has already gone.
                if ((getActivity() == null) || !isAdded()) return;
                showError(getString(R.string.comm_unexpected_error));
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError e) {
            if ((getActivity() == null) || !isAdded()) return;
            showError(getString(R.string.comm_generic_error));
        }
    };

    void sendStockAlert(String name, String email, String pushToken)
    {
        // Cancelling earlier "LMK" requests means only the newest alert request from this dialog
        // stays pending.
        VolleySingleton.getInstance(getActivity()).getRequestQueue().cancelAll("LMK");

        // email (trimmed), name and push_token are added only when non-empty, so a push-only alert
        // has no email key.
        JSONObject jsonObjectRequest = new JSONObject();
        try
        {
            if(isPid){
                jsonObjectRequest.put("pid", aid);
            }else {
                jsonObjectRequest.put("aid", aid);
            }

            // Email
            if(email!=null && !email.matches(""))
                jsonObjectRequest.put("email", email.trim());
            // Name
            if(name!=null && !name.matches(""))
               jsonObjectRequest.put("name", name);
            // Push token
            if(pushToken!=null && !pushToken.matches(""))
               jsonObjectRequest.put("push_token", pushToken);
        }
        catch (JSONException e)
        {
            // The request below is still built and queued after this error path.
            showError(getString(R.string.comm_unexpected_error));
        }
        JsonObjectRequest request = new JsonObjectRequest(getActivity(), Request.Method.POST,
                ApiConfig.API_URL + "wsproduct/stockalert", null,
                jsonObjectRequest ,successListener,errorListener);
        request.setTag("LMK");
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(request);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removing the title and making the window transparent lets the layout's own background
        // shape the dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_let_me_know, container);

        // Callback listener
        try {
            // getTargetFragment returns null when no target was set, and casting null succeeds, so
            // the activity is tried next.
            callback = (OnLetMeKnowDialogListener) getTargetFragment();
        } catch (Exception ex) {
            throw new ClassCastException("Calling Fragment must implement OnLetMeKnowDialogListener");
        }
        if (callback == null) {
            try {
                callback = (OnLetMeKnowDialogListener) getActivity();
            } catch (Exception ex) {
                throw new ClassCastException("Calling Activity must implement OnLetMeKnowDialogListener");
            }
        }

        // Without an "aid" argument the dialog is dismissed.
        if((getArguments()!=null) && getArguments().containsKey("aid")) {
            aid =  getArguments().getString("aid");
            isPid =  getArguments().getBoolean("isPid");
        }else{
            dismiss();
        }

        layoutData = (LinearLayout) v.findViewById(R.id.layout_lmk_data);
        layoutSending = (LinearLayout) v.findViewById(R.id.layout_lmk_sending);

        // Preferences
        preferences = new PreferencesHelper(getActivity());

        // Logged-in case: send directly
        if(preferences.isLogged())
        {
            // Logged-in users skip the form and see only the sending view.
            layoutData.setVisibility(View.GONE);
            layoutSending.setVisibility(View.VISIBLE);

            String pushToken = preferences.getPushToken();
            // Arguments are name, email, push token: the name is empty and so omitted, the stored
            // user name is sent as email, and the push token gets the "android:" prefix.
            sendStockAlert("",preferences.getUserName(),"android:"+pushToken);
        }
        // Regular case
        else
        {
            layoutData.setVisibility(View.VISIBLE);
            layoutSending.setVisibility(View.GONE);

            cbPush = (CheckBox) v.findViewById(R.id.cb_lmk_push);
            cbEmail = (CheckBox) v.findViewById(R.id.cb_lmk_email);
            et_name = (EditText) v.findViewById(R.id.et_dialog_lmk_name);
            et_email = (EditText) v.findViewById(R.id.et_dialog_lmk_mail);
            et_email.setText(preferences.getUserName());
            v.findViewById(R.id.tv_dialog_lmk_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            v.findViewById(R.id.tv_dialog_lmk_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String email = "";
                    String name = "";

                    if(cbEmail.isChecked()) {

                        // Email is checked before name, so a typed email is saved even when the
                        // name is then found empty.
                        if(et_email.getText()==null || et_email.getText().toString().matches(""))
                        {
                            showError(getString(R.string.let_me_know_mail_empty));
                            return;
                        }

                        email = et_email.getText().toString();
                        preferences.saveUserName(email);

                        if(et_name.getText() == null || et_name.getText().toString().matches(""))
                        {
                            showError(getString(R.string.let_me_know_name_empty));
                            return;
                        }

                        name = et_name.getText().toString();
                    }

                    String pushToken = "";
                    if(cbPush.isChecked())
                        pushToken = "android:"+preferences.getPushToken();

                    // With neither box checked, tapping OK does nothing and the form stays open.
                    if(cbEmail.isChecked() || cbPush.isChecked()) {
                        layoutData.setVisibility(View.GONE);
                        layoutSending.setVisibility(View.VISIBLE);
                        // The keyboard is hidden before sending so it does not cover the sending
                        // view.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0);

                        sendStockAlert(name, email, pushToken);
                    }
                }
            });
        }

        return v;
    }

}
