/*
 * Keeps the app-wide set of products picked for comparison and syncs it with a remote comparator
 * service over Volley. The set is held as two slots, with null marking an empty one. Every server
 * reply that carries an items array is folded into those slots by actualizeItems, which keeps each
 * still-listed product in its old slot. Add, replace, fetch and delete each send one request and
 * report the outcome through a RegisterListener; add, replace and fetch also show a blocking
 * progress dialog held in mDialog. When the server rejects an add because the comparator is full,
 * a dialog lets the user choose which slot to replace, and that choice chains into replaceProduct.
 */
package com.symerix.catalog.products.comparator;

import com.symerix.config.ApiConfig;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.R;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ProductRegistratorSingleton {
    /**
     * Server error_code meaning the comparator already holds its maximum; registerProduct answers
     * it with the replace dialog instead of a failure.
     */
    private static final int CODE_MAX_PRODUCTS_ERROR = -1;
    /**
     * Code passed to the listener when the user cancels the replace dialog; it has the same value
     * as RegisterListener.CANCEL.
     */
    public static final int CODE_SERVER_ERROR = -2;
    private static ProductRegistratorSingleton mInstance;
    public final static int MAX_PRODUCTS_TO_COMPARE = 2;
    /**
     * Slot list indexed 0 and 1, where a null entry is an empty slot. Callers of
     * getRegisteredProducts receive this very list.
     */
    private ArrayList<RegisteredProduct> registeredProducts;
    /**
     * Progress dialog currently shown, or null once it has been dismissed.
     */
    private ProgressDialog mDialog;

    private ProductRegistratorSingleton(){
        registeredProducts = new ArrayList<>();
        registeredProducts.add(null); registeredProducts.add(null);
    }

    /**
     * Rebuilds the slots from a server items array. Products already held keep their slot if the
     * server still lists them; then each listed product not yet present fills the first empty
     * slot. For example, slots [A, B] and server [B, C]: B stays in slot 1, slot 0 is emptied,
     * then C fills it, giving [C, B]. Listed products beyond the free slots are dropped, and an
     * empty array clears both slots.
     */
    private void actualizeItems(JSONArray products){
        // When the reply lacks items, the array is null and length() throws; every caller runs
        // this inside a try whose catch reports a failure.
        if(products.length() == 0){
            deleteAllItems();
        }
        else{
            ArrayList<RegisteredProduct> regProd = new ArrayList<>();
            regProd.add(null); regProd.add(null);
            // The index i is also used in regProd, so this relies on the current list having no
            // more than two slots.
            for(int i = 0; i < registeredProducts.size(); i++){
                if(registeredProducts.get(i) != null){
                    if(hasProduct(registeredProducts.get(i).getpId(), products) >= 0){
                        regProd.set(i, registeredProducts.get(i));
                    }
                }
            }
            for (int i = 0; i< products.length(); i++){
                RegisteredProduct tmp = RegisteredProduct.generateRegisteredProduct(products.optJSONObject(i));
                // Checks against the list being built rather than the current one, so a product
                // the server lists twice takes only one slot.
                if(hasProduct(tmp.getpId(), regProd) < 0){
                    for(int j = 0; j < regProd.size(); j++){
                        if(regProd.get(j) == null){regProd.set(j, tmp); break;}
                    }
                }
            }
            setRegisteredProducts(regProd);
        }
    }

    /**
     * Resets to two empty slots in a new list, so a list handed out earlier by
     * getRegisteredProducts keeps its old contents.
     */
    private void deleteAllItems(){
        registeredProducts = new ArrayList<>();
        registeredProducts.add(null); registeredProducts.add(null);
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static ProductRegistratorSingleton getInstance(){
        if(mInstance == null){
            mInstance = new ProductRegistratorSingleton();
        }
        return mInstance;
    }

    /**
     * Returns the index of the slot holding pId, or -1. Matching uses String.matches, so pId is
     * read as a regular expression against the whole stored id.
     */
    private int hasProduct(String pId){
        for(int i = 0; i < registeredProducts.size(); i++){
            if(registeredProducts.get(i) != null){
                if(registeredProducts.get(i).getpId().matches(pId)){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same search over a given slot list, skipping null slots.
     */
    private int hasProduct(String pId, ArrayList<RegisteredProduct> regProducts){
        for(int i = 0; i < regProducts.size(); i++){
            if(regProducts.get(i) != null){
                if(regProducts.get(i).getpId().matches(pId)){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the array index of the entry whose product_id matches pId, or -1; each entry is
     * parsed into a RegisteredProduct just for the comparison.
     */
    private int hasProduct(String pId, JSONArray products){
        for(int i = 0; i < products.length(); i++){
            if(RegisteredProduct.generateRegisteredProduct(products.optJSONObject(i)).getpId().matches(pId)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Offers to swap the product being added for the product in slot 0 or slot 1. Both slots must
     * be filled, since their names are read to label the buttons.
     */
    private void showComparatorFullDialog(final Context context, final String productId, final RegisterListener listener){
        final Dialog dialog = new Dialog(context, R.style.NoTitleDialogTheme);
        dialog.setContentView(R.layout.dialog_comparison_full);
        ((TextView)(dialog.findViewById(R.id.tv_dialog_title))).setText(context.getString(R.string.comparator_title));
        ((TextView)(dialog.findViewById(R.id.tv_dialog_text))).setText(context.getString(R.string.comparator_full_replace));
        TextView positiveOption1 = (TextView)(dialog.findViewById(R.id.btn_dialog_change_1));
        positiveOption1.setText(context.getString(R.string.comparator_replace_text) + " " + registeredProducts.get(0).getName());
        positiveOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot is read on click, not when the dialog is built, so the id sent is
                // whatever that slot holds at that moment.
                replaceProduct(context, registeredProducts.get(0).getpId(), productId, listener);
                dialog.dismiss();
            }
        });
        TextView positiveOption2 = (TextView)(dialog.findViewById(R.id.btn_dialog_change_2));
        positiveOption2.setText(context.getString(R.string.comparator_replace_text) + " " + registeredProducts.get(1).getName());
        positiveOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceProduct(context, registeredProducts.get(1).getpId(), productId, listener);
                dialog.dismiss();
            }
        });
        ((TextView)(dialog.findViewById(R.id.btn_dialog_cancel))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Cancel reports CODE_SERVER_ERROR with an empty description, which closes out
                    // the registerProduct call that opened this dialog.
                    listener.onFinish(CODE_SERVER_ERROR, "");
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Creates a new progress dialog on each call and stores it in mDialog, replacing any earlier
     * reference.
     */
    private void showLoadingDialog(Context context, String msg){
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(msg);
        mDialog.setCancelable(false);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Clears mDialog only if it still points at this dialog, so dismissing an older
                // dialog does not drop the reference to a newer one.
                if(mDialog == d){
                    mDialog = null;
                }
            }
        });
        mDialog.show();
    }

    /**
     * Sends a DELETE for the whole comparator. Only a reply without the error flag clears the
     * local slots; the reply's items array is not read, and no progress dialog is shown.
     */
    public void deleteAllProducts(final Context context, final RegisterListener listener){
        Response.Listener<JSONObject> resListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    // A reply without a result object throws here, and the catch reports it as
                    // FAIL.
                    if(response.optJSONObject("result").optBoolean("error")){
                        listener.onFinish(-1, response.optJSONObject("result").optString("description"));
                    }
                    else{
                        deleteAllItems();
                        if(listener != null){
                            listener.onFinish(RegisterListener.SUCCESS, context.getString(R.string.comparator_empty));
                        }
                    }
                }
                catch (Exception e){
                    if(listener != null){
                        listener.onFinish(RegisterListener.FAIL, context.getString(R.string.comparator_error_generic));
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(listener != null){
                    listener.onFinish(-1, context.getString(R.string.comparator_error_generic));
                }
            }
        };
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                context,
                Request.Method.DELETE,
                ApiConfig.API_URL + "wscomparator/comparator",
                null,
                null,
                resListener,
                errorListener
        );
        VolleySingleton.getInstance(context).getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Sends a DELETE for one product id. The reply's items, when present, resync the slots before
     * the error flag is checked, so the slots follow the server even when it reports an error.
     */
    public void deleteProduct(final Context context, String pId, final RegisterListener listener){
        Response.Listener<JSONObject> resListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    if(response.optJSONObject("response") != null){
                        actualizeItems(response.optJSONObject("response").optJSONArray("items"));
                    }
                    if(response.optJSONObject("result").optBoolean("error")){
                        listener.onFinish(RegisterListener.FAIL, response.optJSONObject("result").optString("description"));
                    }
                    else{
                        if(listener != null){
                            listener.onFinish(RegisterListener.SUCCESS, "");
                        }
                    }
                }
                catch (Exception e){
                    if(listener != null){
                        listener.onFinish(RegisterListener.FAIL, context.getString(R.string.comparator_error_generic));
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(listener != null){
                    listener.onFinish(RegisterListener.FAIL, context.getString(R.string.comparator_error_generic));
                }
            }
        };
        String url = ApiConfig.API_URL + "wscomparator/comparator/" + pId;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                context,
                Request.Method.DELETE, url, null,
                null,
                resListener,
                errorListener
        );
        VolleySingleton.getInstance(context).getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Asks the server, with a POST carrying both ids in the path, to swap oldProduct for
     * newProduct. The reply resyncs the slots, and a success is logged as an analytics add event
     * for newProduct.
     */
    void replaceProduct(final Context context, final String oldProduct, final String newProduct, final RegisterListener listener){
        showLoadingDialog(context, context.getString(R.string.comparator_changing));
        Response.Listener<JSONObject> resListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress dialog is closed first, so it goes away whatever the reply holds.
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
                try{
                    if(response.optJSONObject("response") != null){
                        actualizeItems(response.optJSONObject("response").optJSONArray("items"));
                    }
                    if(response.optJSONObject("result").optBoolean("error")){
                        listener.onFinish(RegisterListener.FAIL, response.optJSONObject("result").optString("description"));
                    }
                    else{
                        // An analytics failure is swallowed, so it cannot turn a successful
                        // replace into a FAIL.
                        try{
                            FacebookAnalyticsSingleton.getInstance(context).eventAddToComparator(newProduct, null);
                        }
                        catch (Exception e){}
                        if(listener != null){
                            listener.onFinish(RegisterListener.SUCCESS, "");
                        }
                    }
                }
                catch (Exception e){
                    if(listener != null){
                        listener.onFinish(RegisterListener.FAIL, context.getString(R.string.comparator_error_generic));
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
                if(listener != null){
                    listener.onFinish(RegisterListener.FAIL, context.getString(R.string.comparator_error_generic));
                }
            }
        };
        String url = ApiConfig.API_URL + "wscomparator/comparator/" + oldProduct + "/" + newProduct;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                context,
                Request.Method.POST, url, null,
                null,
                resListener,
                errorListener
        );
        VolleySingleton.getInstance(context).getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Fetches the server's comparator list with a GET and folds its items into the slots. Failures
     * report the generic fetch message rather than the server's description.
     */
    public void getAllProducts(final Context context, final RegisterListener listener){
        showLoadingDialog(context, context.getString(R.string.comparator_get));
        Response.Listener<JSONObject> resListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
                try{
                    if(response.optJSONObject("response") != null){
                        actualizeItems(response.optJSONObject("response").optJSONArray("items"));
                    }
                    if(response.optJSONObject("result").optBoolean("error")){
                        listener.onFinish(RegisterListener.FAIL, context.getString(R.string.comparator_error_generic_get));
                    }
                    else{
                        if(listener != null){
                            listener.onFinish(RegisterListener.SUCCESS, "");
                        }
                    }
                }
                catch (Exception e){
                    if(listener != null){
                        listener.onFinish(RegisterListener.FAIL, context.getString(R.string.comparator_error_generic_get));
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
                if(listener != null){
                    listener.onFinish(RegisterListener.FAIL, context.getString(R.string.comparator_error_generic_get));
                }
            }
        };
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                context,
                Request.Method.GET,
                ApiConfig.API_URL + "wscomparator/comparator",
                null,
                null,
                resListener,
                errorListener
        );
        VolleySingleton.getInstance(context).getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Counts the filled slots, giving 0 to 2 for the two-slot list.
     */
    public int getNumberOfProducts(){
        int i = 0;
        for(int j = 0; j < registeredProducts.size(); j++){
            if(registeredProducts.get(j) != null){i++;}
        }
        return i;
    }

    /**
     * Returns the live slot list, nulls included. actualizeItems and deleteAllItems replace it
     * with a new list, so a reference held by a caller can go stale.
     */
    public ArrayList<RegisteredProduct> getRegisteredProducts() {
        return registeredProducts;
    }

    /**
     * Asks the server to add pId with a POST. On success it logs an analytics add event and
     * reports SUCCESS. When the server replies with CODE_MAX_PRODUCTS_ERROR, the listener is not
     * called here; it is handed to the replace dialog, which reports later.
     */
    public void registerProduct(final Context context, final String pId, final RegisterListener listener){
        showLoadingDialog(context, context.getString(R.string.comparator_adding));
        Response.Listener<JSONObject> resListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
                try {
                    // Slots are resynced before the error check, so when a full-comparator reply
                    // lists the current items, the replace dialog can label its buttons with their
                    // names.
                    if(response.optJSONObject("response") != null){
                        actualizeItems(response.optJSONObject("response").optJSONArray("items"));
                    }
                    if(response.optJSONObject("result").optBoolean("error")){
                        if(response.optJSONObject("result").optInt("error_code") == CODE_MAX_PRODUCTS_ERROR){
                            showComparatorFullDialog(context, pId, listener);
                        }
                        else{
                            listener.onFinish(RegisterListener.FAIL, response.optJSONObject("result").optString("description"));
                        }
                    }
                    else{
                        try{
                            FacebookAnalyticsSingleton.getInstance(context).eventAddToComparator(pId, null);
                        }
                        catch (Exception e){}
                        if(listener != null){
                            listener.onFinish(RegisterListener.SUCCESS, "");
                        }
                    }
                }
                catch (Exception ex){
                    if(listener != null){
                        listener.onFinish(RegisterListener.FAIL, context.getString(R.string.comparator_error_generic));
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
                if(listener != null){
                    listener.onFinish(RegisterListener.FAIL, context.getString(R.string.comparator_error_generic));
                }
            }
        };
        String url = ApiConfig.API_URL + "wscomparator/comparator/" + pId;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                context,
                Request.Method.POST, url, null,
                null,
                resListener,
                errorListener
        );
        VolleySingleton.getInstance(context).getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Swaps in a new slot list by reference; the rest of the class indexes it as two slots.
     */
    void setRegisteredProducts(ArrayList<RegisteredProduct> regProducts){
        registeredProducts = regProducts;
    }
}
