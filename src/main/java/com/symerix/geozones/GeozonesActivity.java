/*
 * Hosts GeozonesFragment and waits for it to report that a geozone was chosen. It then fetches the
 * main-screen data for the stored section and geozone and replaces the whole task with the
 * bottom-navigation screen. The fragment must save the new geozone id to preferences before
 * calling onGeozoneSelected, because loadMainData reads the id from there. A network error, a
 * response flagged as an error and an exception while parsing all end in the same dialog, whose OK
 * button closes this activity.
 */
package com.symerix.geozones;

import com.symerix.config.ApiConfig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.MainData;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.version2.MyContextWrapper;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.HashMap;

import org.json.JSONObject;

public class GeozonesActivity extends AppCompatActivity implements GeozonesFragment.OnGeozoneSelectedListener {

    private ProgressBar pbLoading;

    /**
     * Checks result.error first. A missing result object throws inside the try and lands in the
     * catch, so it is handled like a server error.
     */
    private final Response.Listener<JSONObject> loadMainSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                if (response.optJSONObject("result").optBoolean("error")) {
                    createErrorDialog().show();
                } else {
                    MainData mainData = MainData.generateMainData(response.optJSONObject("response"));
                    Intent intent = new Intent().setClass(GeozonesActivity.this, MainBottomNavigation.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                    // pressing back on the main screen does not return here or to any screen
                    // below.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("main_data", mainData);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception ex) {
                createErrorDialog().show();
            }
        }
    };

    private final Response.ErrorListener loadErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            createErrorDialog().show();
        }
    };


    /**
     * Example: section 3 and geozone 12 give a URL ending in mainscreen?s=3&g=12. The empty header
     * map and null body make this a plain GET request.
     */
    private void loadMainData() {
        pbLoading.setVisibility(View.VISIBLE);
        PreferencesHelper preferencesHelper = new PreferencesHelper(this);

        String urlInformation = ApiConfig.API_URL + "wsmainscreen/mainscreen?";
        urlInformation += "s=" + preferencesHelper.getSectionId();
        urlInformation += "&g=" + preferencesHelper.getGeozoneId();

        HashMap<String, String> header = new HashMap<>();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(this, Request.Method.GET, urlInformation, header, null, loadMainSuccessListener, loadErrorListener);
        VolleySingleton.getInstance(this).getRequestQueue().add(jsObjRequest);
    }

    /**
     * Wraps the base context with the user's stored language, so resources in this activity
     * resolve in that locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        PreferencesHelper preferencesHelper = new PreferencesHelper(newBase);
        super.attachBaseContext(MyContextWrapper.Companion.wrap(newBase, preferencesHelper.getUserLang()));
    }

    /**
     * Hides the spinner itself, so each caller needs no separate progress step. The dialog is only
     * created here, and every caller calls show on it.
     */
    AlertDialog createErrorDialog() {
        pbLoading.setVisibility(View.GONE);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.splash_initial_error_title))
                .setMessage(getString(R.string.splash_initial_error_title))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();

                    }
                }).create();

        return alertDialog;
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar home button both close the screen with the reversed horizontal
        // fade.
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geozones);

        Toolbar toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.Pink2));
        toolbar.setAlpha((float) 0.80);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.geozones_title));

        pbLoading = findViewById(R.id.pb_loading_main_g);

        // On recreation the FragmentManager restores the existing fragment, so adding another here
        // would stack a second copy.
        if (savedInstanceState == null) {
            GeozonesFragment geozonesFragment = new GeozonesFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_geozones, geozonesFragment).commitAllowingStateLoss();
        }

    }

    @Override
    public void onGeozoneSelected() {

        loadMainData();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                break;
        }

        return super.onOptionsItemSelected(item);

    }


    @Override
    protected void onResume() {
        super.onResume();
    }


}
