/*
 * Decides where the app goes on launch and prepares shared settings on the way. onCreate collects
 * a referral token from the Play install referrer, a Facebook app link or a deep link, checks Play
 * Services, and then either routes the deep link or calls loadAppDataAndGo. That method posts the
 * token to the invite-info service or, after a delay, opens the first-configuration or main
 * screen. The network listeners write section, geozone and country into PreferencesHelper before
 * moving on. Every listener reads the preferences field, so it depends on onCreate having created
 * it.
 */
package com.symerix;

import com.symerix.config.ApiConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import bolts.AppLinks;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.symerix.account.referrals.InviteInfo;
import com.symerix.account.referrals.ReferralsActivity;
import com.symerix.gcm.PushRegister;
import com.symerix.geozones.Geozone;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.version2.viewsModel.OneSignalVM;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {

    /**
     * Request code handed to the Play Services error dialog, so a resolution started from that
     * dialog reports back under this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Base delay in milliseconds; both delayed routes in loadAppDataAndGo wait twice this, 2000
     * ms, before leaving the splash.
     */
    private static final long SPLASH_SCREEN_MIN_DELAY = 1000;
    private static final String GTM_CONTAINER_ID = "GTM-XXXXXX";

    /**
     * Created in onCreate before any request is queued; every listener and routing method below
     * reads or writes it.
     */
    private PreferencesHelper preferences;
    /**
     * Last Play Services dialog shown, kept so the repeated check in onResume does not stack a
     * second dialog while one is still visible.
     */
    private Dialog playServicesDialog;

    // Listeners
    private final Response.Listener<JSONObject> loadSuccessListener =
            new Response.Listener<JSONObject>() {
                // Handles the geozone list: an error flag shows the blocking error dialog,
                // otherwise a default geozone is stored and the first-configuration screen opens.
                // A response without a "result" object throws inside the try and ends in the same
                // dialog.
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject result = response.optJSONObject("result");
                        if (result.optBoolean("error")) {
                            // The dialog is only shown while the activity is not finishing, so no
                            // dialog is opened for a splash that is already closing.
                            if (SplashScreenActivity.this != null && !SplashScreenActivity.this.isFinishing())
                                buildInitialErrorDialog().show();
                        } else {

                            // The "response" array holds one object per country; setDefaultGeozone
                            // walks it to pick the zone to store.
                            JSONArray geozones = response.optJSONArray("response");
                            setDefaultGeozone(geozones);

                            Intent intent = new Intent().setClass(SplashScreenActivity.this,
                                    FirstConfigurationGeozonesActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                        if (SplashScreenActivity.this != null && !SplashScreenActivity.this.isFinishing())
                            buildInitialErrorDialog().show();
                    }
                }
            };

    /**
     * Shared by the geozone request and the main-screen request, so a network failure in either
     * ends in the same dialog, whose OK button closes the splash.
     */
    private final Response.ErrorListener loadErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (SplashScreenActivity.this != null && !SplashScreenActivity.this.isFinishing())
                buildInitialErrorDialog().show();
        }
    };

    /**
     * Handles the invite-info answer for a referral token. Every failure path here (error flag,
     * exception, network error) falls back to the route taken without a token: the geozone list on
     * first use, the plain main screen otherwise.
     */
    private final Response.Listener<JSONObject> referrerInfoSuccessListener =
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject result = response.optJSONObject("result");
                        if (result.optBoolean("error")) {
                            Log.e("HealthShop", "Error loading token referrer info");
                            if (preferences.isFirstUse())
                                loadGeozoneData();
                            else
                                loadMainData();
                        } else {
                            JSONObject responseJson = response.optJSONObject("response");

                            // Only on first use do the section, geozone and country from the
                            // invite replace the stored choice, and first use is cleared so the
                            // geozone picker is skipped. loadMainData(inviteInfo) then builds its
                            // query from exactly these saved ids. On later launches the user's own
                            // choice is kept.
                            if (preferences.isFirstUse()) {
                                preferences.saveSectionId(responseJson.optString("section_id"));
                                preferences.saveSectionName(responseJson.optString("section_name"));
                                preferences.saveGeozoneId(responseJson.optString("geozone_id"));
                                preferences.saveGeozoneName(responseJson.optString("geozone_name"));
                                preferences.saveCountryId(responseJson.optString("country_id"));
                                preferences.saveFirstUse(false);
                            }

                            // The invite details come from the same response object and travel to
                            // the main screen as an extra.
                            InviteInfo inviteInfo = InviteInfo.generateInviteInfo(responseJson);
                            loadMainData(inviteInfo);
                        }
                    } catch (Exception e) {
                        Log.e("HealthShop", "Catch error loading token referrer info");
                        if (preferences.isFirstUse())
                            loadGeozoneData();
                        else
                            loadMainData();
                    }
                }
            };

    /**
     * A network failure on the invite request is not shown to the user; routing continues as if no
     * token existed.
     */
    private final Response.ErrorListener referrerInfoErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("HealthShop", "Failure loading token referrer info");
            if (preferences.isFirstUse())
                loadGeozoneData();
            else
                loadMainData();
        }
    };

    // Methods
    private void checkFacebookAppLink() {
        // Reads a direct app link from the launching intent first, saving its "token" query
        // parameter. Only when there is none does it ask the Facebook SDK for a deferred link.
        // That lookup is asynchronous, so its token may be saved after loadAppDataAndGo has
        // already read the preferences.
        final Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Uri appLinkData = targetUrl;
            preferences.saveReferrerToken(appLinkData.getQueryParameter("token"));
        } else {
            AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    if (appLinkData != null) {
                        Uri targetUrl = appLinkData.getTargetUri();
                        preferences.saveReferrerToken(targetUrl.getQueryParameter("token"));
                    }
                }
            });
        }
    }

    /**
     * Returns true only when Play Services report SUCCESS. A recoverable problem shows the
     * resolution dialog, at most one at a time. An unrecoverable one finishes the splash. Both
     * cases return false, so onCreate skips push registration.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SplashScreenActivity.this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                if (playServicesDialog == null || !playServicesDialog.isShowing()) {
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode,
                            SplashScreenActivity.this, PLAY_SERVICES_RESOLUTION_REQUEST);
                    playServicesDialog = dialog;
                    dialog.show();
                }
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Chooses one of three routes from stored state. Example: token "abc", referrer not yet
     * learned, user not logged in, so the invite request goes out at once with no delay. With no
     * token, or once learned or logged in, the first-use flag picks the geozone screen or the main
     * screen after 2000 ms. The token is read once, right here, so a token saved later by an
     * asynchronous callback does not change this launch's route.
     */
    private void loadAppDataAndGo() {
        if (preferences.getReferrerToken() != null && !preferences.isReferrerLearned() && !preferences.isLogged())
            loadReferrerInfo();
        else {
            // On first use the splash opens the geozone configuration screen directly;
            // loadGeozoneData is reached only from the failed-referral fallbacks.
            if (preferences.isFirstUse()) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent().setClass(SplashScreenActivity.this,
                                FirstConfigurationGeozonesActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, SPLASH_SCREEN_MIN_DELAY * 2);
            } else {
                // Later launches open the main screen through loadMainData() without fetching
                // main-screen data here.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMainData();
                    }
                }, SPLASH_SCREEN_MIN_DELAY * 2);
            }
        }
    }

    /**
     * Issues a GET with an empty header map and no body; loadSuccessListener and loadErrorListener
     * handle the answer.
     */
    private void loadGeozoneData() {
        Response.Listener<JSONObject> listener = loadSuccessListener;

        Response.ErrorListener errorListener = loadErrorListener;

        String url = ApiConfig.API_URL + "wsgeozone/geozones";

        HashMap<String, String> headers = new HashMap<>();

        JsonObjectRequest request = new JsonObjectRequest(
                this, Request.Method.GET, url, headers, null, listener, errorListener);

        RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        requestQueue.add(request);
    }

    /**
     * Opens the main screen with no "main_data" or "invite_data" extras and closes the splash so
     * Back does not return to it.
     */
    private void loadMainData() {
        Intent intent = new Intent().setClass(SplashScreenActivity.this, MainBottomNavigation.class);
        startActivity(intent);
        finish();
    }

    /**
     * Fetches the main screen for the stored section and geozone, then opens it with the parsed
     * data and, if present, the invite. Example: section "3" and geozone "7" give the path
     * wsmainscreen/mainscreen?s=3&g=7 after ApiConfig.API_URL. An error flag or any parse
     * exception shows the error dialog instead of navigating.
     */
    private void loadMainData(final InviteInfo inviteInfo) {
        Response.Listener<JSONObject> listener = (Response.Listener<JSONObject>) response -> {
            try {
                JSONObject result = response.optJSONObject("result");
                if (result.optBoolean("error")) {
                    if (!SplashScreenActivity.this.isFinishing())
                        buildInitialErrorDialog().show();
                } else {
                    MainData mainData = MainData.generateMainData(response.optJSONObject("response"));

                    Intent intent = new Intent().setClass(SplashScreenActivity.this, MainBottomNavigation.class);
                    // MainData is carried as an intent extra, so it must stay a type that putExtra
                    // accepts.
                    intent.putExtra("main_data", mainData);
                    if (inviteInfo != null)
                        intent.putExtra("invite_data", inviteInfo);

                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                if (!SplashScreenActivity.this.isFinishing())
                    buildInitialErrorDialog().show();
            }
        };

        // Network errors reuse the geozone error listener, which ends in the error dialog and
        // closes the splash on OK.
        Response.ErrorListener errorListener = loadErrorListener;

        String url = ApiConfig.API_URL + "wsmainscreen/mainscreen" + "?" + "s=" + preferences.getSectionId();
        url += "&g=" + preferences.getGeozoneId();

        HashMap<String, String> headers = new HashMap<>();

        JsonObjectRequest request = new JsonObjectRequest(
                this, Request.Method.GET, url, headers, null, listener, errorListener);

        RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        requestQueue.add(request);
    }

    /**
     * Posts a JSON body of the form {"token": storedToken} with no extra headers;
     * referrerInfoSuccessListener and referrerInfoErrorListener decide the route afterwards.
     */
    private void loadReferrerInfo() {
        Response.Listener<JSONObject> listener = referrerInfoSuccessListener;

        Response.ErrorListener errorListener = referrerInfoErrorListener;

        String url = ApiConfig.API_URL + "wsreferral/inviteinfo";

        JSONObject jsonObject = new JSONObject();
        // If building the body fails, the exception is only logged and the request is still sent.
        try {
            jsonObject.put("token", preferences.getReferrerToken());
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(this, Request.Method.POST,
                url, null, jsonObject, listener, errorListener);

        RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        requestQueue.add(request);
    }

    /**
     * Scans countries in array order and each country's geozones in order; the first zone marked
     * default is saved and the method returns. Example: countries A{g1, g2} and B{g3 default} save
     * g3 with B's country id and name. With no default anywhere, the first geozone of the first
     * country is saved. A JSONException is logged, and any values saved before it stay in the
     * preferences.
     */
    private void setDefaultGeozone(JSONArray geozones) {
        try {
            for (int i = 0, size = geozones.length(); i < size; i++) {
                JSONObject country = geozones.getJSONObject(i);
                ArrayList<Geozone> countryGeozones = Geozone.generateGeozonesFromCountry(country);
                for (int j = 0; j < countryGeozones.size(); j++) {
                    Geozone geozone = countryGeozones.get(j);
                    if (geozone.isDefault()) {
                        preferences.saveGeozoneId(geozone.getId());
                        preferences.saveGeozoneName(geozone.getName());
                        preferences.saveGeozoneImage(geozone.getImageSmall());
                        preferences.saveCountryId(geozone.getCountryId());
                        preferences.saveCountryName(geozone.getCountryName());
                        return;
                    }
                }
            }

            // No default geozone found: fall back to the first geozone of the first country
            ArrayList<Geozone> countryGeozones = Geozone.generateGeozonesFromCountry(
                    geozones.getJSONObject(0));
            preferences.saveGeozoneId(countryGeozones.get(0).getId());
            preferences.saveGeozoneName(countryGeozones.get(0).getName());
            preferences.saveGeozoneImage(countryGeozones.get(0).getImageSmall());
            preferences.saveCountryId(countryGeozones.get(0).getCountryId());
            preferences.saveCountryName(countryGeozones.get(0).getCountryName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the Play install referrer service for the install query, asynchronously. Called only on
     * first use from onCreate. The token is extracted by ReferrerReceiver.getReferrer and saved
     * only when non-null, so an existing token is not cleared.
     */
    private void setInstallReferrer() {
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerQuery = response.getInstallReferrer();
                            Log.i("HealthShop Referrer",
                                    "Referrer query received from instal referrer library: " + referrerQuery);
                            // The raw query holds more than the token; getReferrer isolates it,
                            // returning null when none is found.
                            String referrerToken = ReferrerReceiver.getReferrer(referrerQuery);
                            if (referrerToken != null)
                                preferences.saveReferrerToken(referrerToken);
                        } catch (RemoteException e) {
                            Log.i("HealthShop Referrer",
                                    "Referrer query received from instal referrer library: ");
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app
                        Log.i("HealthShop Referrer", "API not available on the current Play Store app");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established
                        Log.i("HealthShop Referrer", "Connection could not be established");
                        break;
                }
                // Runs after every response code, including codes with no case above, so the
                // connection is always released once setup finishes.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * Builds the OneSignal view model with the shared preferences and reloads its data.
     */
    private void setupOneSignal() {
        OneSignalVM.Companion.factory(this, preferences).reloadData();
    }

    /**
     * Creates the HealthShop folder on external storage, then its four subfolders. The result is
     * true if the root exists or was made, then replaced by the outcome of each subfolder mkdir
     * that is attempted. If everything already exists it stays true. onCreate ignores the value
     * and swallows any exception.
     */
    boolean createAppFolders() {
        boolean success = false;
        File appFolder = new File(Environment.getExternalStorageDirectory() + "/HealthShop");
        if (!appFolder.exists())
            success = appFolder.mkdir();
        else
            success = true;
        if (success) {
            File subFolder1 = new File(Environment.getExternalStorageDirectory() + "/HealthShop/HealthShop Images");
            if (!subFolder1.exists())
                success = subFolder1.mkdir();

            File subFolder2 = new File(Environment.getExternalStorageDirectory() + "/HealthShop/HealthShop Videos");
            if (!subFolder2.exists())
                success = subFolder2.mkdir();

            File subFolder3 = new File(Environment.getExternalStorageDirectory() + "/HealthShop/HealthShop Audio");
            if (!subFolder3.exists())
                success = subFolder3.mkdir();

            File subFolder4 = new File(Environment.getExternalStorageDirectory() + "/HealthShop/HealthShop Invoices");
            if (!subFolder4.exists())
                success = subFolder4.mkdir();
        }
        return success;
    }

    /**
     * Builds the one error dialog used by every failed load. Its OK button also finishes the
     * splash, so the app closes rather than retrying.
     */
    AlertDialog buildInitialErrorDialog() {
        AlertDialog.Builder notComplete = new AlertDialog.Builder(SplashScreenActivity.this);
        notComplete.setMessage(getString(R.string.splash_initial_error_msg));
        notComplete.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                SplashScreenActivity.this.finish();
            }
        });
        return notComplete.create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launcher MAIN intent reaching a splash that is not the task root means the app's task
        // is already running; finishing here returns the user to it instead of restarting startup.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // requestWindowFeature has to come before setContentView, which Android requires for
        // window features.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);

        // Must exist before any of the calls below, because each of them reads or writes
        // preferences.
        preferences = new PreferencesHelper(this);

        // The install referrer is only queried on first use; later launches rely on the stored
        // token or on app and deep links.
        if (preferences.isFirstUse())
            setInstallReferrer();

        // The Facebook lookup runs only while no token is stored; its exceptions are swallowed so
        // startup always continues.
        if (preferences.getReferrerToken() == null) {
            try {
                checkFacebookAppLink();
            } catch (Exception e) {

            }
        }

        // Push registration runs only when Play Services are available; a failure here does not
        // stop the splash.
        try {
            if (checkPlayServices())
                PushRegister.getRegistrationId(getApplicationContext());
        } catch (Exception e) {

        }

        try {
            createAppFolders();
        } catch (Exception e) { }

        // Deep links are handed to DeepLinkRouter, whose callbacks either open a target screen or
        // fall back to loadAppDataAndGo. Non-link launches go straight to loadAppDataAndGo.
        boolean isDeeplink = DeepLinkRouter.Companion.isDeepLink(this.getIntent());
        if (isDeeplink) {
            DeepLinkRouter deepLinkRouter = new DeepLinkRouter(this, new DeepLinkRouter.OnDeepLinkRouteListener() {
                @Override
                public void onDeepLinkRouteSuccess(Intent intent) {
                    // A null intent means the link had no screen to open, so normal startup
                    // continues.
                    if (intent != null) {
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                        finish();
                    } else
                        loadAppDataAndGo();
                }

                @Override
                public void onDeepLinkRouteError() {
                    Toast.makeText(SplashScreenActivity.this, getString(R.string.link_error), Toast.LENGTH_LONG).show();
                    loadAppDataAndGo();
                }

                @Override
                public void onNewPreferral() {
                    // A referral link opens the referrals screen only for logged-in users; others
                    // get normal startup.
                    if (preferences.isLogged()) {
                        Intent intent = new Intent().setClass(SplashScreenActivity.this, ReferralsActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                        finish();
                    } else
                        loadAppDataAndGo();
                }

                @Override
                public void onNewReferrer(String referrerToken) {
                    // The token is saved before loadAppDataAndGo runs, so that method sees it and
                    // takes the invite-info branch when the referrer is unlearned and the user is
                    // not logged in.
                    preferences.saveReferrerToken(referrerToken);
                    Log.i("HealthShop Referrer", "Opened with new referrer: " + referrerToken);
                    loadAppDataAndGo();
                }
            });
            deepLinkRouter.route(this.getIntent());
        } else {
            loadAppDataAndGo();
        }

        // Runs on every onCreate that was not ended early, whatever route was started above.
        setupOneSignal();
    }

    @Override
    protected void onPause() {
        // Replaces the exit animation with the splash fade-out whenever the splash is left.
        overridePendingTransition(0, R.anim.splash_fade_out);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the Play Services check each time the splash returns to the foreground; the
        // stored dialog keeps this from opening a duplicate while one is showing.
        checkPlayServices();
    }
}
