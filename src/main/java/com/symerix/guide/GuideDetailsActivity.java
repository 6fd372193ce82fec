/*
 * Shows one guide page in a WebView, with a spinner for switching among the guide entries passed
 * in by the list screen. onCreate reads the serialized list and the start index from the intent
 * extras, sets up the WebView client, and then fills the spinner. Selecting a spinner item,
 * including the spinner's own initial selection, loads that entry's URL and shows the progress bar
 * until the page finishes or fails. Links open inside the WebView, except tel: links, which open
 * the dialer.
 */
package com.symerix.guide;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.symerix.BaseSymerixActivity;
import com.symerix.R;

import java.util.ArrayList;

public class GuideDetailsActivity extends BaseSymerixActivity {
    private WebView webview;
    private ProgressBar pbLoading;
    /**
     * Filled from the "options" extra; every spinner position indexes into this list.
     */
    private ArrayList<GuideItem> options;
    /**
     * Index of the entry to show first; it stays 0 when the extra is absent.
     */
    private int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide_details);

        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);

        //get ActionBar instance and config
        ActionBar abar = getSupportActionBar();
        abar.setHomeButtonEnabled(true);
        abar.setDisplayHomeAsUpEnabled(true);
        abar.setTitle(getString(R.string.guide_title));

        webview = findViewById(R.id.webView_guide);
        pbLoading = findViewById(R.id.pb_guide);

        Bundle extras = getIntent().getExtras();

        // The cast is unchecked; if reading the extras throws, finish() is requested and the stack
        // trace is printed.
        if (extras != null && extras.containsKey("options")) {
            try
            {
                options = (ArrayList<GuideItem>)extras.getSerializable("options");
                pos = extras.getInt("pos");
            }
            catch (Exception e)
            {
                finish();
                e.printStackTrace();
            }
        }

        // "pos" is read again on its own, so the index is still set when "options" is absent;
        // getInt returns 0 for a missing key.
        if (extras != null && extras.containsKey("pos")) {
            try
            {
                pos = extras.getInt("pos");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (options == null)
            finish();

        initWebView();
        setupSpinner();
    }

    private void initWebView()
    {
        WebSettings settings = webview.getSettings();
        // Guide pages run with JavaScript enabled and a default font size of 10.
        settings.setJavaScriptEnabled(true);

        settings.setDefaultFontSize(10);

        // Turns on pinch zoom but hides the on-screen zoom buttons.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar is hidden both here and in onReceivedError, so it never stays
                // visible after a load ends either way.
                pbLoading.setVisibility(View.GONE);
                Log.i("WEBVIEW", "Finished loading URL: "+url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                pbLoading.setVisibility(View.GONE);

                Log.e("WEBVIEW", "Error: " + description);
                // The failure is shown to the user as a short toast with the WebView's
                // description, and it is also logged.
                Toast.makeText(GuideDetailsActivity.this, "Error: " + description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("WEBVIEW", "Processing webview url click...");

                // tel: links open the dialer through ACTION_DIAL, which does not place the call,
                // and the current page is reloaded; returning true stops the WebView from trying
                // to load the tel: URL itself.
                if(url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                    return true;
                }
                // Every other link is loaded into this same WebView instead of an external
                // browser.
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * position must be a valid index into options; the progress bar is shown first and is hidden
     * again by the client callbacks.
     */
    void loadOption(int position)
    {
        pbLoading.setVisibility(View.VISIBLE);
        webview.loadUrl(options.get(position).getUrl());
    }

    void setupSpinner()
    {
        Spinner typesSpinner = (Spinner)findViewById(R.id.spinner_shop_guide);
        // Uses the same list as the list screen, so spinner positions line up with the "pos" sent
        // from it.
        final ArrayAdapter<GuideItem> adapter = new ArrayAdapter<>(this, R.layout.spinnerrow_pink, R.id.tv_spinner, options);
        adapter.setDropDownViewResource(R.layout.spinnerrow_drop_black);
        typesSpinner.setAdapter(adapter);
        typesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Also fires for the spinner's initial selection, so the first page loads without
                // a separate loadOption call.
                loadOption(position);
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Position 0 is already the spinner's default selection; for example, pos 3 selects the
        // fourth entry, and its onItemSelected loads that URL.
        if (pos != 0)
            typesSpinner.setSelection(pos);
    }

    @Override
    public void onBackPressed()
    {
        // Mirrors the list screen: finish with the inverse fade instead of calling super.
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv,R.anim.fade_out_horiz_inv);
    }

    // Main Menu functions
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_chat).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:

                // The up arrow closes like back, and super still receives every item.
                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv,R.anim.fade_out_horiz_inv);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
