/*
 * Shows a relay-point picker page, taken from the HTML extra, in a JavaScript-enabled WebView and
 * returns the point the page reports. The page calls jsonMundial through the bridge named
 * MyJSClient. The activity then stores that JSON string and enables the accept button, which
 * returns RESULT_OK with the JSON and its nt_full_pup_id field. When the page asks for
 * geolocation, the nested chrome client saves the prompt's origin and callback and requests
 * location permission. onRequestPermissionsResult answers that saved callback. Back and the home
 * button return RESULT_CANCELED.
 */
package com.symerix.version2.cart.checkout

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.symerix.BaseSymerixActivity
import com.symerix.R
import org.json.JSONObject

@SuppressLint("SetJavaScriptEnabled")
class MondialRelayActivity : BaseSymerixActivity() {
    /**
     * Request code used by checkPermission and matched again in onRequestPermissionsResult.
     */
    val PERMISSION = 1
    /**
     * Assigned in onCreate, before the page can raise a geolocation prompt that leads to
     * onRequestPermissionsResult.
     */
    lateinit var mundialRelayWebViewClient: MundialRelayWebViewClient

    /**
     * Holds the last string the page passed to jsonMundial; the accept handler parses it as JSON.
     */
    private var jsonMondialRelay: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mondial_relay)

        setupToolbar(findViewById(R.id.app_bar), "")

        // A missing or non-String extra gives an empty page.
        val html: String by lazy {
            val value = intent?.extras?.get(HTML)
            if (value is String){
                value
            } else ""
        }

        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        mundialRelayWebViewClient = MundialRelayWebViewClient(this)
        webView.webChromeClient = mundialRelayWebViewClient
        // One object acts as both chrome client and JavaScript bridge, so the page reaches
        // jsonMundial as window.MyJSClient.jsonMundial.
        webView.addJavascriptInterface(mundialRelayWebViewClient, MundialRelayWebViewClient.JSClient)

        webView.loadDataWithBaseURL("file:///", html,"text/html", "UTF-8", "")

        findViewById<TextView>(R.id.acceptButton).setOnClickListener {
            Intent().apply {
                putExtra(JSON, jsonMondialRelay)
                // optString yields an empty ID when the JSON has no nt_full_pup_id key.
                putExtra(ID, JSONObject(jsonMondialRelay).optString("nt_full_pup_id", ""))
                setResult(Activity.RESULT_OK, this)
            }

            finish()
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
        }
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                setResult(Activity.RESULT_CANCELED, intent)
                finish()
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        // Hides the idActionCart item on this screen.
        menu?.findItem(idActionCart)?.isVisible = false
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION) {
            // An empty grantResults, as after a cancelled request, counts as denial.
            mundialRelayWebViewClient.geolocation(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        }
    }

    fun jsonMundial(value: String) {
        // Bridge calls arrive on a WebView thread, so the field write and the button change are
        // posted to the UI thread.
        runOnUiThread {
            jsonMondialRelay = value
            findViewById<TextView>(R.id.acceptButton).isEnabled = true
        }
    }

    class MundialRelayWebViewClient(private val activity: MondialRelayActivity) : WebChromeClient() {
        companion object {
            const val JSClient = "MyJSClient"
        }

        /**
         * Saved by onGeolocationPermissionsShowPrompt so the answer can be given later, after the
         * asynchronous permission request.
         */
        private var origin: String? = null
        private var callback: GeolocationPermissions.Callback? = null

        private fun checkPermission() {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), activity.PERMISSION)
            } else {
                geolocation(true)
            }
        }

        fun geolocation(permission: Boolean) {
            // Does nothing if no prompt has been seen; passes the same flag as both allow and
            // retain.
            origin?.let { callback?.invoke(it, permission, permission) }
        }

        @JavascriptInterface
        fun jsonMundial(value: String) {
            activity.jsonMundial(value)
        }

        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
            this.origin = origin
            this.callback = callback
            // When the permission is already granted, checkPermission answers the callback at
            // once; otherwise the answer waits for the activity's permission result.
            checkPermission()
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }
    }

    companion object {
        val HTML = "com.symerix.version2.cart.checkout.HTML"
        val JSON = "com.symerix.version2.cart.checkout.JSON"
        val ID = "com.symerix.version2.cart.checkout.ID"
    }
}
