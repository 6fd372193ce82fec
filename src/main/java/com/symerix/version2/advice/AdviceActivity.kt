/*
 * Shows one advice entry as HTML in a WebView. onCreate sets up the toolbar and a ViewModel backed
 * by a Retrofit service, finds the views, configures the WebView, and then asks the ViewModel for
 * the entry named by the ID extra. The ViewModel sends the HTML back through infoMLD; the observer
 * hides the spinner and loads the page. Links open inside the WebView, except mailto links, which
 * start an email intent. Back and home both close the screen with the same reversed fade
 * animation.
 */
package com.symerix.version2.advice

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.MailTo
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.symerix.BaseSymerixActivity
import com.symerix.app.R
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.advice.viewsModel.AdviceVM
import com.symerix.version2.service.AdviceService
import com.symerix.version2.service.Service

class AdviceActivity : BaseSymerixActivity() {
	private lateinit var viewModel: AdviceVM
	private lateinit var webView: WebView
	private lateinit var pbLoading: ProgressBar

	private fun initWebView(){
		// JavaScript is on. Pinch zoom works through the built-in controls, but their on-screen
		// buttons are hidden.
		webView.settings?.apply {
			javaScriptEnabled = true
			builtInZoomControls = true
			setDefaultFontSize(14)
			displayZoomControls = false
			setSupportMultipleWindows(true)
		}
		webView.webChromeClient = object : WebChromeClient() {
			override fun onReceivedTitle(view: WebView?, title: String?) {
				title?.let { Log.d("", it) }
				super.onReceivedTitle(view, title)
			}
		}
		webView.webViewClient = object : WebViewClient() {
			// Returns true for every URL, so the WebView never navigates by itself. A mailto link
			// becomes an email intent; any other URL is loaded again in the same view.
			override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
				val url = request?.url.toString()
				if (url.startsWith("mailto:")) {
					// Only the recipient from the parsed link is used; any subject or body is
					// dropped.
					val mailTo = MailTo.parse(url)
					val i = newEmailIntent(mailTo.to)
					try {
						startActivity(i)
					} catch (e: ActivityNotFoundException) {
						// No mail application is installed; the page stays as it is.
					}

				} else {
					view?.loadUrl(url)
				}
				return true
			}
		}
	}

	/**
	 * EXTRA_EMAIL takes a String array, hence arrayOf; the message/rfc822 type lets email apps
	 * match the intent.
	 */
	private fun newEmailIntent(address: String): Intent =
			Intent(Intent.ACTION_SEND).run {
				putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
				type = "message/rfc822"
				this
			}

	private fun prepareActionBar(){
		val toolbar = findViewById<View>(R.id.app_bar) as Toolbar
		setSupportActionBar(toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setHomeButtonEnabled(true)
	}

	private fun prepareUI(){
		webView = findViewById(com.symerix.R.id.webView_static)
		pbLoading = findViewById(com.symerix.R.id.pb_webstatic_loading)
		// Stays visible until the first HTML arrives through infoMLD.
		pbLoading.visibility = View.VISIBLE
	}
	private fun prepareViewModel(){
		val preferencesHelper = PreferencesHelper(this)

		// The ViewModel is scoped to this activity and kept across configuration changes, but its
		// service is assigned again on every onCreate.
		viewModel = ViewModelProviders.of(this).get(AdviceVM::class.java).apply {
            this.service = Service(preferencesHelper).getRetrofit().create(AdviceService::class.java)
            // The observer uses pbLoading and webView, which prepareUI assigns later in onCreate.
            // LiveData delivers a value only once the activity is started, which is after onCreate
            // has finished.
            infoMLD.observe(this@AdviceActivity, Observer<String> {
                pbLoading.visibility = View.GONE
                webView.loadDataWithBaseURL(null, it, "text/html", "utf-8", null)
            })
        }
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(com.symerix.R.layout.activity_static_web)
		prepareActionBar()
		prepareViewModel()
		prepareUI()
		// A missing extra gives 0, which is passed on to getData unchanged.
		val id = intent.getIntExtra(ID, 0)
		// Must run after prepareUI, because it configures the webView that prepareUI finds.
		initWebView()
		viewModel.getData(id)
	}

	override fun onBackPressed() {
        finish()
        overridePendingTransition(com.symerix.R.anim.fade_in_horiz_inv, com.symerix.R.anim.fade_out_horiz_inv)
    }

	override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
		super.onPrepareOptionsMenu(menu)
		menu?.run {
			// Hides the cart action on this screen.
			findItem(com.symerix.R.id.action_cart)?.setVisible(false)
		}
		return true
	}

	override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
		when (menuItem.itemId) {
			android.R.id.home -> {
				finish()
				overridePendingTransition(com.symerix.R.anim.fade_in_horiz_inv, com.symerix.R.anim.fade_out_horiz_inv)
			}
		}
		// Returns false for every item, including home.
		return false
	}

	companion object {
		const val ID = "com.symerix.version2.advice.AdviceActivity.id"
	}
}
