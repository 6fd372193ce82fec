/*
 * Shows a customer the profile items still to be completed, fetched from the server each time the
 * screen resumes. onResume calls loadAlerts, which queues a GET on the shared Volley queue. On
 * success, the listener turns the status flags into Alert entries and updateAlertList hands them
 * to an AlertsAdapter. On failure, the listener clears the list and shows the empty text. Tapping
 * a row opens the screen or dialog for that alert's type, and returning here runs onResume again,
 * so items the customer has fixed drop off on the next load. The type numbers 0 to 4 must match
 * the ones AlertsAdapter uses to pick icons.
 */
package com.symerix.alerts;

import com.symerix.config.ApiConfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.account.access.AccessActivity;
import com.symerix.account.ntaddresses.NTAddressesActivity;
import com.symerix.account.paytpvcards.CardListActivity;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Esta actividad implementa la lista de alertas que un cliente podra ver para completar sus datos, etc
 */
public class AlertsActivity extends BaseSymerixActivity {
    private ActionBar mActionBar;
    private ProgressBar pbLoading;
    private ListView listAlerts;
    /**
     * Rebuilt from scratch on each successful load and stays null until the first one.
     */
    private ArrayList<Alert> alerts;
    private AlertsAdapter adapter;
    private TextView tvEmpty;
    private PreferencesHelper preferences;

    /**
     * Respuesta exitosa de peticion de alertas
     */
    private final Response.Listener<JSONObject> successAlertsListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            pbLoading.setVisibility(View.GONE);

            try {
                // optJSONObject returns null when a key is missing, so the dereference below then
                // throws. The catch leaves the list as it was, with the spinner already hidden.
                JSONObject result = response.optJSONObject("result");

                // A server-side error flag skips the update silently and keeps whatever the list
                // showed before.
                if (!result.optBoolean("error")) {
                    JSONObject json = response.optJSONObject("response");

                    JSONObject status = json.optJSONObject("status");

                    // The order of the checks below fixes the display order: email, address,
                    // phone, birth date, card PIN. That is types 0, 2, 1, 3, 4, not numeric order.
                    alerts = new ArrayList<>();

                    // tipo 0: email
                    if (!status.optBoolean("is_mail_valid")) {
                        alerts.add(new Alert(0, getString(R.string.main_alert_mail_title), getString(R.string.main_alert_mail_text)));
                    }

                    // tipo 2: direccion
                    if (!status.optBoolean("is_address_valid")) {
                        alerts.add(new Alert(2, getString(R.string.main_alert_address_title), getString(R.string.main_alert_address_text)));
                    }

                    // tipo 1: telefono
                    if (!status.optBoolean("is_phone_valid")) {
                        alerts.add(new Alert(1, getString(R.string.main_alert_phone_title), getString(R.string.main_alert_phone_text)));
                    }

                    // tipo 3: fecha de nacimiento
                    if (!status.optBoolean("is_dob_valid")) {
                        alerts.add(new Alert(3, getString(R.string.main_alert_dob_title), getString(R.string.main_alert_dob_text)));
                    }

                    // tipo 4: pin de tarjeta
                    if (status.optInt("num_cc_tokens") > 0 && (!preferences.isPinBuyLearned()) && preferences.getPinBuy() == null) {
                        // Example: with num_cc_tokens 2, no saved PIN and the hint not yet marked
                        // learned, this alert is added. Tapping it saves the learned flag, so the
                        // next load leaves it out.
                        alerts.add(new Alert(4, getString(R.string.main_alert_card_pin_title), getString(R.string.main_alert_card_pin_text)));
                    }

                    // Only reached on success, so updateAlertList always gets a non-null list from
                    // here.
                    updateAlertList();
                }
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Error en la peticion de alertas
     */
    private final Response.ErrorListener errorAlertsListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The previous adapter, if any, is removed, so earlier alerts are not listed under
            // the empty text.
            pbLoading.setVisibility(View.GONE);
            listAlerts.setAdapter(null);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    };

    void loadAlerts() {
        // Whichever listener receives the reply hides the spinner again.
        pbLoading.setVisibility(View.VISIBLE);

        final JsonObjectRequest jsonRequest = new JsonObjectRequest(this, Request.Method.GET,
                ApiConfig.API_URL + "wscustomer/mainalerts", null, null, successAlertsListener, errorAlertsListener);

        // Uses the app-wide queue from VolleySingleton, and Volley delivers the reply to one of
        // the two listeners on the main thread.
        VolleySingleton.getInstance(this).getRequestQueue().add(jsonRequest);
    }

    /**
     * Actualiza las alertas de la lista (las toma de la lista global 'alerts') y asigna un adaptador nuevo
     */
    void updateAlertList() {
        // An empty list shows the empty text instead of rows, for example when every status flag
        // is valid and no PIN alert applies.
        if (alerts == null || alerts.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
        // The resource id 0 does not draw the rows, because AlertsAdapter.getView inflates
        // row_alert itself. A new adapter replaces the old one instead of updating it in place.
        adapter = new AlertsAdapter(this, 0, alerts);
        listAlerts.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Finishes with the reverse horizontal fade, the same exit as the toolbar's home button.
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts);

        // The toolbar field is inherited from BaseSymerixActivity.
        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        // Read after setSupportActionBar so that the returned action bar wraps this toolbar.
        mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getString(R.string.main_alert_title));

        // Must exist before any load completes, because the success listener reads the PIN flags
        // from it.
        preferences = new PreferencesHelper(this);

        pbLoading = findViewById(R.id.pb_alerts_load);
        // The spinner and the empty text both start hidden, and loadAlerts and the listeners
        // switch them as the request runs.
        pbLoading.setVisibility(View.GONE);
        tvEmpty = findViewById(R.id.tv_alerts_empty);
        tvEmpty.setVisibility(View.GONE);

        listAlerts = findViewById(R.id.lv_alerts);
        // The ListView also shows this view whenever its adapter is null or empty, which covers
        // the cleared list after an error.
        listAlerts.setEmptyView(findViewById(R.id.tv_alerts_empty));

        listAlerts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
                Alert alert = (Alert) adapter.getItemAtPosition(pos);

                // Types map as set in the success listener, and any other value does nothing.
                switch (alert.getType()) {
                    case 0: // email
                        FragmentManager fm = getSupportFragmentManager();
                        SendEmailDialog sendEmailDialog = new SendEmailDialog();
                        // The dialog sends the activation email itself. Showing it does not
                        // trigger onResume, so this list is not reloaded when it closes.
                        sendEmailDialog.show(fm, "fragment_close");
                        break;

                    case 4: // pin de tarjeta
                        // Saved before leaving, so the reload in onResume on return no longer
                        // lists the PIN alert.
                        preferences.savePinBuyLearned(true);
                        // abrir directamente la pantalla de gestion de tarjetas
                        Intent i7 = new Intent().setClass(AlertsActivity.this, CardListActivity.class);
                        startActivity(i7);
                        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                        break;

                    // Phone and birth date are both edited on the access data screen.
                    case 1: // telefono
                    case 3: // fecha de nacimiento
                        // abrir directamente la pantalla de datos de acceso
                        Intent i2 = new Intent().setClass(AlertsActivity.this, AccessActivity.class);
                        startActivity(i2);
                        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                        break;

                    case 2: // direccion
                        // abrir directamente la pantalla de direcciones
                        Intent i6 = new Intent().setClass(AlertsActivity.this, NTAddressesActivity.class);
                        startActivity(i6);
                        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                        break;
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like back: it finishes with the reverse animation.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the cart and chat actions of the menu built by super on this screen, and returning
        // true keeps the menu shown.
        super.onPrepareOptionsMenu(menu);
        MenuItem miCart = menu.findItem(R.id.action_cart);
        miCart.setVisible(false);
        MenuItem miChat = menu.findItem(R.id.action_chat);
        miChat.setVisible(false);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the list after the customer comes back from one of
        // the edit screens.
        loadAlerts();
    }
}
