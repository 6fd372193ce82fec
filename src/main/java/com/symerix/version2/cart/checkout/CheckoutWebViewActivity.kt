/*
 * Shows caller-supplied HTML in a JavaScript-enabled WebView and returns a payment result to the
 * activity that started it. onCreate reads the HTML and a payment code from the intent extras and
 * picks the matching Payment. It then installs a CheckoutWebViewClient that both watches
 * navigation and is exposed to page scripts. A URL containing the payment's OK or KO fragment ends
 * the activity through finishURL. A script call to handler ends it through finishJS, which passes
 * the script's string back under MESSAGE.
 */
package com.symerix.version2.cart.checkout

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.symerix.BaseSymerixActivity
import com.symerix.R

class CheckoutWebViewActivity : BaseSymerixActivity() {

    enum class Payment(val value: Int) {
        MBWAY(1),
        MULTIBANCO(2),
        PAYTPV(3);

        val urlOK: String
            get() {
                return when (this) {
                    MBWAY -> "pedido/ok"
                    MULTIBANCO -> "pedido/ok"
                    PAYTPV -> "paytpv/ok"
                }
            }

        val urlKO: String
            get() {
                return when (this) {
                    MBWAY -> "pedido/ok"
                    MULTIBANCO -> "pedido/ok"
                    PAYTPV -> "paytpv/ko"
                }
            }

        companion object {
            /**
             * Codes other than 1, 2 or 3 give null; the client then has null fragments, so
             * navigation never finishes the activity and only a script call, back or home can.
             */
            fun find(value: Int): Payment? = when (value) {
                MBWAY.value -> MBWAY
                MULTIBANCO.value -> MULTIBANCO
                PAYTPV.value -> PAYTPV
                else -> null
            }
        }
    }

    class CheckoutWebViewClient(private val activity: CheckoutWebViewActivity, private val finishURLOK: String?, private val finishURLKO: String?) : WebViewClient() {

        // Closes the activity when the loaded URL matches one of the payment result pages
        private fun handleUri(uri: Uri): Boolean {
            finishURLOK?.takeIf { uri.toString().contains(it) }?.also {
                activity.finishURL(Activity.RESULT_OK)
                return true
            }

            finishURLKO?.takeIf { uri.toString().contains(it) }?.also {
                activity.finishURL(Activity.RESULT_CANCELED)
                return true
            }

            return false
        }

        /**
         * The String overload serves older platforms and the WebResourceRequest one API 24 and up;
         * both route through handleUri.
         */
        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                handleUri(Uri.parse(url))

        @TargetApi(24)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                handleUri(request.url)

        /**
         * Invoked from page JavaScript through the object registered under AndroidJSClient, with
         * the script's argument becoming the result data.
         */
        @JavascriptInterface
        fun handler(value: String) {
            activity.finishJS(Activity.RESULT_OK, value)
        }

        companion object {
            const val AndroidJSClient = "AndroidJSClient"
        }
    }

    fun finishJS(result: Int, data: String) {
        val intent = Intent()
        intent.putExtra(MESSAGE, data)
        setResult(result, intent)

        // The transition override follows finish so the closing animation uses these resources.
        finish()
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
    }

    fun finishURL(result: Int) {
        setResult(result)

        finish()
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
    }

    override fun onBackPressed() { finishURL(Activity.RESULT_CANCELED) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_webview)

        setupToolbar(findViewById(R.id.app_bar), "")

        // A missing or non-String extra yields an empty page; a missing payment code yields -1,
        // which find turns into null.
        val html by lazy { intent?.extras?.get(HTML) as? String ?: "" ?: throw IllegalArgumentException(HTML) }
        val metodoPago by lazy { intent?.extras?.get(PAYMENT) as? Int ?: -1 ?: throw IllegalArgumentException(PAYMENT) }

        val webView = findViewById<WebView>(R.id.webView).apply { settings.apply { javaScriptEnabled = true } }

        val payment = Payment.find(metodoPago)

        val client = CheckoutWebViewClient(this, payment?.urlOK, payment?.urlKO).also {
            webView.run {
                webViewClient = it
                addJavascriptInterface(it, CheckoutWebViewClient.AndroidJSClient)
                // Base64-encoding the UTF-8 bytes keeps loadData from misreading characters such
                // as # or % in the markup.
                loadData(Base64.encodeToString(html.toByteArray(Charsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64")
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button cancels like back and then still passes the item to the superclass.
        if (item.itemId == android.R.id.home) finishURL(Activity.RESULT_CANCELED)
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        // The idActionCart item is hidden on this screen; returning true keeps the menu shown.
        menu?.findItem(idActionCart)?.apply { isVisible = false }
        return true
    }

    companion object {
        /**
         * Intent extra keys shared with callers: HTML and PAYMENT are read here, MESSAGE is
         * written into the result.
         */
        val MESSAGE = "com.symerix.version2.cart.checkout.CheckoutWebViewActivity.message"
        val HTML = "com.symerix.version2.cart.checkout.CheckoutWebViewActivity.HTML"
        val PAYMENT = "com.symerix.version2.cart.checkout.CheckoutWebViewActivity.Payment"
    }
}
