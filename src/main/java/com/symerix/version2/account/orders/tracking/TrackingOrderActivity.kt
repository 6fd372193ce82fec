/*
 * Shows the tracking links for one order, whose id comes in as an intent extra. onCreate sets up
 * the toolbar and hands the id to prepareViewModel. That method observes the view model's data,
 * gives the view model a Retrofit OrderService, and then either loads the data at once or first
 * renews the session through a Volley keep-alive request. Each loaded value is handled in one of
 * three ways: an alert that closes the screen when there is nothing to track, opening a single URL
 * directly, or adding TrackingOrderFragment. Back and Up pop pushed fragments before finishing.
 */
package com.symerix.version2.account.orders.tracking

import com.symerix.config.ApiConfig

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.android.volley.Request
import com.android.volley.Response
import com.symerix.BaseSymerixActivity
import com.symerix.R
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.account.orders.tracking.viewModel.TrackingOrderListVM
import com.symerix.version2.account.orders.tracking.viewModel.TrackingOrderVM
import com.symerix.version2.fragments.BaseFragment
import com.symerix.version2.service.OrderService
import com.symerix.version2.service.Service
import com.symerix.volley.JsonObjectRequest
import com.symerix.volley.VolleySingleton
import org.jetbrains.anko.alert
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

class TrackingOrderActivity : BaseSymerixActivity(), BaseFragment.FragmentNavigation {

    /**
     * Assigned in prepareViewModel before loadNewSession can run, because the keep-alive success
     * callback calls reloadData on it.
     */
    private lateinit var viewModel: TrackingOrderVM
    private lateinit var progressBar: ProgressBar
    /**
     * Stays null when the extra is missing; then nothing loads and the progress bar stays visible.
     */
    private var internalOrderId: String? = null

    companion object {
        /**
         * Key of the string extra that carries the order id.
         */
        const val INTERNAL_ORDER_ID = "com.symerix.version2.account.orders.tracking.internalOrderId"
        val TAG = TrackingOrderActivity::class.java.simpleName
    }

    private fun loadNewSession() {
        val url = ApiConfig.API_URL + "wsapps/keepalive"
        val request = JsonObjectRequest(this, Request.Method.GET, url, null, null,
                Response.Listener<JSONObject> {
                    try {
                        // "to" is a number of seconds added to now, so to=600 at 10:00:00 stores
                        // 10:10:00 as the keep-alive; a missing value stores the current time,
                        // which has already expired by the next check.
                        val maxTime = it.optInt("to", 0)
                        val cal = Calendar.getInstance()
                        cal.add(Calendar.SECOND, maxTime)
                        val time = Date(cal.time.time)

                        // When there is no order id, the new expiry is not saved and nothing
                        // reloads.
                        internalOrderId?.let { it0 ->
                            PreferencesHelper(this).saveKeepAlive(time)
                            viewModel.reloadData(it0)
                        }
                    } catch (ex: Exception) {
                        // Parse, save or reload failures are only logged, with no alert, so the
                        // progress bar stays visible.
                        Log.d(TAG, ex.localizedMessage)
                    }

                },
                Response.ErrorListener {
                    // A network error is logged and an alert offers to retry the renewal.
                    Log.d(TAG, it.message ?: "")
                    alert(this@TrackingOrderActivity.resources.getString(R.string.comm_generic_error), getString(R.string.splash_initial_error_title)) {
                        positiveButton(android.R.string.yes) {
                            // A retry sends the whole keep-alive request again, and each further
                            // failure shows another alert.
                            loadNewSession()
                        }

                    }.show()
                }

        )
        // The request runs asynchronously; the listeners above run later on the main thread.
        VolleySingleton.getInstance(this).requestQueue.add(request)
    }

    private fun prepareViewModel(_internalOrderId : String) {
        viewModel = ViewModelProviders.of(this).get(TrackingOrderVM::class.java)

        val preferences = PreferencesHelper(this)

        // Bound to the activity's lifecycle, so the observer runs for each value posted while the
        // activity is active, including values from retries.
        viewModel.infoMLD.observe(this, object : Observer<TrackingOrderListVM> {
            override fun onChanged(vm : TrackingOrderListVM?) {
                progressBar.visibility = View.GONE
                if (vm != null && vm.list.size>0) {
                    // Sums numUrls across the items; reduce is only reached after the size check
                    // because it throws on an empty list. Example: 0, 2, 1 gives 3.
                    val count = vm.list.map { it.numUrls }.reduce{
                        r, c -> r+c
                    }

                    // This counts items whose isEmpty is false.
                    val emptyURLCount = vm.list.count { !it.isEmpty }

                    // Both zero means no URLs and every item isEmpty; the user can only confirm,
                    // which closes the screen with the reverse fade.
                    if (count == 0 && emptyURLCount == 0) {
                        alert(this@TrackingOrderActivity.resources.getString(R.string.text_tracking_empty), getString(R.string.title_tracking)) {
                            positiveButton(android.R.string.yes) {
                                finish()
                                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
                            }

                        }.show()
                    }
                    else {
                        // A single tracking URL is opened directly instead of showing the list
                        if (count == 1 && emptyURLCount == 1) {
                            // With one URL in total and one non-empty item, this runs once.
                            // Example: numUrls [0,1] with isEmpty [true,false] opens that item's
                            // first URL and finishes.
                            vm.list.filter { !it.isEmpty}.forEach{
                                val url = it.list.first().url
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                finish()
                            }
                        }
                        else {
                            // Covers every other mix, such as count 3. The fragment is added
                            // without a back stack entry, so Back closes the activity.
                            val fragment = TrackingOrderFragment.newInstance(vm)
                            supportFragmentManager.beginTransaction()
                                    .add(R.id.tracking_order_fragment, fragment)
                                    .commit()

                        }
                    }
                }
                else {
                    // A null or empty list is shown as an error; the retry reloads the same order
                    // without checking the keep-alive again.
                    alert(this@TrackingOrderActivity.resources.getString(R.string.comm_generic_error), getString(R.string.splash_initial_error_title)) {
                        positiveButton(android.R.string.yes) {
                            viewModel.reloadData(_internalOrderId)
                        }

                    }.show()
                }

            }
        })

        // The service is set before any reloadData call below or in the keep-alive callback.
        val service = Service(preferences).getRetrofit().create(OrderService::class.java)
        viewModel.service = service

        // Renew the session first when the stored keep-alive has expired
        val lastRequested = Date()
        val lastKeepAlive = preferences.keepAlive
        // Compares milliseconds. A keep-alive earlier than now counts as expired, and an equal
        // time still counts as valid.
        if (lastKeepAlive.time < lastRequested.time) {
            loadNewSession()
        }
        else {
            viewModel.reloadData(_internalOrderId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracking_order)

        progressBar = findViewById(R.id.trackingProgressBar)
        // toolbar is a field of the base activity; the id comes from the com.symerix.app
        // resources.
        toolbar = findViewById(com.symerix.app.R.id.app_bar) as Toolbar
        setSupportActionBar(toolbar)

        getSupportActionBar()?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.title_tracking))
        }

        // With no extras or no id, prepareViewModel is never called and the view model is left
        // unset.
        intent.extras?.let {
            internalOrderId = it.getString(TrackingOrderActivity.INTERNAL_ORDER_ID)
            internalOrderId?.let {
                prepareViewModel(it)
            }
        }
    }

    override fun onBackPressed() {
        // Zero entries means no fragment was pushed, since the first list fragment is added
        // without a back stack entry.
        if (supportFragmentManager.backStackEntryCount == 0) {
            finish()
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
        }
        else {
            supportFragmentManager.popBackStack()
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.getItemId()) {
            // Handles Up the same way as onBackPressed.
            android.R.id.home -> {
                if (supportFragmentManager.backStackEntryCount == 0) {
                    finish()
                    overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
                }
                else {
                    supportFragmentManager.popBackStack()
                }
                true
            }
            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    /**
     * Fragments pushed through BaseFragment navigation go on the back stack, so Back pops them
     * using the inverse fade pair given for pop.
     */
    override fun pushFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in_horiz, R.anim.fade_out_horiz, R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
                .add(R.id.tracking_order_fragment, fragment)
                .addToBackStack(null)
                .commit()
    }

    /**
     * Hides the cart action from the base activity's menu, and returns true so the menu is still
     * shown.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)

        val item = menu?.findItem(BaseSymerixActivity.idActionCart)
        item?.setVisible(false)

        return true
    }
}
