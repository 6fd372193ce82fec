/*
 * Offers four ways to reach support: a direct phone call, an in-app chat, a support-ticket list,
 * and a call-back request in WeCallActivity. Each tap first records an analytics event inside a
 * try/catch, so a failure there does not stop the action. Phone calls depend on the CALL_PHONE
 * runtime permission. callPhone asks for it and returns, and onRequestPermissionsResult calls
 * callPhone again once it is granted. The ticket option fetches a JWT with a Volley GET, sets it
 * as the Zendesk identity and opens the request list. The progress bar is shown before that
 * request and hidden by both listeners.
 */
package com.symerix.company.contact;

import com.symerix.config.ApiConfig;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.symerix.BaseSymerixActivity;
import com.symerix.SymerixApp;
import com.symerix.R;
import com.symerix.account.ZopimChatActivityOwner;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import org.json.JSONObject;

import zendesk.core.JwtIdentity;
import zendesk.core.Zendesk;
import zendesk.support.requestlist.RequestListActivity;

public class ContactActivity extends BaseSymerixActivity {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    static final int PERMISSION_CALL=0;

    private LinearLayout layoutTlf;
    private LinearLayout layoutTicket;
    private LinearLayout layoutChat;
    private LinearLayout layoutWeCall;
    private TextView     tvTlf;

    /**
     * True until the first window focus change, so the entry animations can run at most once.
     */
    private boolean first = true;
    private ProgressBar progressBar;

    private void callPhone() {
        // Without the permission the call is deferred: the request is made, this method exits, and
        // the grant callback calls it again.
        int permissionCheck = ContextCompat.checkSelfPermission(ContactActivity.this, Manifest.permission.CALL_PHONE);
        if ( permissionCheck != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions( ContactActivity.this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_CALL );
            return;
        }
        // Dials the trimmed text of tvTlf as a tel: URI, and onCreate fills tvTlf from the
        // nt_telephone string. ACTION_CALL places the call directly rather than opening the
        // dialer, which is why the permission check above is needed.
        String phoneNumber = "tel:"+ tvTlf.getText().toString().trim();
        Intent intentCall = new Intent( Intent.ACTION_CALL );
        intentCall.setData( Uri.parse(phoneNumber) );
        startActivity(intentCall);
    }

    private boolean isLastStack(){
        // True when no other activity sits below this one in its task.
        return isTaskRoot()?true:false;
    }

    private final com.android.volley.Response.Listener<JSONObject> successListener = new com.android.volley.Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            //Se ha conseguido el token JWT y se inicia la actividad de tickets
            String token = response.optString("token");
            // optString returns an empty string, not null, for a missing key, so the isEmpty test
            // is what skips a reply without a token. In that case nothing opens and only the
            // spinner is hidden.
            if (token != null && !token.isEmpty()) {

                // The identity is set on Zendesk before the request list is shown, so the list
                // opens for this user.
                JwtIdentity jwtUserIdentity = new JwtIdentity(token);
                Zendesk.INSTANCE.setIdentity(jwtUserIdentity);

                RequestListActivity.builder().show(ContactActivity.this);
            }
            progressBar.setVisibility(View.GONE);
        }
    };

    private final com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            // On failure only the spinner is hidden; no message is shown and no ticket screen
            // opens.
            progressBar.setVisibility(View.GONE);
        }
    };

    //Llamada JsonRequest para obtener el JWT
    private void showTicketWithJWT() {
        // The spinner is shown here and hidden again in successListener or errorListener.
        progressBar.setVisibility(View.VISIBLE);
        // The token comes from a GET to API_URL_NEW plus "my/token.json", and the reply is handled
        // by successListener or errorListener.
        String urlGetToken = ApiConfig.API_URL_NEW + "my/token.json";

        JsonObjectRequest myTokenRequest = new JsonObjectRequest(this, Request.Method.GET, urlGetToken,
                                                                 null, null, successListener, errorListener);

        // The request is queued on the shared Volley queue, and the spinner stays visible until
        // one of the listeners runs.
        VolleySingleton.getInstance(ContactActivity.this).getRequestQueue().add(myTokenRequest);
    }

    @Override
    public void onBackPressed(){
        // When this is the last activity in its task, the main navigation screen is started before
        // finishing, so leaving this screen lands there instead of emptying the task.
        if(isLastStack()){
            Intent i = new Intent().setClass(this, MainBottomNavigation.class);
            startActivity(i);
        }
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        toolbar = (androidx.appcompat.widget.Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.company_option_contact));


        final PreferencesHelper preferences = new PreferencesHelper(this);

        //Teléfono
        layoutTlf = findViewById( R.id.layout_contact_telephone );
        // Phone row: logs "Phone", then goes through callPhone, which may first ask for
        // CALL_PHONE.
        layoutTlf.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    FacebookAnalyticsSingleton.getInstance(ContactActivity.this).eventContact("Phone");
                }catch (Exception ex){}

                callPhone();
            }
        } );

        tvTlf = findViewById( R.id.tv_contact_telephone );
        tvTlf.setText( getString(R.string.nt_telephone) );

        //Chat
        layoutChat = findViewById( R.id.layout_contact_chat );
        // Chat row: opens the chat activity, then resets the app-wide unread chat counter kept on
        // SymerixApp to 0.
        layoutChat.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    FacebookAnalyticsSingleton.getInstance(ContactActivity.this).eventContact("Chat");
                }catch (Exception ex){}
                Intent i = new Intent().setClass(ContactActivity.this, ZopimChatActivityOwner.class);
                startActivity(i);

                overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);

                //Resetear al entrar en el chat el numero de nuevos mensajes
                SymerixApp nApp = (SymerixApp) getApplication();
                if(nApp != null){
                    nApp.setChatMessages(0);
                }
            }
        } );

        //Ticket
        layoutTicket = findViewById( R.id.layout_contact_ticket );
        // Ticket row: starts the token request; the ticket list opens only if a non-empty token
        // comes back.
        layoutTicket.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    FacebookAnalyticsSingleton.getInstance(ContactActivity.this).eventContact("Ticket");
                }catch (Exception ex){}



                showTicketWithJWT();
            }
        } );

        // Users who are not logged in when onCreate runs never see the ticket row, so only
        // logged-in users can reach showTicketWithJWT.
        if (!preferences.isLogged()) {
            layoutTicket.setVisibility(View.GONE);
        }

        layoutWeCall = findViewById( R.id.layout_contact_we_call );
        // Call-back row: logs "Click2Call" and opens WeCallActivity with the forward fade.
        layoutWeCall.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    FacebookAnalyticsSingleton.getInstance(ContactActivity.this).eventContact("Click2Call");
                }catch (Exception ex){}

                Intent i = new Intent().setClass(ContactActivity.this, WeCallActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
            }
        } );

        //ProgressBar
        progressBar = findViewById(R.id.progressBar_activity_contact);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            // Same root-of-task handling as onBackPressed, applied to the toolbar up arrow.
            if(isLastStack()){
                Intent i = new Intent().setClass(this, MainBottomNavigation.class);
                startActivity(i);
            }
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides the cart and chat toolbar items, as the other screens in this package do.
        // Returning true keeps the menu shown.
        MenuItem menuItemCart = menu.findItem(R.id.action_cart);
        menuItemCart.setVisible(false);

        MenuItem menuItemChat = menu.findItem(R.id.action_chat);
        menuItemChat.setVisible(false);

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );

        switch(requestCode) {
            case PERMISSION_CALL:
                // Only an explicit grant retries the call. A denial, or an empty result array as
                // delivered when the request is interrupted, does nothing.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus ) {
        super.onWindowFocusChanged( hasFocus );
        // The rows animate only if the first focus change is a gain. first is cleared on any
        // change, so if the window first loses focus, the rows appear later without animating.
        if (hasFocus && first) {
            layoutTlf.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
            layoutChat.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
            layoutTicket.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
            layoutWeCall.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
        }
        first = false;
    }
}
