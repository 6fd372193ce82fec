/*
 * Runs three card operations against the backend's wscctpv endpoints and reports each outcome
 * through its own listener interface. addUser first posts the card digest to ccadduserinfo. If the
 * reply already holds an id_user, that id and token are reported as success. Otherwise
 * addPayTPVUser sends the card fields through AddUserTask and reports the id and token it returns.
 * rememberToken and deleteToken each send one request, to ccaddtoken and ccremoveuser. Every
 * request goes onto the shared Volley queue, so results arrive later through the listener fields,
 * which must be set for the caller to hear anything.
 */
package com.symerix.paytpv;

import com.symerix.config.ApiConfig;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.R;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytpvManager {

    /**
     * These are the error ids passed as the first callback argument. ERROR_SERVER means the
     * backend's result.error flag was set. ERROR_PAYTPV means the AddUserTask step failed.
     * ERROR_CONECTION means Volley reported a transport failure. ERROR_EXCEPTION means handling
     * the add-user reply threw.
     */
    public static final int ERROR_DUPLICATE_CARD = 1;
    public static final int ERROR_SERVER = 2;
    public static final int ERROR_PAYTPV = 3;
    public static final int ERROR_CONECTION = 4;
    public static final int ERROR_EXCEPTION = 5;

    /**
     * Used to reach the Volley queue and to load the localized card_error and card_paytpv_error
     * strings sent to listeners on failure.
     */
    private Context context;

    /**
     * There is one listener per operation. Each stays null until its setter runs, and every result
     * path checks for null, so with no listener set the outcome is simply not delivered.
     */
    private OnPaytpvAddUserListener paytpvAddUserListener;

    private OnPaytpvRememberTokenListener paytpvRememberTokenListener;

    private OnPaytpvDeleteTokenListener paytpvDeleteTokenListener;


    public PaytpvManager(Context context) {
        this.context = context;
    }


    /**
     * Receives the result of addUser. On success it gets the id and token from either the existing
     * backend user or the new registration. On failure it gets an ERROR_ constant and a message.
     */
    public interface OnPaytpvAddUserListener {

        void onAddUserSuccess(String idUser, String tokenUser);

        void onAddUserError(int paytpvErrorId, String error);
    }

    /**
     * Receives the result of rememberToken; success carries no data.
     */
    public interface OnPaytpvRememberTokenListener {

        void onRememberTokenSuccess();

        void onRememberTokenError(int rememberTokenErrorId, String error);
    }

    /**
     * Receives the result of deleteToken; success carries no data.
     */
    public interface OnPaytpvDeleteTokenListener {

        void onDeleteTokenSuccess();

        void onDeleteTokenError(int deleteTokenErrorId, String error);
    }


    /**
     * Starts the two-step add-user flow and returns at once; the result comes only through
     * OnPaytpvAddUserListener.
     */
    public void addUser(boolean tarjetaSeguraOn, CreditCard creditCard) {
        getAddUserInfo(tarjetaSeguraOn, creditCard);
    }

    /**
     * Links an existing id and token to the card by posting them with its digest.
     */
    public void rememberToken(String idUser, String tokenUser, CreditCard creditCard) {
        addToken(idUser, tokenUser, creditCard);
    }

    /**
     * Asks the backend to remove the given id and token pair.
     */
    public void deleteToken(String idUser, String tokenUser) {
        removeToken(idUser, tokenUser);
    }


    /**
     * First step of addUser: looks up by card digest whether the backend already has a user for
     * this card.
     */
    private void getAddUserInfo(boolean tarjetaSeguraOn, final CreditCard creditCard) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Every reply carries a result object with an error flag and a description,
                    // and the payload sits under response. If result is missing, the null lookup
                    // throws, and the catch below reports it as ERROR_EXCEPTION.
                    JSONObject jObject = response.optJSONObject("result");
                    if (jObject.optBoolean("error")) {
                        if (paytpvAddUserListener != null) {
                            paytpvAddUserListener.onAddUserError(ERROR_SERVER, jObject.optString("description"));
                        }
                    } else {
                        jObject = response.optJSONObject("response");

                        // The branch depends only on whether the id_user key is present.
                        // token_user is read with optString, so it becomes an empty string if
                        // absent.
                        if (jObject.has("id_user")) {
                            if (paytpvAddUserListener != null) {
                                paytpvAddUserListener.onAddUserSuccess(jObject.optString("id_user"), jObject.optString("token_user"));
                            }
                        } else {
                            // No stored user yet: register the card with PayTPV
                            addPayTPVUser(jObject, creditCard);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply or starting addPayTPVUser ends here as
                    // ERROR_EXCEPTION, with the generic card_error text instead of the exception
                    // detail.
                    if (paytpvAddUserListener != null) {
                        paytpvAddUserListener.onAddUserError(ERROR_EXCEPTION, context.getString(R.string.card_error));
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for timeouts, HTTP error statuses and missing connectivity.
                // Each is reported as ERROR_CONECTION, and the VolleyError detail is dropped.
                if (paytpvAddUserListener != null) {
                    paytpvAddUserListener.onAddUserError(ERROR_CONECTION, context.getString(R.string.card_error));
                }
            }
        };

        // If putting the digest fails, the request is still sent, without the digest field.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("digest", creditCard.getDigest());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(context, Request.Method.POST, ApiConfig.API_URL + "wscctpv/ccadduserinfo", null, jsonObject, listener, errorListener);
        // Queued on the app-wide request queue; the listeners above run when the reply or the
        // error arrives.
        VolleySingleton.getInstance(context).getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Second step of addUser, reached only when the backend returned no id_user. jsonObject is the
     * backend's response payload, and it is passed on unchanged to AddUserTask.
     */
    private void addPayTPVUser(JSONObject jsonObject, final CreditCard creditCard) {
        // The card number, expiry month, expiry year and security code go under the keys card,
        // month, year and cw. A put failure returns before AddUserTask starts.
        JSONObject iframeJsonObject = new JSONObject();
        try {
            iframeJsonObject.put("card", creditCard.getPan());
            iframeJsonObject.put("month", creditCard.getExpiryMonth());
            iframeJsonObject.put("year", creditCard.getExpiryYear());
            iframeJsonObject.put("cw", creditCard.getCvv());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // execute hands the backend payload and the card fields to AddUserTask in that order. Its
        // JSON result, or null, arrives in onPostExecute.
        new AddUserTask() {
            @Override
            protected void onPostExecute(JSONObject response) {

                // A null result is reported as ERROR_PAYTPV with the generic card_paytpv_error
                // message.
                if (response == null) {
                    if (paytpvAddUserListener != null) {
                        paytpvAddUserListener.onAddUserError(ERROR_PAYTPV, context.getString(R.string.card_paytpv_error));
                    }
                } else {
                    String errorId = response.optString("error_id");
                    // Only an error_id of "0" counts as success. A missing error_id reads as an
                    // empty string, so it takes the error branch.
                    if (errorId.equalsIgnoreCase("0")) {
                        String idUser = response.optString("id_user");
                        String tokenUser = response.optString("token_user");
                        if (paytpvAddUserListener != null) {
                            paytpvAddUserListener.onAddUserSuccess(idUser, tokenUser);
                        }
                    } else {
                        if (paytpvAddUserListener != null) {
                            // Known codes get their text from PaytpvErrorCodes.ES. An unknown
                            // code, for example 1234, gives the card_paytpv_error text followed by
                            // a space and 1234.
                            if (PaytpvErrorCodes.ES.containsKey(errorId)) {
                                paytpvAddUserListener.onAddUserError(ERROR_PAYTPV, PaytpvErrorCodes.ES.get(errorId));
                            } else {
                                paytpvAddUserListener.onAddUserError(ERROR_PAYTPV, context.getString(R.string.card_paytpv_error) + " " + response.optString("error_id"));
                            }
                        }
                    }
                }
            }
        }.execute(jsonObject, iframeJsonObject);
    }


    /**
     * Posts id_user, token_user and the card digest. Only result.error decides the outcome, so the
     * rest of a successful reply is ignored.
     */
    private void addToken(String idUser, String tokenUser, CreditCard creditCard) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject jObject = response.optJSONObject("result");
                // When error is true, the listener gets ERROR_SERVER with the server's description
                // text as the message.
                if (jObject.optBoolean("error")) {
                    if (paytpvRememberTokenListener != null) {
                        paytpvRememberTokenListener.onRememberTokenError(ERROR_SERVER, jObject.optString("description"));
                    }
                } else {
                    if (paytpvRememberTokenListener != null) {
                        paytpvRememberTokenListener.onRememberTokenSuccess();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (paytpvRememberTokenListener != null) {
                    paytpvRememberTokenListener.onRememberTokenError(ERROR_CONECTION, context.getString(R.string.card_error));
                }
            }
        };

        // If a put fails, the request is still sent, without that field.
        JSONObject jsonObjectParams = new JSONObject();
        try {
            jsonObjectParams.put("id_user", idUser);
            jsonObjectParams.put("token_user", tokenUser);
            jsonObjectParams.put("digest", creditCard.getDigest());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(context, Request.Method.POST, ApiConfig.API_URL + "wscctpv/ccaddtoken", null, jsonObjectParams, listener, errorListener);
        VolleySingleton.getInstance(context).getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Follows the same request and reply pattern as addToken, but sends only id_user and
     * token_user, to ccremoveuser.
     */
    private void removeToken(String idUser, String tokenUser) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject jObject = response.optJSONObject("result");
                if (jObject.optBoolean("error")) {
                    if (paytpvDeleteTokenListener != null) {
                        paytpvDeleteTokenListener.onDeleteTokenError(ERROR_SERVER, jObject.optString("description"));
                    }
                } else {
                    if (paytpvDeleteTokenListener != null) {
                        paytpvDeleteTokenListener.onDeleteTokenSuccess();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (paytpvDeleteTokenListener != null) {
                    paytpvDeleteTokenListener.onDeleteTokenError(ERROR_CONECTION, context.getString(R.string.card_error));
                }
            }
        };

        JSONObject jsonObjectParams = new JSONObject();
        try {
            jsonObjectParams.put("id_user", idUser);
            jsonObjectParams.put("token_user", tokenUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(context, Request.Method.POST, ApiConfig.API_URL + "wscctpv/ccremoveuser", null, jsonObjectParams, listener, errorListener);
        VolleySingleton.getInstance(context).getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Each setter replaces the earlier listener. The callbacks read the field only when they run,
     * so a listener set after a request is queued still receives that request's result.
     */
    public void setPaytpvAddUserListener(OnPaytpvAddUserListener paytpvAddUserListener) {
        this.paytpvAddUserListener = paytpvAddUserListener;
    }

    public void setPaytpvRememberTokenListener(OnPaytpvRememberTokenListener paytpvRememberTokenListener) {
        this.paytpvRememberTokenListener = paytpvRememberTokenListener;
    }

    public void setPaytpvDeleteTokenListener(OnPaytpvDeleteTokenListener paytpvDeleteTokenListener) {
        this.paytpvDeleteTokenListener = paytpvDeleteTokenListener;
    }

}
