/*
 * Volley JSON request that adds app, device and session headers to each call and saves session
 * values from each response's headers into preferences. getHeaders reads the stored tokens,
 * language and geozone through PreferencesHelper. parseNetworkResponse writes the returned token,
 * JWT and geozone back before the body is parsed, so the next request sends them. useSession,
 * keyed on the URL, keeps two endpoints out of the session-token exchange in both directions.
 */
package com.symerix.volley;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.symerix.preferences.PreferencesHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {

    private final Map<String, String> _params;
    private final Context context;

    public JsonObjectRequest(Context context, int method, String url, Map<String, String> post_params, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);

        // The timeout is in milliseconds, so 300000 gives each attempt 300 seconds, with Volley's
        // default retry count and backoff multiplier.
        int socketTimeout = 300000;// 300 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        setRetryPolicy(policy);

        _params = post_params;
        this.context = context;
    }

    /**
     * These are the response header names read by saveSessionFromHeaders. getHeaders sends the
     * token back under a differently cased header name.
     */
    final private static String SET_SYMERIX_SESSION = "Symerix";
    final private static String SET_JWT_SESSION = "JWT";
    final private static String SET_GEOZONE_SESSION = "X-Nt-Geozone";

    /**
     * The version-check and main-screen endpoints neither send nor store the Symerix session
     * token. JWT and geozone headers are still handled for them.
     */
    private boolean useSession(){
        String uri = getUrl();
        if (uri.contains("wsapps/version") || uri.contains("wsmainscreen/mainscreen"))
            return false;
        return true;
    }

    void saveSessionFromHeaders(Map<String, String> mHeaders){
        PreferencesHelper ph = new PreferencesHelper(context);

        if (useSession() && mHeaders.containsKey(SET_SYMERIX_SESSION)) {
            ph.saveToken(mHeaders.get(SET_SYMERIX_SESSION));
        }

        if (mHeaders.containsKey(SET_JWT_SESSION)) {
            ph.saveJwt(mHeaders.get(SET_JWT_SESSION));
        }

        if(mHeaders.containsKey(SET_GEOZONE_SESSION)) { // Guardamos la nueva geozone id, si tenemos que hacerlo
            String newGeozone = mHeaders.get(SET_GEOZONE_SESSION);
            // The comparison ignores case, so a value that differs only in case is not written
            // again.
            if (!newGeozone.equalsIgnoreCase(ph.getGeozoneId())) {
                ph.saveGeozoneId(newGeozone);
            }
        }

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        PreferencesHelper ph =new PreferencesHelper(context);
        Map<String, String> mHeaders = super.getHeaders();
        // By default the base request returns an immutable empty map, so it is swapped for a
        // HashMap before any put.
        if (mHeaders == null || mHeaders.equals(Collections.emptyMap())) {
            mHeaders = new HashMap<>();
        }

        String app_version = "0";
        String device_id = "";
        // If the package lookup throws, the version stays "0" and the device id stays empty,
        // because the id is read after the lookup inside the same try.
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app_version = pinfo.versionName;

            device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (PackageManager.NameNotFoundException e) {


        }
        mHeaders.put("User-Agent", "nt_native_android" + " - " + System.getProperty("http.agent") + " - v" + app_version);
        mHeaders.put("Device-Lang", ph.getUserLang());
        mHeaders.put("Device-Id", device_id);
        mHeaders.put("GeoZone-Id", ph.getGeozoneId());

        if (useSession()) {
            // matches("") is true only for an empty string, so each token header is added only
            // when a value is stored.
            if(!ph.getToken().matches("")) {
                mHeaders.put("SymeRix", ph.getToken());
            }
            if(!ph.getTokenRememberMe().matches("")) {
                mHeaders.put("SymeRixKML", ph.getTokenRememberMe());
            }
        }

        return mHeaders;
    }

    /**
     * Passing some request parameters
     */
    @Override
    protected Map<String, String> getParams() {
        return _params;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            // The replacement error carries only the body text, decoded with the platform default
            // charset, as its message, and it has no networkResponse.
            volleyError = new VolleyError(new String(volleyError.networkResponse.data));
        }
        return volleyError;
    }


    @Override 
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // This runs before parsing, so session headers are stored even when the body then yields a
        // parse error.
        saveSessionFromHeaders(response.headers);
        return super.parseNetworkResponse(response);
    }

}
