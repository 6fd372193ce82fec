/*
 * Shows which of three social networks (Facebook, Google, Twitter) are linked to the account and
 * lets the user link or unlink each one. On first creation it adds one fragment per network to its
 * own container, hides the main layout and fetches the linked state with a progress dialog; that
 * response sets each fragment's role and reveals the layout. The fragments call back through
 * SocialOAuthTokenListener, either with tokens that are POSTed to a per-network link endpoint or
 * with an unlink request that GETs the unlink endpoint. Every response path sets the affected
 * fragment's role and then refreshes its button, and failures put the button back to its previous
 * role. The layout's visibility is saved across recreation so the linked state is fetched again
 * only if it never arrived.
 */
package com.symerix.account.socialaccess;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.login.FacebookFragment;
import com.symerix.login.GPlusFragment;
import com.symerix.login.SocialOAuthTokenListener;
import com.symerix.login.TwitterFragment;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialAccessActivity extends BaseSymerixActivity implements SocialOAuthTokenListener{

    /**
     * Short network codes sent as the "s" query parameter of the unlink request and compared again
     * inside its listeners to pick which fragment to update.
     */
    private static final String FACEBOOK = "fb";
    private static final String GOOGLE = "gp";
    private static final String TWITTER = "tw";

    // FRAGMENTS DATA
    private FacebookFragment facebookFragment;
    /**
     * Assigned either when the fragments are created or, after recreation, by looking them up in
     * their containers; the listeners below use them without null checks.
     */
    private GPlusFragment gplusFragment;
    private TwitterFragment twitterFragment;
    // DIALOGS
    private ProgressDialog mDialog;
    // Saved state: whether the linked state had been received, that is whether the layout showed
    private static final String KEY_LINKED_LOADED = "linkedNetworksLoaded";

    /**
     * Stays GONE until a successful linked-networks response, so its visibility also serves as the
     * "state loaded" flag written in onSaveInstanceState.
     */
    private LinearLayout layoutTotal;

    // listener facebook de token
    @Override
    public void onFacebookToken(String fbToken) {
        // The fragment passes its access token here after its own sign-in; sending it to the
        // server is what links the account, and the button's final role is set by the link
        // listeners.
        linkFacebook(fbToken);
    }

    // listener facebook de unlink
    @Override
    public void onFacebookUnlink() {
        // Reached when the user taps a linked Facebook button; the request and its role handling
        // are shared with the other networks through the code.
        unlink(FACEBOOK);
    }

    // listener google de token
    @Override
    public void onGoogleToken(String gToken) {
        linkGoogle(gToken);
    }

    // listener google de unlink
    @Override
    public void onGoogleUnlink() {
        unlink(GOOGLE);
    }

    // listener twitter de token
    @Override
    public void onTwitterToken(String token,String secret,String userId, String screenName) {
        // Twitter supplies four values instead of one token; linkTwitter nests them as an object
        // under "token".
        linkTwitter(token, secret, userId, screenName);
    }

    // listener twitter de unlink
    @Override
    public void onTwitterUnlink() {
        unlink(TWITTER);
    }

    /**
     * Used both for server-supplied descriptions and for string resources, always as a long toast.
     */
    private void showError(String error){
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    // PETICIONES AL SERVIDOR
    void linkFacebook(String fbToken){
        // Builds the body {"token": fbToken} and POSTs it to wssociallogin/fb; the outcome is
        // handled asynchronously by the Facebook link listeners.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", fbToken);
        } catch (JSONException e) {
            // If the body cannot be built no request is sent, so the button is returned to the
            // link role at once and the user sees the unexpected-error message.
            facebookFragment.setRole(FacebookFragment.ROLE_LINK);
            facebookFragment.actualizeButtonUI();
            showError(getString(R.string.comm_unexpected_error));
            return;
        }
        // hacemos la peticion al servidor, para enviar el access token de facebook y linkarnos
        final JsonObjectRequest request =
                new JsonObjectRequest(SocialAccessActivity.this, Request.Method.POST,
                        ApiConfig.API_URL + "wssociallogin/fb", null, jsonObj, successLinkFacebookListener, errorLinkFacebookListener);
        // add the request object to the queue to be executed
        VolleySingleton.getInstance(SocialAccessActivity.this).getRequestQueue().add(request);
    }

    // peticion para google
    void linkGoogle(String googleToken){
        // Same flow as linkFacebook, with the token POSTed to wssociallogin/google.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", googleToken);
        } catch (JSONException e) {
            gplusFragment.setRole(GPlusFragment.ROLE_LINK);
            gplusFragment.actualizeButtonUI();
            showError(getString(R.string.comm_unexpected_error));
            return;
        }
        // hacemos la peticion al servidor, para enviar el access token de google y linkarnos
        final JsonObjectRequest request =
                new JsonObjectRequest(SocialAccessActivity.this, Request.Method.POST,
                        ApiConfig.API_URL + "wssociallogin/google", null, jsonObj, successLinkGoogleListener, errorLinkGoogleListener);
        // add the request object to the queue to be executed
        VolleySingleton.getInstance(SocialAccessActivity.this).getRequestQueue().add(request);
    }

    // peticion para twitter
    void linkTwitter(String token,String secret,String userId, String screenName) {
        // Builds a nested body, for example {"token": {"oauth_token": token, "oauth_token_secret":
        // secret, "user_id": userId, "screen_name": screenName}}, and POSTs it to
        // wssociallogin/twitter.
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonSecond = new JSONObject();
        try {
            jsonSecond.put("oauth_token",token);
            jsonSecond.put("oauth_token_secret",secret);
            jsonSecond.put("user_id",userId);
            jsonSecond.put("screen_name",screenName);
            jsonObj.put("token",jsonSecond);
        } catch (JSONException e) {
            // On a build failure the Twitter button goes back to the link role without any request
            // being made.
            twitterFragment.setRole(TwitterFragment.ROLE_LINK);
            twitterFragment.actualizeButtonUI();
            showError(getString(R.string.comm_unexpected_error));
            return;
        }
        final JsonObjectRequest request =
                new JsonObjectRequest(SocialAccessActivity.this, Request.Method.POST,
                        ApiConfig.API_URL + "wssociallogin/twitter", null, jsonObj, successLinkTwitterListener, errorLinkTwitterListener);
        // add the request object to the queue to be executed
        VolleySingleton.getInstance(SocialAccessActivity.this).getRequestQueue().add(request);
    }

    /**
     * listener que recibe redes sociales
     * login respuesta correcta
     */
    private final Response.Listener<JSONObject> successRRSSLinkedListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonResponse) {
            // The dialog is dismissed before parsing so it closes even when the response is
            // malformed.
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
            try{
                // The server wraps replies as a "result" object carrying "error" and
                // "description", with the payload under "response". If "result" is absent,
                // optJSONObject yields null and the call throws, which the catch turns into the
                // unexpected-error toast.
                if(jsonResponse.optJSONObject("result").optBoolean("error")){
                    showError(jsonResponse.optJSONObject("result").optString("description"));
                } else{
                    JSONObject jsonResponseResult = jsonResponse.optJSONObject("response");
                    // Each flag chooses a role: true (linked) gives ROLE_UNLINK, false or missing
                    // gives ROLE_LINK. For example {"facebook":true,"twitter":false} puts Facebook
                    // in the unlink role and Twitter and Google, whose key is absent, in the link
                    // role.
                    if(jsonResponseResult.optBoolean("facebook")){
                        facebookFragment.setRole(FacebookFragment.ROLE_UNLINK);
                    } else{
                        facebookFragment.setRole(FacebookFragment.ROLE_LINK);
                    }
                    if(jsonResponseResult.optBoolean("twitter")){
                        twitterFragment.setRole(TwitterFragment.ROLE_UNLINK);
                    } else{
                        twitterFragment.setRole(TwitterFragment.ROLE_LINK);
                    }
                    if(jsonResponseResult.optBoolean("googleplus")){
                        gplusFragment.setRole(GPlusFragment.ROLE_UNLINK);
                    } else{
                        gplusFragment.setRole(GPlusFragment.ROLE_LINK);
                    }
                    // ACTUALIZAMOS LA VISTA DE LOS BOTONES DE RRSS
                    facebookFragment.actualizeButtonUI();
                    twitterFragment.actualizeButtonUI();
                    // Only this branch reveals the layout, so an error reply or a parsing failure
                    // leaves it hidden and the saved flag false, causing a new fetch after
                    // recreation.
                    gplusFragment.actualizeButtonUI();
                    // layout visible
                    layoutTotal.setVisibility(View.VISIBLE);
                }
            } catch(Exception e){
                showError(getString(R.string.comm_unexpected_error));
            }
        }
    };
    /**
     * listener que recibe redes sociales
     * login respuesta error
     */
    private final Response.ErrorListener errorRRSSLinkedListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
            // On a transport failure the layout stays hidden; cancelling is no longer possible
            // because the dialog is already gone.
            showError(getString(R.string.comm_generic_error));
        }

    };
    // LISTENER PARA LINKAR GOOGLE PLUS
    /////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * listener que recibe el token de google
     * login respuesta correcta
     */
    private final Response.Listener<JSONObject> successLinkGoogleListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonResponse) {
            try{
                // A server-reported error means the link was refused, so the button returns to the
                // link role after the description is shown.
                if(jsonResponse.optJSONObject("result").optBoolean("error")){
                    showError(jsonResponse.optJSONObject("result").optString("description"));
                    gplusFragment.setRole(GPlusFragment.ROLE_LINK);
                    gplusFragment.actualizeButtonUI();
                } else{
                    // Success means the network is now linked, so the button switches to the
                    // unlink role.
                    gplusFragment.setRole(GPlusFragment.ROLE_UNLINK);
                    gplusFragment.actualizeButtonUI();
                }
            } catch(Exception e){
                // Any parsing failure, including a missing "result", is treated as a refused link.
                gplusFragment.setRole(GPlusFragment.ROLE_LINK);
                gplusFragment.actualizeButtonUI();
                showError(getString(R.string.comm_unexpected_error));
            }
        }
    };
    /**
     * listener que recibe el token de google
     * login respuesta error
     */
    private final Response.ErrorListener errorLinkGoogleListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Network or HTTP failures also leave Google unlinked from the screen's point of view.
            gplusFragment.setRole(GPlusFragment.ROLE_LINK);
            gplusFragment.actualizeButtonUI();
            showError(getString(R.string.comm_generic_error));
        }
    };
    // LISTENER PARA LINKAR FACEBOOK
    /////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * listener que recibe el token de facebook
     * login respuesta correcta
     */
    private final Response.Listener<JSONObject> successLinkFacebookListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonResponse) {
            try{
                // Mirrors the Google handling: an error keeps the link role, success switches to
                // unlink.
                if(jsonResponse.optJSONObject("result").optBoolean("error")){
                    showError(jsonResponse.optJSONObject("result").optString("description"));
                    facebookFragment.setRole(FacebookFragment.ROLE_LINK);
                    facebookFragment.actualizeButtonUI();
                } else{
                    facebookFragment.setRole(FacebookFragment.ROLE_UNLINK);
                    facebookFragment.actualizeButtonUI();
                }
            } catch(Exception e){
                facebookFragment.setRole(FacebookFragment.ROLE_LINK);
                facebookFragment.actualizeButtonUI();
                showError(getString(R.string.comm_unexpected_error));
            }
        }
    };
    /**
     * listener que recibe el token de facebook
     * login respuesta error
     */
    private final Response.ErrorListener errorLinkFacebookListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // A transport failure returns the Facebook button to the link role.
            facebookFragment.setRole(FacebookFragment.ROLE_LINK);
            facebookFragment.actualizeButtonUI();
            showError(getString(R.string.comm_generic_error));
        }

    };
    // LISTENER PARA LINKAR TWITTER
    /////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * listener que recibe el token de twitter
     * login respuesta correcta
     */
    private final Response.Listener<JSONObject> successLinkTwitterListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonResponse) {
            try{
                // Mirrors the Google handling for Twitter.
                if(jsonResponse.optJSONObject("result").optBoolean("error")){
                    showError(jsonResponse.optJSONObject("result").optString("description"));
                    twitterFragment.setRole(TwitterFragment.ROLE_LINK);
                    twitterFragment.actualizeButtonUI();
                } else{
                    twitterFragment.setRole(TwitterFragment.ROLE_UNLINK);
                    twitterFragment.actualizeButtonUI();
                }
            } catch(Exception e){
                twitterFragment.setRole(TwitterFragment.ROLE_LINK);
                twitterFragment.actualizeButtonUI();
                showError(getString(R.string.comm_unexpected_error));
            }
        }
    };
    /**
     * listener que recibe el token de twitter
     * login respuesta error
     */
    private final Response.ErrorListener errorLinkTwitterListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A transport failure returns the Twitter button to the link role.
            twitterFragment.setRole(TwitterFragment.ROLE_LINK);
            twitterFragment.actualizeButtonUI();
            showError(getString(R.string.comm_generic_error));
        }
    };
    // ACTIVITY RESULT
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only delegates; calling super keeps the base class's dispatch of results, including
        // those for requests started from the fragments.
        super.onActivityResult(requestCode, resultCode, intent);

    }
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so the reverse slide animation replaces the default exit
        // transition; the same pair is used by the home button and the dialog cancel.
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment fields and layoutTotal are set here before any listener can fire, since all
        // requests are queued from this method or later.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_access);
        // TOOLBAR
        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Home-as-up shows the back arrow, handled as android.R.id.home in onOptionsItemSelected.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.account_title));
        actionBar.setSubtitle(getString(R.string.social_access_subtitle));
        // vista principal
        layoutTotal = (LinearLayout) findViewById(R.id.layout_activity_social);
        // On recreation the fragment manager restores the fragments itself, so they are only
        // created and added when there is no saved state; adding them again would put a second
        // fragment in each container.
        if(savedInstanceState == null){
            //Layout invisible
            layoutTotal.setVisibility(View.GONE);
            // Facebook
            facebookFragment = new FacebookFragment();
            // Each fragment gets its own container id, which is what findFragmentById relies on
            // after recreation.
            getSupportFragmentManager().beginTransaction().add(R.id.facebook_link_container, facebookFragment).commit();
            // Google Plus
            gplusFragment = new GPlusFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.gplus_link_container, gplusFragment).commit();
            // Twitter
            twitterFragment = new TwitterFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.twitter_link_container, twitterFragment).commit();
            // Fetched only after the fragments are added, since the success listener sets their
            // roles.
            loadLinkedNetworks();
        } else{
            // After recreation the layout is shown at once only if the linked state was already
            // loaded, so the buttons rely on the state kept by the restored fragments; otherwise
            // it is fetched again.
            facebookFragment = (FacebookFragment) getSupportFragmentManager().findFragmentById(R.id.facebook_link_container);
            gplusFragment = (GPlusFragment) getSupportFragmentManager().findFragmentById(R.id.gplus_link_container);
            twitterFragment = (TwitterFragment) getSupportFragmentManager().findFragmentById(R.id.twitter_link_container);
            // getBoolean returns false when the key is absent, which leads to a new fetch.
            if(savedInstanceState.getBoolean(KEY_LINKED_LOADED)){
                layoutTotal.setVisibility(View.VISIBLE);
            } else{
                layoutTotal.setVisibility(View.GONE);
                loadLinkedNetworks();
            }
        }
    }
    // peticion para cargar redes linkadas
    void loadLinkedNetworks(){
        // The dialog is shown before the request is queued and dismissed by either linked-networks
        // listener; cancelling it closes the screen.
        showLoadingDialog(getString(R.string.loading));
        final JsonObjectRequest rriss = new JsonObjectRequest(SocialAccessActivity.this, Request.Method.GET,
                ApiConfig.API_URL + "wssociallogin/linkednetworks", null, null, successRRSSLinkedListener, errorRRSSLinkedListener);
        // add the request object to the queue to be executed
        VolleySingleton.getInstance(SocialAccessActivity.this).getRequestQueue().add(rriss);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Visible means the linked state arrived, so the flag records whether onCreate can skip
        // the fetch.
        outState.putBoolean(KEY_LINKED_LOADED, layoutTotal.getVisibility() == View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from staying attached to the activity's window as
        // it is destroyed.
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // No items are added or changed here; the only handled item is the toolbar's home button.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow behaves like back, finishing with the same reverse animation.
        if(id == android.R.id.home){
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        }
        // The superclass result is returned even after the home item was handled.
        return super.onOptionsItemSelected(item);
    }

    void unlink(final String network){
        // The network code goes into the query string, for example "tw" gives API_URL +
        // "wssociallogin/unlink?s=tw".
        final String url = ApiConfig.API_URL + "wssociallogin/unlink?s=" + network;
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse) {
                try{
                    // A server-reported error means the network is still linked, so the affected
                    // button goes back to the unlink role.
                    if(jsonResponse.optJSONObject("result").optBoolean("error")){
                        showError(jsonResponse.optJSONObject("result").optString("description"));
                        // matches takes a regular expression, but the codes are plain letters, so
                        // each test acts as full-string equality; a code matching none updates no
                        // button.
                        if(network.matches(GOOGLE)){
                            gplusFragment.setRole(GPlusFragment.ROLE_UNLINK);
                            gplusFragment.actualizeButtonUI();
                        } else if(network.matches(FACEBOOK)){
                            facebookFragment.setRole(FacebookFragment.ROLE_UNLINK);
                            facebookFragment.actualizeButtonUI();
                        } else if(network.matches(TWITTER)){
                            twitterFragment.setRole(TwitterFragment.ROLE_UNLINK);
                            twitterFragment.actualizeButtonUI();
                        }
                    } else{
                        // Success means the network is no longer linked, so the button switches to
                        // the link role.
                        if(network.matches(GOOGLE)){
                            gplusFragment.setRole(GPlusFragment.ROLE_LINK);
                            gplusFragment.actualizeButtonUI();
                        } else if(network.matches(FACEBOOK)){
                            facebookFragment.setRole(FacebookFragment.ROLE_LINK);
                            facebookFragment.actualizeButtonUI();
                        } else if(network.matches(TWITTER)){
                            twitterFragment.setRole(TwitterFragment.ROLE_LINK);
                            twitterFragment.actualizeButtonUI();
                        }
                    }
                } catch(Exception e){
                    // On a parsing failure no button role is changed; only the message is shown.
                    showError(getString(R.string.comm_unexpected_error));
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure leaves the network linked, so the button returns to the
                // unlink role before the message is shown.
                if(network.matches(GOOGLE)){
                    gplusFragment.setRole(GPlusFragment.ROLE_UNLINK);
                    gplusFragment.actualizeButtonUI();
                } else if(network.matches(FACEBOOK)){
                    facebookFragment.setRole(FacebookFragment.ROLE_UNLINK);
                    facebookFragment.actualizeButtonUI();
                } else if(network.matches(TWITTER)){
                    twitterFragment.setRole(TwitterFragment.ROLE_UNLINK);
                    twitterFragment.actualizeButtonUI();
                }
                showError(getString(R.string.comm_generic_error));
            }
        };
        // Sent as a GET with no body; the network is identified only by the query parameter.
        final JsonObjectRequest request = new JsonObjectRequest(SocialAccessActivity.this, Request.Method.GET,
                url, null, null, successListener, errorListener);
        VolleySingleton.getInstance(SocialAccessActivity.this).getRequestQueue().add(request);
    }

    void showLoadingDialog(String msg) {
        // Each call creates a new dialog and overwrites mDialog, so only the latest one can be
        // dismissed through this field.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(msg);
        // Cancelable lets the back key dismiss the dialog, and cancelling leaves the screen rather
        // than showing it half loaded.
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
            }
        });
        mDialog.show();
    }
}
