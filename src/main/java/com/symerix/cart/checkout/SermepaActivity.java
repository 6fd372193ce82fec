/*
 * Hosts a web view that posts a prepared form to the Sermepa payment gateway, then watches for the
 * gateway to redirect to one of two response addresses. onCreate reads the target URL, the form
 * body and both response addresses from the intent extras, configures the web view and installs
 * the URL-watching client. Only after that does it post the form. When a visited URL contains the
 * success address, the screen is replaced by FinishedOKActivity; when it contains the failure
 * address, it is replaced by FinishedErrorActivity. A load error hides the web view and shows a
 * toast instead.
 */
package com.symerix.cart.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.symerix.BaseSymerixActivity;
import com.symerix.R;

import org.apache.http.util.EncodingUtils;

public class SermepaActivity extends BaseSymerixActivity {

    private WebView webview;
    /**
     * These four fields are filled in onCreate from the intent extras. They stay null if any one
     * of the four keys is missing.
     */
    String postUrl;
    String postData;
    String responseUrlOk;
    String responseUrlKo;

    /**
     * Configura el WebViewClient que detecta las URLs de respuesta del TPV
     */
    void initWebView() {
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("WEBVIEW", "Finished loading URL: " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // Hiding the view keeps the failed page out of sight, so the user sees only the
                // toast with the error description.
                webview.setVisibility(View.GONE);
                Log.e("WEBVIEW", "Error: " + description);
                Toast.makeText(SermepaActivity.this, "Error: " + description,
                        Toast.LENGTH_SHORT).show();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Matching is by substring, so a redirect to the success address with appended
                // parameters, such as responseUrlOk + "?x=1", still counts as success.
                if (url.contains(responseUrlOk)) {
                    Intent intent = new Intent().setClass(SermepaActivity.this,
                            FinishedOKActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in_horiz,
                            R.anim.fade_out_horiz);
                    SermepaActivity.this.finish();
                }

                // This check runs independently of the success check above, on every URL the view
                // is about to load.
                if (url.contains(responseUrlKo)) {
                    Intent intent = new Intent().setClass(SermepaActivity.this,
                            FinishedErrorActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in_horiz,
                            R.anim.fade_out_horiz);
                    SermepaActivity.this.finish();
                }

                // Returning false lets the web view load the URL itself, so gateway pages keep
                // navigating inside the view.
                return false;
            }

        });
    }

    /**
     * Realiza el POST con la información correspondiente al TPV de Sermepa.
     */
    void postForm() {

        // The form body string is turned into bytes and sent as the body of a POST request to
        // postUrl.
        byte[] post = EncodingUtils.getBytes(postData, "BASE64");
        webview.postUrl(postUrl, post);

        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sermepa);


        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);

        // The four parameters are read on every creation, since they are not kept in the saved
        // state, and only when all four keys are present. Otherwise the fields stay null.
        if (getIntent() != null) {
            // Coge los parámetros pasados desde el activity anterior
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("post_data")
                    && extras.containsKey("post_url")
                    && extras.containsKey("response_url_ok")
                    && extras.containsKey("response_url_ko")) {
                postUrl = extras.getString("post_url");
                postData = extras.getString("post_data");
                responseUrlOk = extras.getString("response_url_ok");
                responseUrlKo = extras.getString("response_url_ko");

            }
        }

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.purchase_title));
        actionBar.setSubtitle(getString(R.string.purchase_sermepa_title));

        // Carga el WebView
        webview = (WebView) findViewById(R.id.webView_sermepa);

        WebSettings webSettings = webview.getSettings();
        // JavaScript is enabled for the gateway pages that load inside the view.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays available, while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);

        // initWebView has to run before postForm, so that redirects caused by the posted form
        // already reach the custom client.
        initWebView();
        postForm();
    }

}
