/*
 * Shows one wiki ingredient page in a WebView. onCreate takes the title and tag extras sent by the
 * ingredient list and turns the tag into an absolute URL. It sets up the WebView client before
 * loadPage, so the client can hide the progress bar and retitle the action bar when loading ends.
 * Back and the toolbar home button share one rule: step back through WebView history first, and
 * only when none is left, leave the screen, reopening the ingredient list if this activity is the
 * task root.
 */
package com.symerix.wiki;

import com.symerix.config.ApiConfig;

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

import java.util.Locale;

public class WikiIngredientActivity extends BaseSymerixActivity {

    private String url;
    private WebView webview;
    private ProgressBar pbLoading;
    ActionBar actionBar;

    private void initWebView() {
        final WebSettings webSettings = webview.getSettings();
        // JavaScript is enabled, and pinch zoom works without the on-screen zoom buttons.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultFontSize(10);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // WebViewClient allows you to handle
        // onPageFinished and override Url loading.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pbLoading.setVisibility(View.GONE);
                // The loaded page's own title replaces the title taken from the extras.
                actionBar.setTitle(view.getTitle());
                Log.i("WEBVIEW", "Finished loading URL: " + url);
            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                pbLoading.setVisibility(View.GONE);
                Log.e("WEBVIEW", "Error: " + description);
                Toast.makeText(WikiIngredientActivity.this, "Error: " + description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("WEBVIEW", "Processing webview url click...");
                view.loadUrl(url);
                return true;
            }
        });
    }

    void loadPage() {
        pbLoading.setVisibility(View.VISIBLE);
        this.webview.loadUrl(this.url);
    }

    @Override
    public void onBackPressed() {
        if (this.webview != null && this.webview.canGoBack()) {
            this.webview.goBack();
        } else {
            // When this activity is the task root, finishing alone would leave no screen behind,
            // so the list is started first.
            if (this.isTaskRoot()) {
                Intent intent = new Intent().setClass(this, WikiIngredientsActivity.class);
                this.startActivity(intent);
            }
            this.finish();
            this.overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_ingredient);

        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        this.webview = (WebView) findViewById(R.id.webView_wiki);
        pbLoading = (ProgressBar) findViewById(R.id.pb_wiki_loading);
        final Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey(("title"))) {
            actionBar.setTitle(extras.getString("title"));
        }
        if (extras != null && extras.containsKey(("tag"))) {
            String locale = Locale.getDefault().getLanguage();
            if (locale.matches("es") == true) {
                locale = "es";
            } else if (locale.matches("pt") == true) {
                locale = "pt";
            } else {
                locale = "es";
            }

            final String url = extras.getString("tag");

            // Absolute http or https links are used as given. Any other tag is treated as a path
            // and prefixed with ApiConfig.BASE_URL, so "wiki/tomato" becomes BASE_URL +
            // "wiki/tomato".
            if (url.startsWith("http://") || url.startsWith("https://")) {
                this.url = url;
            } else {
                this.url = ApiConfig.BASE_URL + url;
            }
        }

        // initWebView must run before loadPage so the client is attached before the first load
        // starts.
        initWebView();
        this.loadPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home: {
                // This follows the same rule as onBackPressed: WebView history first, then leave
                // with the reverse transition.
                if (this.webview != null && this.webview.canGoBack()) {
                    this.webview.goBack();
                } else {
                    if (this.isTaskRoot()) {
                        Intent intent = new Intent().setClass(this, WikiIngredientsActivity.class);
                        this.startActivity(intent);
                    }
                    this.finish();
                    this.overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                }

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

        // The cart and chat actions are hidden on this screen.
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_chat).setVisible(false);

        return true;
    }
}
