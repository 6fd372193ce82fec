/*
 * Registers the device with GCM and keeps the token in PreferencesHelper along with the app
 * version it was issued for. getRegistrationId returns the stored token and, when it is empty or
 * the version has changed, starts TaskGCMRegistration in the background. That task calls
 * gcm.register and stores the result through setRegistrationId, and setPushToken then posts it to
 * the wspush/register endpoint. A failed server update clears the stored token, so the next
 * getRegistrationId call starts registration again.
 */
package com.symerix.gcm;

import com.symerix.config.ApiConfig;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRegister {
    private static final String TAG = "PushRegister";

    public PushRegister() {
    }

    /**
     * Obtiene el número de versión de la aplicación
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // versionCode is what getRegistrationId compares against the version saved at
            // registration time.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the running app's own package, so NameNotFoundException is wrapped
            // in an unchecked exception rather than declared.
            throw new RuntimeException("Error al obtener versión: " + e);
        }
    }

    /**
     * Returns at once: a usable stored token is returned, otherwise registration is started in the
     * background and "" is returned, so callers must handle an empty result and ask again later.
     */
    public static String getRegistrationId(Context context) {
        PreferencesHelper preferencesHelper = new PreferencesHelper(context);
        String registrationId = preferencesHelper.getPushToken();
        Log.d(TAG, "Registro GCM encontrado: " + (registrationId == null || registrationId.isEmpty() ? "no" : "s\u00ed"));

        int registeredVersion = preferencesHelper.getPushAppVersion();
        int currentVersion = getAppVersion(context);
        // A token issued for another app version is discarded; e.g. saved version 12 and current
        // version 13 make registrationId "" and trigger a new registration.
        if (registeredVersion != currentVersion) {
            Log.d(TAG, "Nueva versión de la aplicación.");
            registrationId = "";
        }

        // matches("") is true only for the empty string.
        if (registrationId.matches("")) {

            // Inicializa la tarea de registro en GCM
            PushRegister.TaskGCMRegistration task = new PushRegister().new TaskGCMRegistration(context);
            task.execute();

        }
        return registrationId;

    }

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public class TaskGCMRegistration extends AsyncTask<String, Integer, String> {
        final Context context;
        String registrationId;

        public TaskGCMRegistration(Context context) {
            this.context = context;
        }

        /**
         * Runs off the main thread under AsyncTask because gcm.register blocks on the network.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                registrationId = gcm.register(SENDER_ID);
                Log.d(TAG, "Registrado en GCM");
                setRegistrationId(context, registrationId);
            } catch (IOException e) {
                // Nothing is saved on failure, so token and version stay as they were and the next
                // getRegistrationId call retries.
                Log.d(TAG, "Error registro en GCM:" + e.getMessage());
            }
            return "";
        }
    }

    /**
     * Sends the stored token, the device ANDROID_ID and status "active" to the server; on any
     * failure the stored token is reset to "".
     */
    private void setPushToken(Context context) {

        final PreferencesHelper helper = new PreferencesHelper(context);

        Response.Listener successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject result = response.optJSONObject("result");
                    // optJSONObject returns null when "result" is missing, so result.optBoolean
                    // throws and the catch below handles it like an error.
                    if (result.optBoolean("error")) {
                        helper.savePushToken("");
                    } else Log.i("GCM Push Register", "Token actualizado en servidor");
                } catch (Exception e) {
                    helper.savePushToken("");
                }
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors also clear the token, which makes getRegistrationId
                // register again.
                helper.savePushToken("");
            }
        };

        String androidId;
        JSONObject body = new JSONObject();
        try {

            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            body.put("push_token", helper.getPushToken());
            body.put("device_uuid", androidId);
            body.put("status","active");

        } catch (JSONException e) {
            helper.savePushToken("");
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(context,
                Request.Method.POST,
                ApiConfig.API_URL + "wspush/register",
                null,
                body,
                successListener, errorListener);

        // Queued on the shared Volley queue; the listeners run later, after this method has
        // returned.
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }


    /**
     * Guarda el registration_id en el celular y en el servidor de la app
     */
    private void setRegistrationId(Context context, String registrationId) {
        // Order matters: the token is saved before setPushToken, which reads it back from
        // preferences rather than taking it as an argument.
        PreferencesHelper helper = new PreferencesHelper(context);
        //Guarda token GCM
        helper.savePushToken(registrationId);

        //Guarda número de versión de la aplicación
        int currentVersion;
        currentVersion = getAppVersion(context);
        // Saving the current version keeps getRegistrationId from discarding this token on the
        // next call.
        helper.savePushAppVerion(currentVersion);

        setPushToken(context);
    }
}
