/*
 * Hosts the sign-in screen: a swappable e-mail form (sign-in or sign-up fragment, toggled by
 * tvSwitch) and three social-login fragments that report tokens back through
 * SocialOAuthTokenListener. Each social token is wrapped in a JSON body and POSTed to that
 * provider's endpoint behind a non-cancelable progress dialog. The response either completes the
 * session here or swaps in a prefilled sign-up form. showingSignUp is saved across recreation so
 * the switch label matches the restored form. socialProvider is static and set before each
 * request, so its value outlives this activity.
 */
package com.symerix.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.config.ApiConfig;
import com.symerix.gcm.PushRegister;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.version2.viewsModel.OneSignalVM;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen: the e-mail form (sign in or sign up) and the social buttons. Every successful
 * path finishes with RESULT_OK: the forms do it themselves, the social logins do it here.
 */
public class LoginActivity extends BaseSymerixActivity implements SocialOAuthTokenListener {

    /**
     * Provider of the social login in progress ("Facebook", "Google", "Twitter"). SignUpFragment
     * tags its analytics with it when the sign-up comes from a social login.
     */
    public static String socialProvider;

    private TextView tvSwitch;
    /**
     * True while the sign-up form is shown; the switch label always offers the other form.
     */
    private boolean showingSignUp;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setupToolbar((Toolbar) findViewById(com.symerix.app.R.id.app_bar), null);
        getSupportActionBar().setTitle(getString(R.string.sign_in));

        tvSwitch = (TextView) findViewById(R.id.tv_login_switch);
        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps to whichever form is not showing; showForm updates the flag and the label
                // together.
                showForm(showingSignUp ? new SignInFragment() : new SignUpFragment(), !showingSignUp);
            }
        });

        // On recreation the fragment manager restores every fragment in its container.
        if (savedInstanceState == null) {
            // The social fragments start in their default role, ROLE_LOGIN.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.facebook_login_container, new FacebookFragment())
                    .add(R.id.gplus_login_container, new GPlusFragment())
                    .add(R.id.twitter_login_container, new TwitterFragment())
                    .commit();
            showForm(new SignInFragment(), false);
        } else {
            // The fragment manager has restored the form itself, so only the flag and the label
            // are rebuilt from the saved bundle.
            showingSignUp = savedInstanceState.getBoolean("sign_up");
            tvSwitch.setText(showingSignUp ? R.string.sign_in : R.string.login_sign_up);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("sign_up", showingSignUp);
    }

    private void showForm(Fragment form, boolean signUp) {
        showingSignUp = signUp;
        // replace removes the previous form from the container, so only one form is attached there
        // at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.login_form_container, form).commit();
        tvSwitch.setText(signUp ? R.string.sign_in : R.string.login_sign_up);
    }

    @Override
    public void onFacebookToken(String token) {
        socialLogin("Facebook", ApiConfig.API_AUTH_LOGIN_FACEBOOK, token);
    }

    @Override
    public void onGoogleToken(String token) {
        // Kept so that a later unlink can clear it (GPlusFragment).
        new PreferencesHelper(this).saveGoogleToken(token);
        socialLogin("Google", ApiConfig.API_AUTH_LOGIN_GOOGLE, token);
    }

    @Override
    public void onTwitterToken(String token, String secret, String id, String screenName) {
        // Twitter needs four values, so the token sent is an object holding them rather than a
        // string; socialLogin nests it under "token", e.g.
        // {"token":{"oauth_token":…,"screen_name":…}}.
        JSONObject twitterToken = new JSONObject();
        try {
            twitterToken.put("oauth_token", token);
            twitterToken.put("oauth_token_secret", secret);
            twitterToken.put("user_id", id);
            twitterToken.put("screen_name", screenName);
        } catch (JSONException e) {
            showError(getString(R.string.sign_in_generic_error));
            return;
        }
        socialLogin("Twitter", ApiConfig.API_AUTH_LOGIN_TWITTER, twitterToken);
    }

    // The buttons are in their login role here, which never unlinks.
    @Override
    public void onFacebookUnlink() {
    }

    @Override
    public void onGoogleUnlink() {
    }

    @Override
    public void onTwitterUnlink() {
    }

    /**
     * Sends the provider's token, e.g. {"token":"…","keep_me_logged_in":true}. A known customer
     * gets the session back; an unknown one gets the profile data to prefill the sign-up form.
     */
    private void socialLogin(String provider, String path, Object token) {
        // Set before the request so that completeLogin and SignUpFragment can read which provider
        // started this flow.
        socialProvider = provider;
        JSONObject body = new JSONObject();
        try {
            body.put("token", token);
            body.put("keep_me_logged_in", true);
        } catch (JSONException e) {
            showError(getString(R.string.sign_in_generic_error));
            return;
        }
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.signing_in));
        mDialog.setCancelable(false);
        // The dialog cannot be cancelled, so the user waits until one of the two listeners
        // dismisses it.
        mDialog.show();

        JsonObjectRequest request = new JsonObjectRequest(this, Request.Method.POST, ApiConfig.API_URL + path, null, body, socialLoginListener, socialLoginErrorListener);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    private final Response.Listener<JSONObject> socialLoginListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            dismissDialog();
            try {
                // All handling is inside the try. A response without result or response makes
                // optJSONObject return null, and the resulting exception ends in the generic error
                // toast, with the dialog already dismissed.
                if (response.optJSONObject("result").optBoolean("error")) {
                    showError(response.optJSONObject("result").optString("description"));
                    return;
                }
                JSONObject data = response.optJSONObject("response");
                // An empty token, including an absent key since optString then returns an empty
                // string, means the server has no account for this social user.
                if (data.optString("token").isEmpty()) {
                    // No account for this social user yet: sign-up, prefilled and without
                    // passwords (a non-null msg marks the social path).
                    showForm(SignUpFragment.newInstance(data.optString("msg"), data.optString("customer_firstname"),
                            data.optString("customer_lastname"), data.optString("customer_email_address"),
                            data.optString("customer_gender")), true);
                } else {
                    completeLogin(data);
                }
            } catch (Exception e) {
                showError(getString(R.string.sign_in_generic_error));
            }
        }
    };

    private final Response.ErrorListener socialLoginErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            dismissDialog();
            showError(getString(R.string.sign_in_generic_error));
        }
    };

    /**
     * Same session handling as the e-mail sign-in (SignInFragment.completeLogin).
     */
    private void completeLogin(JSONObject data) {
        // Stores the session token, the keep-logged-in token, the user name and the profile values
        // in preferences before the push registrations below run.
        PreferencesHelper preferences = new PreferencesHelper(this);
        preferences.saveToken(data.optString("token"));
        preferences.saveTokenRememberMe(data.optString("keep_logged_token"));
        preferences.saveUserName(data.optString("customer_email_address"));
        preferences.saveLogged(true);
        preferences.saveNumFavourites(data.optInt("num_fav"));
        preferences.saveGeozoneId(data.optString("geo_zone_id"));
        preferences.saveGeozoneName(data.optString("geo_zone_name"));
        preferences.saveCountryId(data.optString("country_id"));

        // An analytics failure is swallowed so that it cannot stop the login from completing.
        try {
            FacebookAnalyticsSingleton.getInstance(this).eventLoginCompleted(socialProvider);
        } catch (Exception ignored) {
        }

        // Registers the device for push messages and reloads the OneSignal data now that a
        // logged-in user exists.
        PushRegister register = new PushRegister();
        register.new TaskGCMRegistration(getApplicationContext()).execute();
        OneSignalVM.Companion.factory(this, preferences).reloadData();

        // RESULT_OK tells the caller the login succeeded before this screen closes.
        setResult(RESULT_OK);
        finish();
    }

    private void dismissDialog() {
        // The dialog may never have been created or may already be closed, so both cases are
        // checked before dismissing.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }
}
