/*
 * Shows one web page in a WebView under a toolbar that has an up button. onCreate reads the
 * optional "title" and "url" extras from the launching intent. It then sets up the WebView through
 * initWebView and starts the load with loadPage. loadPage shows a progress bar, and the
 * WebViewClient hides it when the page finishes or an error is reported. Leaving by the up button
 * or by back first starts MainBottomNavigation when this activity is the root of its task, then
 * finishes.
 */
package com.symerix.staticweb;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.catalog.search.SearchActivity;
import com.symerix.version2.MainBottomNavigation;

public class StaticWebActivity extends BaseSymerixActivity {

    private WebView webview;
    /**
     * Stays null when the intent carries no "url" extra; loadPage passes it to loadUrl unchanged.
     */
    private String url;
    private ProgressBar pbLoading;

    /**
     * Must run after onCreate has assigned webview and pbLoading, because the client callbacks
     * below hide pbLoading.
     */
    private void initWebView() {

        final WebSettings ajustes = webview.getSettings();

        ajustes.setJavaScriptEnabled(true);
        ajustes.setDefaultFontSize(10);
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        ajustes.setBuiltInZoomControls(true);
        ajustes.setDisplayZoomControls(false);

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, final String url) {
                // Also fires for pages reached through link taps, and there the bar was never
                // shown again.
                pbLoading.setVisibility(View.GONE);
                Log.i("WEBVIEW", "Finished loading URL: " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                // Hides the bar shown by loadPage and reports the description both to the log and
                // as a short toast.
                pbLoading.setVisibility(View.GONE);

                Log.e("WEBVIEW", "Error: " + description);
                Toast.makeText(StaticWebActivity.this, "Error: " + description,Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Los enlaces de la web se abren dentro del propio webview
                Log.i("WEBVIEW", "Processing webview url click...");

                // Loading the link here and returning true keeps the navigation in this WebView
                // rather than letting the system pick a handler.
                view.loadUrl(url);
                return true;

            }
        });
    }

    void loadPage() {

        // The bar stays visible until onPageFinished or onReceivedError hides it.
        pbLoading.setVisibility(View.VISIBLE);
        webview.loadUrl(url);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_web);
        // toolbar is a field of BaseSymerixActivity; its id comes from com.symerix.app.R, not
        // com.symerix.R.
        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        // Show home (up) button
        final ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        webview = (WebView) findViewById(R.id.webView_static);
        pbLoading = (ProgressBar) this.findViewById(R.id.pb_webstatic_loading);

        // Extras may be absent, so each key is checked; without "title" the action bar keeps its
        // default title.
        Bundle bundle = getIntent().getExtras();
        if ((bundle != null) && (bundle.containsKey("title")))
            ab.setTitle(bundle.getString("title"));

        if ((bundle != null) && (bundle.containsKey("url")))
            url = bundle.getString("url");

        // The client is installed before the first load so that load's finish or error callback
        // reaches it.
        initWebView();
        loadPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.action_search : {
                Intent intent = new Intent().setClass(this, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                return true;
            }
            // Up behaves exactly like onBackPressed, with the same reverse transition.
            case android.R.id.home : {
                if (isTaskRoot())
                    startActivity(new Intent().setClass(this, MainBottomNavigation.class));
                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        // The superclass builds the menu; cart and chat are hidden here, while search stays and is
        // handled above.
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_chat).setVisible(false);

        return true;
    }

    @Override
    public void onBackPressed() {
        // When nothing lies below this activity in its task, the main screen is started before
        // finishing.
        if (isTaskRoot())
            startActivity(new Intent().setClass(this, MainBottomNavigation.class));
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        return;
    }
}
