package com.symerix.paypal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.cart.checkout.FinishedErrorActivity;
import com.symerix.cart.checkout.FinishedOKActivity;
import com.symerix.config.ApiConfig;

import org.json.JSONObject;

/**
 * PayPal payment of a confirmed order. No PayPal SDK is bundled, so the payment runs in a web view
 * of the payment form the order confirmation carries ("dform" of the extra "content"); PayPal
 * sends the buyer back to the shop's paypal/ok or paypal/ko page.
 */
public class PayPalActivity extends BaseSymerixActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal);
        setupToolbar((Toolbar) findViewById(com.symerix.app.R.id.app_bar), null);
        getSupportActionBar().setTitle(getString(R.string.purchase_title));

        WebView webView = (WebView) findViewById(R.id.webView_paypal);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onPaymentUrl(Uri.parse(url));
            }
        });
        String form = "";
        try {
            form = new JSONObject(getIntent().getStringExtra("content")).optString("dform");
        } catch (Exception ignored) {
            // An unreadable confirmation shows an empty page; back leaves it.
        }
        webView.loadDataWithBaseURL(ApiConfig.BASE_URL, form, "text/html", "UTF-8", null);
    }

    /**
     * Called for every page the form navigates to; true when it ends the payment.
     */
    protected boolean onPaymentUrl(Uri url) {
        String page = url.toString();
        if (!page.contains("paypal/ok") && !page.contains("paypal/ko"))
            return false;
        startActivity(new Intent().setClass(this, page.contains("paypal/ok") ? FinishedOKActivity.class : FinishedErrorActivity.class));
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }
}
