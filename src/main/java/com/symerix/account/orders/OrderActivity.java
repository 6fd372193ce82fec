/*
 * Shows one customer order fetched from the server and lets the user download or email its
 * invoice. onCreate reads the "id_order" extra and calls loadOrder, which queues a GET on the
 * shared Volley queue. successListener passes the reply to showResponse, which builds the order
 * field, fills the header, product list and totals, and then rebuilds the options menu so the
 * invoice entry can appear. The invoice action checks storage write permission under request code
 * 0 before prepareDownloadInvoice starts DownloadTask, whose background thread saves a PDF and
 * records its path in pdfFile for openPdf. mDialog is the loading dialog for both network
 * requests, and cancelling it finishes the activity.
 */
package com.symerix.account.orders;

import com.symerix.config.ApiConfig;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.analytics.FirebaseAnalyticsSymerix;
import com.symerix.utils.font.FontCache;
import com.symerix.utils.words.Capitalize;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.version2.account.orders.tracking.TrackingOrderActivity;
import com.symerix.version2.productList.ProductListViewPager;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order Activity
 *
 */

public class OrderActivity extends BaseSymerixActivity {

    /**
     * Stays null until a load succeeds; the tracking button and onCreateOptionsMenu check it for
     * null before reading it.
     */
    private OrderDetail order;

    /**
     * Inflated in onCreate and added to listOrderProducts as a header; showOrder fills its
     * delivery address fields.
     */
    private View header;
    private ListView listOrderProducts;
    /**
     * showOrder adds one row to this container for each order total.
     */
    private LinearLayout layoutTotals;
    /**
     * Replaced by each showLoadingDialog call; the listeners dismiss it only while it is showing.
     */
    private ProgressDialog mDialog;
    /**
     * Written on DownloadTask's background thread only after every byte has been copied, and read
     * by openPdf once onPostExecute receives a null result.
     */
    private String pdfFile;

    /**
     * Rebuilt for each download in downloadInvoice; DownloadTask shows it in onPreExecute, makes
     * it determinate on the first progress update and dismisses it in onPostExecute.
     */
    ProgressDialog downloadDialog;

    /**
     * Created in onCreate; supplies the user name shown while an invoice email is being sent.
     */
    PreferencesHelper preferencesHelper;

    /**
     * Successful HTTP response.
     */
    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        // Handles the reply to loadOrder: a "result" object carries an "error" flag and a
        // "description", and the payload sits under "response".
        @Override
        public void onResponse(JSONObject response) {

            // The isFinishing check skips the dismissal when the activity is closing, for example
            // after the user cancelled this dialog, since that cancel finishes the activity.
            if (mDialog != null && mDialog.isShowing() && !isFinishing())
                mDialog.dismiss();

            // optJSONObject returns null for a missing key, so an absent "result" or "response"
            // throws a NullPointerException here; that, and any exception from showResponse while
            // parsing or building views, ends in the catch below.
            try {
                //check errors
                if (response.optJSONObject("result").optBoolean("error")) {
                    showError(response.optJSONObject("result").optString("description"));
                } else {
                    // Takes the order from response.order; if either level is missing, null is
                    // passed on to showResponse.
                    JSONObject orderJSON = response.optJSONObject("response").optJSONObject("order");
                    //prepares response and show info
                    showResponse(orderJSON);
                }
            } catch (Exception e) {
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
                showError(getString(R.string.comm_unexpected_error));
            }
        }
    };

    /**
     * Unsuccessful HTTP response.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        // Receives Volley failures for both the order load and the invoice email request, so both
        // show the same generic message.
        @Override
        public void onErrorResponse(VolleyError error) {

            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
            //Some error has happened
            showError(getString(R.string.comm_generic_error));
        }
    };

    /**
     * Successful Send Email Invoice HTTP response.
     */
    private Response.Listener<JSONObject> sendEmailSuccessListener = new Response.Listener<JSONObject>() {
        // Handles the reply to sendInvoiceByEmail, which uses the same result/response envelope as
        // the order reply.
        @Override
        public void onResponse(JSONObject response) {

            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();

            try {
                //check errors
                if (response.optJSONObject("result").optBoolean("error")) {
                    showError(response.optJSONObject("result").optString("description"));
                } else {
                    JSONObject responseObject = response.optJSONObject("response");

                    //prepares response and show info
                    if (responseObject.optInt("email_status") == 1) {
                        Toast.makeText(OrderActivity.this, getString(R.string.order_invoice_sent), Toast.LENGTH_SHORT).show();
                    } else {
                        showError(getString(R.string.order_invoice_send_error));
                    }
                }
            } catch (Exception e) {
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
                showError(getString(R.string.comm_unexpected_error));
            }
        }
    };

    /**
     * True when no other activity sits below this one in its task; the callers then start
     * MainBottomNavigation before finishing, so the user does not leave the app.
     */
    private boolean isLastStack() {
        return (isTaskRoot());
    }

    private void prepareDownloadInvoice() {
        // Builds the endpoint from the API base and the invoice id: id "123" gives API_URL +
        // "wscustomer/invoices/123". It reads order, so it needs a completed load.
        String invoicesEndpoint = ApiConfig.API_URL + "wscustomer/invoices/" + order.getInvoiceId();
        downloadInvoice(order.getInvoiceId(), invoicesEndpoint);
    }

    /**
     * Shows an error message
     *
     * @param msg
     */
    private void showError(String msg) {
        // A long toast, used for server descriptions and the local error strings.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Loads order details
     */
    private void showOrder() {

        // Logs the analytics event before any view is touched. The zip line below joins its parts
        // as "postcode - state, country", passing state and country through Capitalize.
        FirebaseAnalyticsSymerix.viewItemListEvent(this, "order_products_list", order.getOrderId());

        //sets titles
        ((TextView) findViewById(R.id.tv_order_id)).setText(order.getOrderId());
        ((TextView) findViewById(R.id.tv_order_id)).setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);
        ((TextView) findViewById(R.id.tv_order_id_title)).setTypeface(FontCache.get("helvetica_neue_light.otf", this), Typeface.NORMAL);
        ((TextView) findViewById(R.id.tv_order_state)).setText(order.getOrderStatus());
        ((TextView) findViewById(R.id.tv_order_state)).setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);
        ((TextView) findViewById(R.id.tv_order_state_title)).setTypeface(FontCache.get("helvetica_neue_light.otf", this), Typeface.NORMAL);

        //show header info
        ((TextView) header.findViewById(R.id.tv_order_delivery_name)).setText(order.getOrderDelivery().getDeliveryName());
        ((TextView) header.findViewById(R.id.tv_order_delivery_name)).setTypeface(FontCache.get("helvetica_neue_medium.otf", this), Typeface.NORMAL);

        ((TextView) header.findViewById(R.id.tv_order_delivery_address)).setText(order.getOrderDelivery().getDeliveryStreetAddress());
        ((TextView) header.findViewById(R.id.tv_order_delivery_address)).setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);
        ((TextView) header.findViewById(R.id.tv_order_delivery_city)).setText(Capitalize.capitalize(order.getOrderDelivery().getDeliveryCity()));
        ((TextView) header.findViewById(R.id.tv_order_delivery_city)).setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);

        ((TextView) header.findViewById(R.id.tv_order_delivery_zip_state_country)).setText(order.getOrderDelivery().getDeliveryPostcode() + " - " +
                Capitalize.capitalize(order.getOrderDelivery().getDeliveryState()) + ", " +
                Capitalize.capitalize(order.getOrderDelivery().getDeliveryCountry()));
        ((TextView) header.findViewById(R.id.tv_order_delivery_zip_state_country)).setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);

        //adapter list
        OrderProductsAdapter adapter = new OrderProductsAdapter(this, 0, order.getOrderProducts());
        // The adapter receives the currency before the list is bound to it.
        adapter.setCurrency(order.getCurrency());
        listOrderProducts.setAdapter(adapter);
        // The header was added with addHeaderView, so position 0 maps to the header, and
        // getItemAtPosition returns null for it; the null check below turns a header tap into a
        // no-op.
        listOrderProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //show product details
                OrderProduct product = (OrderProduct) parent.getItemAtPosition(position);
                // matches("") is true only for the empty string, so products with an empty id do
                // not open a detail screen.
                if (product != null && product.getpId() != null && !product.getpId().matches("")) {

                    // Opens the product pager with the product id as an extra and plays the
                    // forward slide animation.
                    Intent intent = new Intent().setClass(OrderActivity.this, ProductListViewPager.class);
                    intent.putExtra("com.symerix.version2.productList.idProduct", product.getpId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);

                }
            }
        });
        // Every total except the last gets a plain row; the last one gets the bold final-row
        // layout below. With three totals, indexes 0 and 1 are plain and index 2 is final. Each
        // value is shown with the currency appended directly, with no separator.
        for (int i = 0; i < order.getOrderTotals().size() - 1; i++) {
            //prepare layout
            View vuOrderTotal = getLayoutInflater().inflate(R.layout.row_order_total, null);
            ((TextView) vuOrderTotal.findViewById(R.id.tv_order_total_desc)).setText(order.getOrderTotals().get(i).getDescription());
            ((TextView) vuOrderTotal.findViewById(R.id.tv_order_total_desc)).setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);
            ((TextView) vuOrderTotal.findViewById(R.id.tv_order_total_value)).setText(order.getOrderTotals().get(i).getValue() + order.getCurrency());
            ((TextView) vuOrderTotal.findViewById(R.id.tv_order_total_value)).setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);
            layoutTotals.addView(vuOrderTotal);
        }
        //add last "total" value
        int i = order.getOrderTotals().size() - 1;
        // The final row uses the medium font, a smaller text size and a darker colour, so the
        // grand total stands apart from the other rows.
        View vuOrderTotal = getLayoutInflater().inflate(R.layout.row_order_total_final, null);
        ((TextView) vuOrderTotal.findViewById(R.id.tv_order_total_final_desc)).setText(order.getOrderTotals().get(i).getDescription());
        ((TextView) vuOrderTotal.findViewById(R.id.tv_order_total_final_desc)).setTypeface(FontCache.get("helvetica_neue_medium.otf", this), Typeface.NORMAL);
        ((TextView) vuOrderTotal.findViewById(R.id.tv_order_total_final_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_micro_small));
        ((TextView) vuOrderTotal.findViewById(R.id.tv_order_total_final_desc)).setTextColor(getResources().getColor(R.color.Black4));
        ((TextView) vuOrderTotal.findViewById(R.id.tv_order_total_final_value)).setText(order.getOrderTotals().get(i).getValue() + order.getCurrency());
        ((TextView) vuOrderTotal.findViewById(R.id.tv_order_total_final_value)).setTypeface(FontCache.get("helvetica_neue_medium.otf", this), Typeface.NORMAL);
        ((TextView) vuOrderTotal.findViewById(R.id.tv_order_total_final_value)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_micro_small));
        ((TextView) vuOrderTotal.findViewById(R.id.tv_order_total_final_value)).setTextColor(getResources().getColor(R.color.Black4));

        layoutTotals.addView(vuOrderTotal);
    }

    /**
     * Prepare response
     *
     * @param response
     */
    private void showResponse(JSONObject response) throws Exception {
        // The steps run in this order: parse, fill the views, then invalidateOptionsMenu so
        // onCreateOptionsMenu runs again with a non-null order and can show the invoice entry. Any
        // exception thrown by generateOrderDetail propagates to the listener's catch.
        order = OrderDetail.generateOrderDetail(response);
        showOrder();
        invalidateOptionsMenu();
    }

    /**
     * Shows Asyntask dialog and downloads file from url
     *
     * @param url
     */
    void downloadInvoice(String invoiceId, String url) {
        // Both the task and its dialog are new on each call, because an AsyncTask can run only
        // once.
        final DownloadTask downloadTask = new DownloadTask(this, invoiceId);
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage(getString(R.string.invoices_dowload));
        downloadDialog.setIndeterminate(true);
        downloadDialog.setCancelable(true);

        // execute runs onPreExecute on the calling thread, so the dialog is already showing when
        // the cancel listener below is attached. Both steps happen in the same main-thread pass,
        // before any tap can arrive.
        downloadTask.execute(url);

        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) interrupts the worker and sets isCancelled, which the copy loop
                // checks after each read. onCancelled then runs instead of onPostExecute, so no
                // PDF is opened.
                downloadTask.cancel(true);
            }
        });

    }

    /**
     * Shows dialog and loads order info from server
     */
    void loadOrder(String orderId) {

        // The dialog goes up before the request is queued; cancelling it finishes the activity
        // rather than stopping the request.
        showLoadingDialog(getString(R.string.order_loading));

        // Example: order id "A1" requests API_URL + "wscustomer/customer-orders/A1".
        String url = ApiConfig.API_URL + "wscustomer/customer-orders/" + orderId;

        JsonObjectRequest request = new JsonObjectRequest(this, Request.Method.GET, url,
                null, null, successListener, errorListener);

        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    void sendInvoiceByEmail(String invoiceId) {
        // The message ends with the stored user name and " ...".
        showLoadingDialog(getString(R.string.order_invoice_sending) + " " + preferencesHelper.getUserName() + " ...");

        JSONObject jsonRequest = new JSONObject();

        try {
            // The body is {"invoice": id}; a null id makes put remove the key instead of throwing.
            jsonRequest.put("invoice", invoiceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends the POST to send_invoice; errors go to the shared errorListener.
        JsonObjectRequest request = new JsonObjectRequest(this, Request.Method.POST, ApiConfig.API_URL + "wscustomer/send_invoice",
                null, jsonRequest, sendEmailSuccessListener, errorListener);

        VolleySingleton.getInstance(this).getRequestQueue().add(request);

    }

    /**
     * ASYNCTASK CLASS TO DOWNLOAD INVOICES WITHOUT BLOCKING THE UI
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * The hosting activity, used for preferences, the power service and result toasts.
         */
        private final Context context;
        /**
         * Acquired in onPreExecute and released in onCancelled or onPostExecute, whichever of the
         * two runs.
         */
        private PowerManager.WakeLock mWakeLock;
        /**
         * Names the saved file: invoice "123" is written as "123.pdf".
         */
        final String invoiceId;

        public DownloadTask(Context context, String invoiceId) {
            this.context = context;
            this.invoiceId = invoiceId;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                //add token and tokenKML
                PreferencesHelper preferencesHelper = new PreferencesHelper(context);
                // The session goes out as a Cookie header holding two stored values. Tokens "abc"
                // and "xyz" give "SymeRix=abc;SymeRixKML=xyz".
                connection.setRequestProperty("Cookie", "SymeRix=" + preferencesHelper.getToken() + ";SymeRixKML=" + preferencesHelper.getTokenRememberMe());
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Example result: "Server returned HTTP 404 Not Found", which is shown to the
                    // user as is.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // The branch is chosen by Content-Type. JSON is read as an error, and only the
                // exact string "application/pdf" is saved, because matches needs the whole header
                // to equal it. Anything else, including a PDF type with parameters, returns the
                // download error.
                String contentType = connection.getHeaderField("Content-Type");

                //controlamos el tipo de json que nos devuelven, validar que es un objeto JSON y en este caso es un error
                if (contentType.startsWith("application/json")) {
                    // A JSON body that arrives with status 200 still describes a failure. The body
                    // is read one char at a time, and its result.description is returned, which is
                    // empty when the key is absent.
                    StringBuffer respuesta = new StringBuffer();
                    input = connection.getInputStream();
                    InputStreamReader reader = new InputStreamReader(input, "UTF-8");

                    int caracter;

                    while ((caracter = reader.read()) != -1) {
                        respuesta.append((char) caracter);
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(respuesta.toString());

                        return jsonObject.optJSONObject("result").optString("description");

                    } catch (Exception e) {
                        // A body that is not JSON, or that has no "result" object, falls back to
                        // the localized download error.
                        return getString(R.string.invoices_dowload_error);
                    }
                }

                //controlamos si la respuesta es un PDF
                else if (contentType.matches("application/pdf")) {

                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();

                    // download the file
                    input = connection.getInputStream();

                    //reset the VM policy so the file:// URI can be opened afterwards
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    // The default VmPolicy installed here applies to the whole process, replacing
                    // any VM checks set earlier, not just those for this download.
                    StrictMode.setVmPolicy(builder.build());

                    //folder path
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ShopApp/ShopApp Invoices";
                    // The folder sits under the external storage root and is created with its
                    // parents on the first download.
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // FileOutputStream truncates an existing file, so downloading the same invoice
                    // again overwrites the earlier copy.
                    File file = new File(dir, this.invoiceId + ".pdf");

                    output = new FileOutputStream(file);

                    // The copy runs in 4096-byte chunks.
                    byte[] data = new byte[4096];

                    // total is a long so that total * 100 cannot overflow an int on files over
                    // about 21 MB. For example, 50000 of 200000 bytes reports 25.
                    long total = 0;
                    int count;

                    while ((count = input.read(data)) != -1) {
                        // allow canceling with back button
                        if (isCancelled()) {
                            // Returning here leaves the output stream to the finally block;
                            // because the task is cancelled, onCancelled runs and openPdf is not
                            // called.
                            input.close();
                            return null;
                        }
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) // only if total length is known
                            publishProgress((int) (total * 100 / fileLength));

                        output.write(data, 0, count);
                    }

                    // Recorded only after the loop has finished.
                    pdfFile = file.getAbsolutePath();


                    return null;
                } else
                    return getString(R.string.invoices_dowload_error);

            } catch (Exception e) {
                // Any exception, such as a connection failure or the interrupt sent by
                // cancel(true), returns its toString as the message.
                return e.toString();
            } finally {
                // The output is closed before the input, a failed close is ignored, and the
                // connection is always disconnected afterwards.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
        }


        @Override
        protected void onPreExecute() {
            // Runs on the main thread inside execute, before doInBackground starts.
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Keeps the CPU running while the download is in progress; released in onPostExecute or onCancelled.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            downloadDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // This runs only when the length is known, and the first call switches the dialog from
            // a spinner to a 0 to 100 bar.
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            downloadDialog.setIndeterminate(false);
            downloadDialog.setMax(100);
            downloadDialog.setProgress(progress[0]);
        }

        @Override
        protected void onCancelled(String result) {
            // Runs in place of onPostExecute after a cancel; the user's cancel has already closed
            // the dialog, so only the wake lock is released here.
            mWakeLock.release();
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-null result is shown as a toast; null opens the saved PDF.
            mWakeLock.release();
            downloadDialog.dismiss();
            if (result != null) {
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            } else {
                openPdf();
            }
        }

    }

    /**
     * Open the downloaded PDF
     */
    void openPdf() {
        File file = new File(pdfFile);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        startActivity(intent);

    }

    /*
    *
    *Method onBackPressed
    */
    @Override
    public void onBackPressed() {
        // Same exit logic as the toolbar home item: if this is the task root, the main screen is
        // started first, then the activity finishes with the reverse animation.
        if (isLastStack()) {
            startActivity(new Intent().setClass(this, MainBottomNavigation.class));
        }
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The header is added to the list here, before showOrder sets the adapter, so it stays at
        // position 0.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order);

        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getString(R.string.order_subtitle));

        // Created before any network call because sendInvoiceByEmail reads the user name from it.
        preferencesHelper = new PreferencesHelper(this);
        //set the header
        layoutTotals = (LinearLayout) findViewById(R.id.layout_order_totals);
        listOrderProducts = (ListView) findViewById(R.id.lv_order_products);
        header = getLayoutInflater().inflate(R.layout.header_order_products, null);
        listOrderProducts.addHeaderView(header);

        ((Button) findViewById(R.id.layout_order_tracking)).setOnClickListener(v -> {
            // Taps do nothing until an order has loaded. The tracking screen receives the internal
            // order id, not the id shown on screen.
            if (order != null) {
                Intent intent = new Intent().setClass(this, TrackingOrderActivity.class);
                intent.putExtra("com.symerix.version2.account.orders.tracking.internalOrderId", order.getOrderInternalId());
                startActivity(intent);

                overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
            }
        });

        // Every creation triggers the request, since the order is not kept in the saved state.
        if (getIntent() != null) {
            //get extras
            Bundle extras = getIntent().getExtras();
            // Without the "id_order" extra no request is made, and the screen stays empty.
            if (extras != null && extras.containsKey("id_order")) {
                final String idOrder = extras.getString("id_order");
                loadOrder(idOrder);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.invoice_menu, menu);

        // The invoice entry is visible only when the invoice id is non-null, non-empty and not the
        // literal text "null".
        if (order != null && order.getInvoiceId() != null && !order.getInvoiceId().matches("") && !order.getInvoiceId().matches("null")) {
            menu.findItem(R.id.menu_overflow_invoices).setVisible(true);
        } else {
            menu.findItem(R.id.menu_overflow_invoices).setVisible(false);
        }

        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored, and this method always reports the item as handled.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                if (isLastStack()) {
                    startActivity(new Intent().setClass(this, MainBottomNavigation.class));
                }
                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                break;
            // The request code 0 used here is the one onRequestPermissionsResult checks before it
            // downloads.
            case R.id.action_invoice:
                //Ask permissions on API23+
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request permission to write external storage
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                } else {
                    // Download invoice right away
                    prepareDownloadInvoice();
                }
                break;
            case R.id.action_send_invoice:
                //Send invoice via E-MAIL
                sendInvoiceByEmail(order.getInvoiceId());
                break;
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the cart and chat entries each time the menu is prepared, including after
        // invalidateOptionsMenu.
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_chat).setVisible(false);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Only request code 0 is handled: a grant continues straight to the download, and an
            // empty or denied result does nothing.
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    // Download invoice right away
                    prepareDownloadInvoice();
                } else {
                    // permission denied
                    // Don't do nothing
                }
                return;
            }
        }
    }

    void showLoadingDialog(final String message) {
        // A new dialog replaces mDialog on each call. Cancelling it finishes the activity, which
        // is why successListener checks isFinishing before dismissing.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(message);
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                OrderActivity.this.finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
            }
        });
        mDialog.show();
    }

}
