/*
 * Serves as an open base activity that applies the saved user language, checks the installed
 * version against the server and can open the support ticket list. prepareCheckVersion binds a
 * CheckVersionVM to an AppService, observes its result and shows an optional-update,
 * mandatory-update or not-available dialog. prepareCheckNewTicket fetches a token, sets it as the
 * Zendesk identity and shows the request list. A keep-alive path calls the keepalive endpoint once
 * the stored expiry has passed and saves a new expiry, and semaphoreKeepAlive blocks overlapping
 * requests.
 */
package com.symerix.version2.views

import com.symerix.config.ApiConfig

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.internal.LinkedTreeMap
import com.symerix.R
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.MyContextWrapper
import com.symerix.version2.saveDefault
import com.symerix.version2.service.AppService
import com.symerix.version2.service.Service
import com.symerix.version2.viewsModel.CheckVersionVM
import com.symerix.volley.JsonObjectRequest
import com.symerix.volley.VolleySingleton
import retrofit2.Call
import retrofit2.Callback
import zendesk.core.JwtIdentity
import zendesk.core.Zendesk
import zendesk.support.requestlist.RequestListActivity
import java.util.Calendar
import java.util.Date
import java.util.Locale

open class MainActivity : AppCompatActivity() {
    companion object {
        /**
         * Intent extra key: a true boolean under this key makes prepareCheckNewTicket fetch a
         * token and open the ticket list.
         */
        const val JWT = "com.symerix.version2.views.MainActivity"
    }

    /**
     * Check de la version activa
     */
    private lateinit var checkVersionVM: CheckVersionVM

    /**
     * Refrescar la session
     */
    private var semaphoreKeepAlive = false

    /**
     * App Not Available
     */
    private fun getNotAvailableDialog(msg: String): MaterialDialog {
        // The only button is accept, which finishes this activity, and the dialog is
        // non-cancelable, so the user has no other way out.
        val dialog =  MaterialDialog(this)
            .title(R.string.app_not_available)
            .icon(R.drawable.ic_minus)
            .message(text = msg)
            .positiveButton(R.string.accept) {
                finish()
            }
        dialog.setCancelable(false)
        return dialog
    }

    /**
     * New Update Available
     */
    private fun getUpdateDialog(msg: String, mandatory: Boolean): MaterialDialog {
        // Accept opens this app's store page, first through the market scheme and, if no activity
        // handles that, through the web store page; for a mandatory update it then finishes the
        // activity.
        val dialog = MaterialDialog(this)
                .icon(R.drawable.ic_alerts_config)
                .title(R.string.new_version_available)
                .message(text = msg)
                .positiveButton(R.string.accept) {
                    val appPackageName = packageName
                    try {
                        startActivity(
                                Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=$appPackageName")
                                )
                        )
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(
                                Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                                )
                        )
                    }

                    if (mandatory) {
                        finish()
                    }

                }

        // A mandatory dialog cannot be dismissed by back or an outside touch and has no cancel
        // button; an optional one gets a cancel button that only closes it.
        if (mandatory) {
            dialog.setCancelable(false)
        } else {
            dialog.negativeButton(R.string.cancel)
        }
        return dialog
    }

        private fun loadNewSession() {
        // The flag is set before the request and cleared on success, on parse failure and on
        // error, so only one keepalive request is in flight at a time.
        if (semaphoreKeepAlive) return
        semaphoreKeepAlive = true
        val jsonObjectRequest = JsonObjectRequest(this, Request.Method.GET, ApiConfig.API_URL + "wsapps/keepalive", null, null,
                Response.Listener { response ->
                    try {
                        // The to field is taken as seconds, and the new expiry is now plus that,
                        // so to=3600 at 10:00 stores 11:00; a missing field gives 0, which stores
                        // the current time.
                        val to = response.optInt("to",0)
                        val calendar = Calendar.getInstance()
                        calendar.add(Calendar.SECOND,to)
                        PreferencesHelper(this).saveKeepAlive(calendar.time)
                        semaphoreKeepAlive = false
                    } catch (e: Exception) {
                        semaphoreKeepAlive = false
                    }
                },
                Response.ErrorListener {
                    semaphoreKeepAlive = false
                }
        )
        val volleyConsumed = VolleySingleton.getInstance(this)
        volleyConsumed.requestQueue.add(jsonObjectRequest)
    }

    private fun prepareKeepAlive() {
        val preferencesHelper = PreferencesHelper(this)
        val now = Date()
        // Compares epoch milliseconds; a stored expiry at or after now skips the request.
        if (preferencesHelper.keepAlive.time < now.time) {
            loadNewSession()
        }

    }

    private fun showMandatory(msg:String) {
        getUpdateDialog(msg, true).show()
    }

    private fun showNotAvailable(msg:String) {
        getNotAvailableDialog(msg).show()
    }

    private fun showUpdate(msg:String) {
        getUpdateDialog(msg,false).show()
    }

    /**
     * Cambio de Idioma
     */
    override fun attachBaseContext(newBase: Context) {
        // Reads the saved language from preferences built on newBase, because this runs before the
        // activity's own context is ready, and hands the MyContextWrapper result to super.
        val preferencesHelper = PreferencesHelper(newBase)
        val lang = preferencesHelper.getUserLang()
        super.attachBaseContext(MyContextWrapper.wrap(newBase, lang))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    fun prepareCheckNewTicket() {
        val preferencesHelper = PreferencesHelper(this)
        // The extra is removed after the check, so later calls with the same intent do not fetch
        // the token again.
        if (intent.getBooleanExtra(MainActivity.JWT, false) && preferencesHelper.isLogged()) {
            intent.removeExtra(MainActivity.JWT)

            Service(PreferencesHelper(this))
                    .getRetrofit(true)
                    .create(AppService::class.java)
                    .getJWT()
                    .enqueue(object:Callback<LinkedTreeMap<String,String>>{
                        // Failures are only logged; no dialog or retry follows.
                        override fun onFailure(call: Call<LinkedTreeMap<String, String>>?, t: Throwable?) {
                            Log.d("MainActivity", t.toString())
                        }

                        override fun onResponse(call: Call<LinkedTreeMap<String, String>>?, response: retrofit2.Response<LinkedTreeMap<String, String>>?) {
                            if (response?.isSuccessful == true) {
                                val json = response.body()

                                if (json != null) {
                                    // saveDefault receives an empty-string fallback and a lambda
                                    // that reads the token entry, and the result becomes the
                                    // Zendesk JWT identity before the request list opens.
                                    val token = saveDefault("",{json["token"]})
                                    val jwtUserIdentity =  JwtIdentity(token)
                                    Zendesk.INSTANCE.setIdentity(jwtUserIdentity)

                                    preferencesHelper.resetTicketsMessages()
                                    RequestListActivity.builder()
                                            .show(this@MainActivity);
                                }
                            }
                        }
                    })
        }

    }
    fun prepareCheckVersion() {
        // Assigns the lateinit field; the view model is scoped to this activity, so repeated calls
        // get the same instance and set its service again.
        checkVersionVM = ViewModelProviders.of(this).get(CheckVersionVM::class.java)
        checkVersionVM.service = Service(PreferencesHelper(this)).getRetrofit(true).create(AppService::class.java)
        // A null pair and any type outside the three listed ones are ignored; each listed type
        // maps to one dialog.
        checkVersionVM.infoMLD.observe(this, Observer<Pair<CheckVersionVM.Type, String>> { pair ->
            if (pair != null) {
                when (pair.first) {
                    CheckVersionVM.Type.OPTIONAL -> showUpdate(pair.second)
                    CheckVersionVM.Type.MANDATORY -> showMandatory(pair.second)
                    CheckVersionVM.Type.NOTAVAILABLE -> showNotAvailable(pair.second)
                    else -> {}
                }
            }
        })

        var lang = Locale.getDefault().language
        // Only es, pt and fr pass, because Regex.matches needs the whole language code to match;
        // any other code, such as en, is sent as es.
        if (!lang.matches(Regex("es")) && !lang.matches((Regex("pt"))) && !lang.matches(Regex("fr"))) lang = "es"
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // Sends the platform, the installed version name and the language; if the package
            // lookup throws, nothing is sent and no dialog appears.
            checkVersionVM.getData(mapOf( "so" to "android", "v" to packageInfo.versionName, "lang" to lang ))
        } catch (e: PackageManager.NameNotFoundException) {
        }
    }

}
