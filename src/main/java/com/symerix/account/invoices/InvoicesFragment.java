/*
 * Lists the customer's invoices from wscustomer/invoices and, when a row is tapped, downloads that
 * invoice as a PDF and opens it. onResume calls loadInvoices, which cancels the tagged request and
 * queues a new one whose listeners either fill the list or show a toast. A tap calls
 * downloadInvoice with the invoice id, and that starts DownloadTask. The task sends the stored
 * tokens as cookies, streams the body to a file on external storage while driving mProgressDialog,
 * and on success calls openInvoice with the same id. DownloadTask and openInvoice each build the
 * file path separately, so the two paths must stay identical.
 */
package com.symerix.account.invoices;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoicesFragment extends Fragment {

    // Reference to the activity context
    private Context context;
    // Loading progress bar
    private ProgressBar pbLoading;
    // List with invoices
    private ArrayList<Invoice> invoices;
    // UI invoices list
    private ListView lvInvoices;
    // Download progress dialog
    private ProgressDialog mProgressDialog;

    /**
     * Expects the same reply shape as the address request, with the rows under response.invoices.
     * The spinner is hidden first, and a missing result or invoices array throws into the catch.
     */
    private final Response.Listener<JSONObject> invoicesSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            // Hide progress bar
            pbLoading.setVisibility(View.GONE);

            try {

                // Get result data
                JSONObject jsonResult = response.optJSONObject("result");

                if (jsonResult.optBoolean("error")) {
                    String errorDescription = response.optJSONObject("result").optString("description");

                    // Show error
                    InvoicesFragment.this.showError(errorDescription);
                } else {

                    // Show invoices
                    JSONArray invoices = response.optJSONObject("response").optJSONArray("invoices");
                    InvoicesFragment.this.showInvoices(invoices);
                }

            } catch (Exception ex) {
                InvoicesFragment.this.showError(InvoicesFragment.this.getString(R.string.comm_unexpected_error));
            }

        }
    };

    /**
     * Runs on a network or HTTP failure: it hides the spinner and shows the generic error.
     */
    private final Response.ErrorListener invoicesErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            // Hide progress bar
            pbLoading.setVisibility(View.GONE);

            // Show error
            InvoicesFragment.this.showError(InvoicesFragment.this.getString(R.string.comm_generic_error));

        }
    };

    private void showError(String message) {

        // Show a toast error message
        Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();

    }

    /**
     * The field is replaced before parsing, so if an element fails, the field holds only the rows
     * read so far while the list view keeps its previous adapter. The click listener is set again
     * on every load and reads the field by position.
     */
    private void showInvoices(final JSONArray jsonInvoices) throws Exception {

        // Generate the invoice list
        this.invoices = new ArrayList<>();

        for (int i = 0; i < jsonInvoices.length(); i++) {

            JSONObject invoiceJson = jsonInvoices.getJSONObject(i);
            Invoice invoice = Invoice.generateInvoice(invoiceJson);
            this.invoices.add(invoice);
        }

        // Generate list adapter
        InvoicesFragmentAdapter adapter = new InvoicesFragmentAdapter(this.context, 0, this.invoices);
        this.lvInvoices.setAdapter(adapter);

        // Configure invoices list item onclick listener
        this.lvInvoices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Invoice invoice = InvoicesFragment.this.invoices.get(i);
                // Only the id is used; it becomes both the URL suffix and part of the saved file
                // name.
                InvoicesFragment.this.downloadInvoice(invoice.getId());
            }
        });

    }

    /**
     * The dialog is created here but shown by onPreExecute, which AsyncTask runs inside execute on
     * the calling thread, so the dialog must exist before execute is called. Cancelling the dialog
     * calls cancel(true), which the read loop notices through isCancelled.
     */
    void downloadFile(String invoice, String fileUrl) {

        // Configure the download progress dialog
        mProgressDialog = new ProgressDialog(this.getActivity());
        mProgressDialog.setMessage(this.getString(R.string.invoices_dowload));
        mProgressDialog.setIndeterminate(true);
        // Cancelable lets the back key dismiss the dialog and fire the cancel listener below.
        mProgressDialog.setCancelable(true);

        // Start the download
        final DownloadTask downloadTask = new DownloadTask(this.getActivity(), invoice);
        downloadTask.execute(fileUrl);

        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);
            }
        });
    }

    void downloadInvoice(String invoice) {

        // For example, id 42 gives API_URL followed by wscustomer/invoices/42.
        String file_url = ApiConfig.API_URL + "wscustomer/invoices/" + invoice;
        this.downloadFile(invoice, file_url);
    }

    /**
     * Shows the spinner, cancels any pending request tagged loadInvoices, then queues a new one,
     * so only the latest load reaches the listeners.
     */
    void loadInvoices() {

        // Show progress bar
        this.pbLoading.setVisibility(View.VISIBLE);

        // Cancel all previous request
        VolleySingleton.getInstance(this.context).getRequestQueue().cancelAll("loadInvoices");

        // Generate and add request
        Request<JSONObject> request = new JsonObjectRequest(this.context, Request.Method.GET,
                ApiConfig.API_URL + "wscustomer/invoices", null, null,
                invoicesSuccessListener, invoicesErrorListener);
        // The tag must match the cancelAll call above.
        request.setTag("loadInvoices");

        // Add to queue
        VolleySingleton.getInstance(this.context).getRequestQueue().add(request);

    }

    /**
     * Rebuilds the path that DownloadTask wrote; for example, id 42 gives Storefront/Storefront
     * Invoices/invoice_42.pdf under external storage. It then asks the system for an activity that
     * views PDFs, passing a file Uri.
     */
    void openInvoice(String invoice_id) {

        // Get external folder location
        File pdfFile = new File(Environment.getExternalStorageDirectory() + "/Storefront/Storefront Invoices/" + "invoice_" + invoice_id + ".pdf");
        Intent target = new Intent();
        target.setAction(Intent.ACTION_VIEW);
        target.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");

        startActivity(target);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_invoices, container, false);
        // Set here for the listeners, loadInvoices and showInvoices. It stays null until the view
        // is created.
        this.context = this.getActivity();

        // Configures progress bar
        this.pbLoading = v.findViewById(R.id.pb_loading_invoices);
        // Invoices list view
        this.lvInvoices = v.findViewById(R.id.lv_invoices);
        // Sets an empty view to list
        TextView empty = v.findViewById(android.R.id.empty);
        // The empty view appears while the list has no adapter or no rows.
        this.lvInvoices.setEmptyView(empty);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the invoice list every time the fragment resumes.
        this.loadInvoices();

    }

    /**
     * Downloads one invoice on a background thread. The result string is null on success and holds
     * error text otherwise; onPostExecute only checks for null.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Names the saved file, and openInvoice later rebuilds the path from this same value.
         */
        final String invoiceId;

        private final Context context;
        /**
         * Acquired in onPreExecute and released in either onPostExecute or onCancelled, exactly
         * one of which AsyncTask runs per task.
         */
        private PowerManager.WakeLock mWakeLock;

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

                // Adds credentials to connection
                PreferencesHelper preferencesHelper = new PreferencesHelper(this.context);
                // The session cookie is added only when a token is stored.
                if(!preferencesHelper.getToken().matches("")) {
                    connection.setRequestProperty("Cookie", "SymeRix=" + preferencesHelper.getToken());
                }

                // Adds remember me token
                if(!preferencesHelper.getTokenRememberMe().matches("")) {
                    String cookie = connection.getRequestProperty("Cookie");
                    // Appended to any session cookie with "; ". For example, tokens a and b give
                    // SymeRix=a; SymeRixKML=b, while only the second token gives SymeRixKML=b.
                    connection.setRequestProperty("Cookie", (cookie != null ? cookie + "; " : "") + "SymeRixKML=" + preferencesHelper.getTokenRememberMe());
                }

                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // Overwrites any earlier file for the same invoice; the folder is made first.
                new File(Environment.getExternalStorageDirectory() + "/Storefront/Storefront Invoices").mkdirs();
                // Opens the file after mkdirs. If the folder cannot be made, this throws and the
                // catch returns the error text.
                output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Storefront/Storefront Invoices/" + "invoice_" + this.invoiceId + ".pdf");

                byte[] data = new byte[4096];
                long total = 0;
                int count;
                // Reads up to 4096 bytes at a time until the end of the stream.
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        // Returning here skips writing the current chunk. The finally block still
                        // closes the streams and disconnects, and AsyncTask calls onCancelled
                        // instead of onPostExecute.
                        return null;
                    }
                    // The percentage is computed in long before the cast, so large files do not
                    // overflow; for example, 1048576 of 4194304 bytes gives 25. When the length is
                    // -1 or 0, no progress is published and the dialog stays indeterminate.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception ex) {
                // Any failure, such as a bad URL or a broken stream, becomes the exception text,
                // which onPostExecute treats as an error.
                return ex.toString();
            } finally {
                // Closing errors are ignored so that disconnect still runs.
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
            // Null signals success to onPostExecute.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
            // A partial wake lock keeps the CPU running while the screen is off. It is released in
            // onPostExecute or onCancelled.
            mWakeLock.acquire();
            // Runs on the UI thread before doInBackground and relies on downloadFile having
            // already created the dialog.
            InvoicesFragment.this.mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            InvoicesFragment.this.mProgressDialog.setIndeterminate(false);
            // The first progress update switches the dialog to a 0 to 100 bar fed with the
            // percentages from doInBackground.
            InvoicesFragment.this.mProgressDialog.setMax(100);
            InvoicesFragment.this.mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onCancelled(String result) {
            // On cancel only the wake lock is released. The dialog was already dismissed by its
            // own cancel, and no file is opened.
            mWakeLock.release();
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            InvoicesFragment.this.mProgressDialog.dismiss();
            // Any non-null result, whether an HTTP status line or exception text, shows the same
            // download-error toast.
            if (result != null) {
                Toast.makeText(this.context, InvoicesFragment.this.getString(R.string.invoices_dowload_error), Toast.LENGTH_LONG).show();
            } else {
                // Opens the file just written, using the id that named it.
                InvoicesFragment.this.openInvoice(this.invoiceId);
            }
        }
    }
}
