/*
 * Shows a payment page, passed as HTML in the HTML extra, inside a JavaScript-enabled WebView that
 * Anko builds. SequraWebViewClient watches navigations. When a URL path contains "sequra/return",
 * it sends a Retrofit GET to that URL and ends the activity through exit. It returns RESULT_OK
 * when the reply's order_created is true, otherwise RESULT_CANCELED with the reply's msg. The page
 * can also cancel by calling finish on the MyJSClient bridge. exit returns the result code with
 * the message in the MESSAGE extra, then closes with a fade animation.
 */
package com.symerix.version2.cart.checkout

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.google.gson.internal.LinkedTreeMap
import com.symerix.BaseSymerixActivity
import com.symerix.R
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.service.SequraService
import com.symerix.version2.service.Service
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.webView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SequraActivity : BaseSymerixActivity(), SequraWebActivity {
    companion object {
        val MESSAGE = "com.symerix.version2.cart.checkout.message"
        val HTML = "com.symerix.version2.cart.checkout.HTML"
        val EXAMPLE = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><iframe  id='sq-identification-pp3'  name='sq-identification-pp3'  class=\"sq-identification-iframe\"  src=\"https://sandbox.sequrapi.com/orders/55d6d29e-bf31-4aad-865f-fc017dbbbee6/pumbaa_form?product=pp3\"  frameborder=\"0\"  style=\"display:none;position:fixed;top:0;left:0;width:100%;height:100%;z-index:999999;\"></iframe> <script type=\"text/javascript\">  window.SequraFormElement = 'sq-identification-pp3';</script>   <script src='https://sandbox.sequrapi.com/assets/sequra_form-2b66963ac3b529dd2242374a83c3781c.js'></script> <script>window.openDynamicForm = function(){window.SequraFormInstance.show();}()</script> <script>window.closeDynamicForm = function(){ var sequraCallbackFunction = function() { window.MyJSClient.finish(); window.webkit.messageHandlers.finish.postMessage(\"\"); }; window.SequraFormInstance.setCloseCallback(sequraCallbackFunction);}()</script> "
    }

    /**
     * data is null when callers use the interface default, so MESSAGE then carries null.
     */
    override fun exit(result: Int, data: String?) {
        val intent = Intent()
        intent.putExtra(MESSAGE, data)
        setResult(result, intent)
        finish()
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra gives an empty string and a blank page; if getStringExtra returns null,
        // no view is set.
        val html: String? = if (intent.hasExtra(HTML)) intent.getStringExtra(HTML) else ""

        if (html != null) {
            SequraActivityUI(html, this).setContentView(this)
        }
    }

    private class SequraActivityUI(val html: String, val sequraWebActivity: SequraWebActivity) : AnkoComponent<SequraActivity> {
        override fun createView(ui: AnkoContext<SequraActivity>) = with(ui) {
            verticalLayout {
                val web = web@this.webView {
                    settings.javaScriptEnabled = true

                    // Lets the page's script call window.open without a user gesture.
                    settings.javaScriptCanOpenWindowsAutomatically = true

                    val client = SequraWebViewClient(sequraWebActivity)

                    webViewClient = client

                    // Exposes finish to the page as window.MyJSClient.finish, which the embedded
                    // close callback invokes.
                    addJavascriptInterface(client, SequraWebViewClient.JSClient)

                    // The HTML is sent base64-encoded so characters such as '#' and '%' are not
                    // read as URL escapes by loadData.
                    loadData(Base64.encodeToString(html.toByteArray(Charsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64")
                }

                web.layoutParams = LinearLayout.LayoutParams(
                        matchParent,
                        matchParent)
            }
        }
    }

    class SequraWebViewClient(private val sequraActivity: SequraWebActivity) : WebViewClient() {
        private fun handleUri(uri: Uri) : Boolean {
            if (uri.path?.contains("sequra/return") == true) {
                sendGet(uri)
            }
            // Always false, so the WebView still loads every URL, including the return URL, while
            // the GET runs separately.
            return false
        }

        /**
         * The request-based overload is used from API 24; older devices call the String overload
         * below.
         */
        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) : Boolean {
            return handleUri(request.url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String) : Boolean {
            return handleUri(Uri.parse(url))
        }

        private fun sendGet(uri: Uri) {
            // PreferencesHelper needs a Context, which the interface alone does not give; for a
            // non-Activity host nothing is sent.
            if (sequraActivity is Activity) {
                val preferencesHelper = PreferencesHelper(sequraActivity)
                // The return URL plus a trailing slash becomes the Retrofit base URL, since
                // Retrofit requires base URLs to end in '/'.
                val call = Service(preferencesHelper).getRetrofit(false, "$uri/").create(SequraService::class.java).get()

                call.enqueue(object: Callback<LinkedTreeMap<String, String>> {
                    override fun onFailure(call: Call<LinkedTreeMap<String, String>>?, t: Throwable?) {
                        sequraActivity.exit(Activity.RESULT_CANCELED)
                    }

                    override fun onResponse(call: Call<LinkedTreeMap<String, String>>?, response: Response<LinkedTreeMap<String, String>>?) {
                        if (response != null && response.isSuccessful) {
                            response.body()?.let { body ->
                                val orderCreated = (body["order_created"]?:"").toBoolean()
                                val msg = body["msg"]?:""

                                if (orderCreated) {
                                    sequraActivity.exit(Activity.RESULT_OK)
                                } else {
                                    sequraActivity.exit(Activity.RESULT_CANCELED, msg)
                                }
                            }
                        } else {
                            // HTTP errors and null responses both cancel without a message.
                            sequraActivity.exit(Activity.RESULT_CANCELED)
                        }
                    }
                })
            }
        }

        @JavascriptInterface
        fun finish() {
            sequraActivity.exit(Activity.RESULT_CANCELED)
        }

        companion object {
            /**
             * Must match the name the page script uses, window.MyJSClient.
             */
            const val JSClient = "MyJSClient"
        }
    }
}
