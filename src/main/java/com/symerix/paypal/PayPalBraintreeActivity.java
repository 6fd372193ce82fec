package com.symerix.paypal;

import android.content.Intent;
import android.net.Uri;

/**
 * PayPal through Braintree. No Braintree SDK is bundled, so the payment page of the confirmation
 * runs in the web view of PayPalActivity; it ends on a return URL carrying the payment nonce and
 * device data (…?nonce=…&device_data=…), which go back to the checkout as "nonce" and
 * "device_data". Back cancels.
 */
public class PayPalBraintreeActivity extends PayPalActivity {

    @Override
    protected boolean onPaymentUrl(Uri url) {
        String nonce = url.isHierarchical() ? url.getQueryParameter("nonce") : null;
        if (nonce == null)
            return false;
        setResult(RESULT_OK, new Intent().putExtra("nonce", nonce).putExtra("device_data", url.getQueryParameter("device_data")));
        finish();
        return true;
    }
}
