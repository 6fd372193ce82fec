/*
 * Runs an email-and-password sign-in screen with a second forgotten-password panel stacked on it,
 * and sends JSON to two auth endpoints through a shared Volley request queue. signIn and resetPass
 * check the text fields, build a payload and pass it to doLogin or doResetPass. Those lock their
 * button before queueing, and the four listener fields later restore it and show either the
 * server's description or the success result. A successful login stores the tokens and zone fields
 * in preferences, starts push registration and the OneSignal reload, then finishes the host
 * activity with RESULT_OK.
 */
package com.symerix.login;

import com.symerix.config.ApiConfig;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.R;
import com.symerix.gcm.PushRegister;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.utils.font.FontCache;
import com.symerix.version2.viewsModel.OneSignalVM;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInFragment extends Fragment {

    private Button bSignIn;
    private Button bRecover;
    private ImageView imageBack;
    private EditText etEmail;
    private EditText etPass;
    private EditText etEmailReset;
    private LinearLayout layoutForget;
    private LinearLayout layoutSignin;
    private ProgressBar pbarResetPass;

    /**
     * Set by signIn before the request is sent and read later by completeLogin, so the user name
     * that gets saved is the text typed at the last sign-in attempt.
     */
    private String email;

    private TextView textviewRecover;

    /**
     * Created in onCreateView; the login listener and completeLogin both write through it, so
     * neither may run before the view is created.
     */
    private PreferencesHelper preferences;

    /*
                *  LOGIN
                * */
    private final Response.Listener<JSONObject> loginSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // A response can arrive after the fragment is detached, and getString would then
            // throw, so the whole handler is skipped in that case.
            if (getActivity() != null && isAdded()) {
                // Undoes the lock doLogin applied, so the user can submit again whatever the
                // outcome.
                bSignIn.setClickable(true);
                bSignIn.setText(getString(R.string.sign_in));

                try {
                    // If "result" is absent, optJSONObject returns null and the call below throws,
                    // which the outer catch turns into the generic error toast.
                    if (response.optJSONObject("result").optBoolean("error")) {
                        Toast.makeText(getActivity(), response.optJSONObject("result").optString("description"), Toast.LENGTH_SHORT).show();
                    } else {
                        // An analytics failure is swallowed so it can never block a login that
                        // succeeded.
                        try {
                            FacebookAnalyticsSingleton.getInstance(getActivity()).eventLoginCompleted("Email");
                        } catch (Exception ex) {
                        }
                        //save num favourites
                        preferences.saveNumFavourites(response.optJSONObject("response").optInt("num_fav"));

                        // optString yields "" for a missing key, so an absent token reaches the
                        // emptiness check below rather than throwing.
                        String token = response.optJSONObject("response").optString("token");
                        String remToken = response.optJSONObject("response").optString("keep_logged_token");
                        String geoZoneId = response.optJSONObject("response").optString("geo_zone_id");
                        String geoZoneName = response.optJSONObject("response").optString("geo_zone_name");
                        String countryId = response.optJSONObject("response").optString("country_id");

                        // Both tokens must be non-empty to log in; the zone and country values may
                        // be empty strings and are stored as they are.
                        if (!token.isEmpty() && !remToken.isEmpty()) {
                            completeLogin(token, remToken, geoZoneId, geoZoneName, countryId);
                        }else{
                            Toast.makeText(getActivity(), getString(R.string.sign_in_generic_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.sign_in_generic_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private final Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Covers network failures and error HTTP statuses; only the generic message is shown,
            // never the server's text.
            if (getActivity() != null && isAdded()) {
                bSignIn.setClickable(true);
                bSignIn.setText(getString(R.string.sign_in));

                Toast.makeText(getActivity(), getString(R.string.sign_in_generic_error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /*
                 *  RESET PASS
                 * */
    private final Response.Listener<JSONObject> resetSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Same detachment guard as the login listener, written as an early return.
            if (getActivity() == null || !isAdded()) return;

            // Swaps the spinner back for the recover button, undoing what doResetPass did.
            pbarResetPass.setVisibility(View.GONE);
            bRecover.setVisibility(View.VISIBLE);

            try {
                if (response.optJSONObject("result").optBoolean("error")) {
                    Toast.makeText(getActivity(), response.optJSONObject("result").optString("description"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.sign_in_forget_pass_success), Toast.LENGTH_SHORT).show();
                    // Clicks the back image to reuse its listener, which returns to the sign-in
                    // panel and resets the enabled states.
                    imageBack.performClick();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.sign_in_generic_error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private final Response.ErrorListener resetErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (getActivity() == null || !isAdded()) return;
            pbarResetPass.setVisibility(View.GONE);
            bRecover.setVisibility(View.VISIBLE);

            Toast.makeText(getActivity(), getString(R.string.sign_in_generic_error), Toast.LENGTH_SHORT).show();
        }
    };

    private void doLogin(JSONObject payload) {

        // Stays unclickable until one of the two login listeners restores it, which blocks
        // duplicate submissions in the meantime.
        bSignIn.setClickable(false);
        bSignIn.setText(getString(R.string.signing_in));

        // Posts the payload to the base API URL plus "wsauth/login"; the replies go to the
        // listener fields above.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(getActivity(), Request.Method.POST, ApiConfig.API_URL + "wsauth/login", null, payload, loginSuccessListener, loginErrorListener);
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(jsonObjectRequest);
    }

    private void doResetPass(JSONObject payload) {

        // The spinner takes the place of the recover button while the request is pending, which
        // also stops repeat taps.
        pbarResetPass.setVisibility(View.VISIBLE);
        bRecover.setVisibility(View.GONE);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(getActivity(), Request.Method.POST, ApiConfig.API_URL + "wsauth/resetPassword", null, payload, resetSuccessListener, resetErrorListener);
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(jsonObjectRequest);

    }

    // Create the payload
    private JSONObject generatePayload(String email, String pass) {

        // Builds {"user_info":{"user":email,"pass":pass},"keep_me_logged_in":true}, and the login
        // listener expects a keep_logged_token in the reply.
        JSONObject payload = new JSONObject();
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("user", email);
            userInfo.put("pass", pass);
            payload.put("user_info", userInfo);
            payload.put("keep_me_logged_in", true);
        } catch (JSONException e) {
            e.printStackTrace();
            // A null return tells signIn to show the generic error instead of sending anything.
            return null;
        }
        return payload;
    }

    private void resetPass() {

        String email = etEmailReset.getText().toString();

        // matches("") is true only for an empty string, so input made only of spaces passes and is
        // sent.
        if (email.matches("")) {
            Toast.makeText(getActivity(), getString(R.string.sign_in_form_error_email), Toast.LENGTH_SHORT).show();
            return;
        } else {

            JSONObject payload = new JSONObject();
            try {
                // The reset payload is just {"email": value}.
                payload.put("email", email);
            } catch (JSONException e) {
                Toast.makeText(getActivity(), getString(R.string.sign_in_generic_error), Toast.LENGTH_SHORT).show();
                return;
            }

            doResetPass(payload);
        }
    }

    //reload onesignal dependencies
    private void setupOneSignal() {
        // Called from completeLogin only after the new token and zone values are written to
        // preferences.
        OneSignalVM viewModel = OneSignalVM.Companion.factory(getContext(), preferences);
        viewModel.reloadData();
    }

    private void signIn() {

        // Kept in the field rather than a local because completeLogin needs it once the response
        // arrives.
        email = etEmail.getText().toString();

        // The email is checked before the password, so only the first empty field is reported.
        if (email.matches("")) {
            Toast.makeText(getActivity(), getString(R.string.sign_in_form_error_email), Toast.LENGTH_SHORT).show();
            return;
        }

        String pass = etPass.getText().toString();

        if (pass.matches("")) {
            Toast.makeText(getActivity(), getString(R.string.sign_in_form_error_pass), Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject payload = generatePayload(email, pass);

        // Either shows an error or sends the request, never both.
        if(payload == null) Toast.makeText(getActivity(), getString(R.string.sign_in_generic_error), Toast.LENGTH_SHORT).show();
        else doLogin(payload);
    }

    /**
     * Reached only from the login listener after its attachment guard, so getActivity is non-null
     * here. Credentials and zone fields are saved before push registration and activity teardown
     * begin.
     */
    void completeLogin(String token, String rememberToken, String geoZoneId, String geoZoneName, String countryId) {

        preferences.saveToken(token);
        preferences.saveTokenRememberMe(rememberToken);
        preferences.saveUserName(email);
        preferences.saveLogged(true);

        preferences.saveGeozoneId(geoZoneId);
        preferences.saveGeozoneName(geoZoneName);
        preferences.saveCountryId(countryId);

        //register gcm
        PushRegister register = new PushRegister();
        // The registration task is an inner class of PushRegister, so it is created through a
        // PushRegister instance and given the application context rather than the activity.
        register.new TaskGCMRegistration(getActivity().getApplicationContext()).execute();

        setupOneSignal();

        // The result is set before finish so that the calling activity receives RESULT_OK.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_signin, container, false);

        // Preferences are set up before any listener is attached, because every request path
        // writes through them.
        preferences = new PreferencesHelper(getActivity());

        layoutForget = (LinearLayout) view.findViewById(R.id.layout_signin_forget);
        layoutSignin = (LinearLayout) view.findViewById(R.id.layout_signin);
        bSignIn = (Button) view.findViewById(R.id.b_sign_in);
        bRecover = (Button) view.findViewById(R.id.b_signin_recover_pass);
        imageBack = (ImageView) view.findViewById(R.id.img_signin_back);
        pbarResetPass = (ProgressBar) view.findViewById(R.id.pbar_sign_in_reset);

        textviewRecover = (TextView) view.findViewById(R.id.tv_sign_in_forget_pass);

        etEmail = (EditText) view.findViewById(R.id.et_signin_email);
        // All three inputs share one cached typeface looked up by file name.
        etEmail.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);

        etPass = (EditText) view.findViewById(R.id.et_signin_pass);
        etPass.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);

        etEmailReset = (EditText) view.findViewById(R.id.et_signin_forget_email);
        etEmailReset.setTypeface(FontCache.get("helvetica_neue_roman.otf", getActivity()), Typeface.NORMAL);

        //set state
        layoutForget.setVisibility(View.GONE);

        // Opens the reset panel: it hides the sign-in panel, disables its controls and enables the
        // reset ones, so taps cannot reach the hidden form.
        textviewRecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layoutForget.setVisibility(View.VISIBLE);
                layoutSignin.setVisibility(View.INVISIBLE);

                // Draws the reset panel above the sign-in panel so that it receives touches.
                layoutForget.bringToFront();

                //disable clickable views on first frame

                etEmail.setEnabled(false);
                etPass.setEnabled(false);
                textviewRecover.setEnabled(false);
                bSignIn.setEnabled(false);

                //enable
                etEmailReset.setEnabled(true);
                // Pre-fills the reset field with whatever email was typed on the sign-in panel.
                etEmailReset.setText(etEmail.getText().toString());
                bRecover.setEnabled(true);
                imageBack.setEnabled(true);

                Animation slide_from_top_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_top);
                Animation alpha_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_out);

                // The reset panel slides in from the top while the sign-in panel fades out.
                layoutForget.startAnimation(slide_from_top_anim);
                layoutSignin.startAnimation(alpha_anim);
            }
        });

        // Exact reverse of the recover-link handler; resetSuccessListener also triggers it after a
        // successful reset.
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layoutForget.setVisibility(View.INVISIBLE);
                layoutSignin.setVisibility(View.VISIBLE);

                layoutSignin.bringToFront();

                //enable first frame, disable clickable views on forget frame
                etEmail.setEnabled(true);
                etPass.setEnabled(true);
                textviewRecover.setEnabled(true);
                bSignIn.setEnabled(true);

                etEmailReset.setEnabled(false);
                bRecover.setEnabled(false);
                // The back image is disabled as well, so it does nothing while the sign-in panel
                // is showing.
                imageBack.setEnabled(false);

                Animation alpha_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_in);
                Animation slide_to_top_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_top);
                // The sign-in panel fades in while the reset panel slides out upward.
                layoutSignin.startAnimation(alpha_anim);
                layoutForget.startAnimation(slide_to_top_anim);
            }
        });

        bSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking and sending are both handled in signIn; this handler only forwards the
                // tap.
                signIn();
            }
        });

        bRecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetPass checks the field and starts the request.
                resetPass();
            }
        });

        return view;
    }
}
