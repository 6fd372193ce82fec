/*
 * Collects a name, a phone number, a preferred time slot and acceptance of the privacy terms, and
 * posts them to the click-to-call endpoint. onCreate pre-fills the name from preferences, and the
 * phone from the device line number when READ_PHONE_STATE is already granted. The accept button
 * runs validateAndSubmit, which checks the fields, builds the JSON body and hands it to
 * submitCallRequest. submitCallRequest swaps the button for a progress bar until one of the two
 * Volley listeners swaps them back. A reply without an error flag shows a confirmation and closes
 * the screen; every other outcome leaves the form open for another try.
 */
package com.symerix.company.contact;

import com.symerix.config.ApiConfig;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.staticweb.StaticWebActivity;
import com.symerix.staticweb.StaticWebURL;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.utils.font.FontCache;
import com.symerix.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class WeCallActivity extends BaseSymerixActivity {

    private PreferencesHelper preferences;

    private EditText    etName;
    private EditText    etPhone;
    private Spinner     spinnerHours;
    private CheckBox    cbTerms;
    private TextView    bAccept;
    private ProgressBar pbarSending;

    /**
     * If the permission is missing it is only requested, with request code 0, and the field stays
     * empty during this call. Otherwise getLine1Number fills the field, and a null result leaves
     * it unchanged.
     */
    private void getPhone() {
        if ( ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
             != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.READ_PHONE_STATE}, 0 );
        } else {
            TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String tlf = tMgr.getLine1Number();
            if ( tlf != null ) {
                etPhone.setText(tlf);
            }
        }
    }

    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The form is restored first, so it is usable again on every outcome except the
            // successful finish below.
            pbarSending.setVisibility( View.GONE );
            bAccept.setVisibility( View.VISIBLE );

            try {
                // If "result" is missing, optJSONObject returns null and the next line throws. The
                // catch turns that into the generic error toast and returns before the failure
                // analytics event.
                JSONObject result = response.optJSONObject( "result" );
                // A missing "error" key reads as false, so a result object without it counts as
                // success.
                if ( !result.optBoolean( "error" ) ) {
                    try {
                        FacebookAnalyticsSingleton.getInstance(WeCallActivity.this).eventClickToCall(true);
                    }catch (Exception ex){}

                    Toast.makeText( WeCallActivity.this,  getString(R.string.contact_we_call_sent), Toast.LENGTH_SHORT ).show();
                    overridePendingTransition( R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv );
                    WeCallActivity.this.finish();
                    return;
                } else {
                    // With the error flag set, the server's "description" text is shown, and
                    // execution falls through to log a failed click-to-call event.
                    Toast.makeText( WeCallActivity.this, result.optString( "description" ), Toast.LENGTH_SHORT ).show();
                }
            } catch ( Exception ex ) {
                Toast.makeText( WeCallActivity.this, getString(R.string.comm_generic_error), Toast.LENGTH_SHORT ).show();
                return;
            }

            try {
                FacebookAnalyticsSingleton.getInstance(WeCallActivity.this).eventClickToCall(false);
            }catch (Exception ex){}
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Network or HTTP failures restore the button and show the generic error. No analytics
            // event is sent on this path.
            pbarSending.setVisibility( View.GONE );
            bAccept.setVisibility( View.VISIBLE );
            Toast.makeText( WeCallActivity.this, getString(R.string.comm_generic_error), Toast.LENGTH_SHORT ).show();
        }
    };

    void submitCallRequest(JSONObject jData) {
        // For a user who is not logged in, the typed name is saved as the display name, so the
        // next time this form opens onCreate pre-fills it.
        if ( !preferences.isLogged() ) {
            preferences.saveUserDisplayName( etName.getText().toString() );
        }

        // Hiding the button while the progress bar shows blocks a second submission until a
        // listener restores it.
        pbarSending.setVisibility( View.VISIBLE );
        bAccept.setVisibility( View.GONE );

        // POSTs jData to API_URL plus "wscontact/clicktocall"; replies go to successListener and
        // errorListener.
        com.symerix.volley.JsonObjectRequest contactForm = new com.symerix.volley.JsonObjectRequest( this, Request.Method.POST,
                                                                                                             ApiConfig.API_URL + "wscontact/clicktocall",
                                                                                                             null, jData,
                                                                                                             successListener, errorListener);

        VolleySingleton.getInstance( WeCallActivity.this ).getRequestQueue().add( contactForm );
    }

    void validateAndSubmit(){
        // orderNotes holds the name typed into etName.
        String orderNotes = etName.getText().toString();
        String phone = etPhone.getText().toString();

        // Checks run in the order name, phone, terms, and stop at the first failure with its own
        // toast. Empty strings fail, but whitespace-only input passes.
        if ( orderNotes.isEmpty() ) {
            Toast.makeText( WeCallActivity.this, getString(R.string.contact_we_call_error_name), Toast.LENGTH_SHORT ).show();
            return;
        }

        if ( phone.isEmpty() ) {
            Toast.makeText( WeCallActivity.this, getString(R.string.contact_we_call_error_tlf), Toast.LENGTH_SHORT ).show();
            return;
        }

        if ( !cbTerms.isChecked() ) {
            Toast.makeText( WeCallActivity.this, getString(R.string.contact_we_call_error_terms), Toast.LENGTH_SHORT ).show();
            return;
        }

        // disclaimer is always true, because reaching this point requires the terms box to be
        // checked.
        JSONObject jData = new JSONObject();
        try {
            jData.put( "name", orderNotes );
            jData.put( "phone", phone );
            // The slot is sent 1-based: the first entry, at position 0, is sent as 1, and the
            // last, at position 4, as 5.
            jData.put( "schedule", spinnerHours.getSelectedItemPosition()+1);
            jData.put( "disclaimer", true );
        } catch ( JSONException je ) {
            je.printStackTrace();
        }

        submitCallRequest( jData );
    }

    @Override
    public void onBackPressed(){
        finish();
        overridePendingTransition( R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_call);

        toolbar = (androidx.appcompat.widget.Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.contact_we_call_title));

        preferences = new PreferencesHelper(this);

        TextView tvMsgAlert = findViewById( R.id.tv_we_call_title_desc );
        tvMsgAlert.setTypeface( FontCache.get( "helvetica_neue_light.otf",  this ), Typeface.NORMAL );

        TextView tvMsgAlertdesc = findViewById( R.id.tv_we_call_alert_desc );
        tvMsgAlertdesc.setTypeface( FontCache.get( "helvetica_neue_roman.otf",  this ), Typeface.NORMAL );

        etName = findViewById( R.id.et_we_call_name );
        etName.setText( preferences.getUserDisplayName() );

        etPhone = findViewById( R.id.et_we_call_tlf );
        // Runs after etPhone is found, because getPhone may write into it.
        getPhone();

        spinnerHours = findViewById( R.id.spinner_we_call_hour );

        // The order of these labels fixes the schedule number sent. For example, "14:00 - 16:30"
        // at index 2 is sent as 3.
        String[] hours = new String[] {
                "9:00 - 12:00",
                "12:00 - 14:00",
                "14:00 - 16:30",
                "16:30 - 18:00",
                "18:00 - 19:00"
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, hours);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerHours.setAdapter(adapter);

        cbTerms = findViewById( R.id.cb_we_call_terms );
        TextView tvTerms = findViewById( R.id.tv_we_call_terms );
        tvTerms.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Opens the privacy page for the user's stored language. Here the address comes
                // from StaticWebURL, not from ApiConfig as in CompanyActivity.
                PreferencesHelper preferences = new PreferencesHelper( WeCallActivity.this );
                Intent i = new Intent().setClass( WeCallActivity.this, StaticWebActivity.class) ;
                Bundle bundle = new Bundle();
                bundle.putString( "url", StaticWebURL.getURL( StaticWebURL.TYPE_PRIVACY, preferences.getUserLang() ) );
                bundle.putString( "title", getString(R.string.sign_up_terms_title) );
                i.putExtras( bundle );
                startActivity( i );
                overridePendingTransition( R.anim.fade_in_horiz, R.anim.fade_out_horiz );
            }
        } );

        pbarSending = findViewById(R.id.pbar_we_call);

        bAccept = findViewById(R.id.b_we_call_ok);
        // The button only triggers validation; sending happens only if every check in
        // validateAndSubmit passes.
        bAccept.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                validateAndSubmit();
            }
        } );

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the form with the same reverse fade as the back button. Nothing
        // typed is kept unless submitCallRequest already saved the name.
        if(item.getItemId() == android.R.id.home){
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the cart and chat items; returning true keeps the menu shown.
        MenuItem menuItemCart = menu.findItem(R.id.action_cart);
        menuItemCart.setVisible(false);
        MenuItem menuItemChat = menu.findItem(R.id.action_chat);
        menuItemChat.setVisible(false);
        return true;
    }
}
