/*
 * Opens the address flow's screens from a calling Activity, each with a horizontal fade
 * transition. The editor, map editor and custom place screens are started for a result, with
 * request codes 1, 2 and 3 by default, so the caller's onActivityResult can tell them apart by
 * code. The started screens receive their values as extras under the keys declared here, while the
 * two terms screens start without a result. Every function builds its Intent first, then starts
 * it, then overrides the pending transition.
 */
package com.symerix.version2.address.navigation

import android.app.Activity
import android.content.Intent

import com.symerix.R
import com.symerix.preferences.PreferencesHelper
import com.symerix.staticweb.StaticWebActivity
import com.symerix.staticweb.StaticWebURL
import com.symerix.version2.AnimationsActivities
import com.symerix.version2.address.EditorAddressActivity
import com.symerix.version2.address.MapEditorAddressActivity
import com.symerix.version2.address.model.Addresses
import com.symerix.version2.address.place.CustomPlaceActivity
import com.symerix.version2.advice.AdviceActivity
import com.symerix.version2.advice.viewsModel.AdviceVM

object AddressNavigation {

    /**
     * Default request codes; a caller that passes its own withResult must match on that value in
     * onActivityResult instead.
     */
    const val EDITOR_ADDRESS_RESULT = 1
    const val MAP_EDITOR_ADDRESS_RESULT = 2
    const val CUSTOM_PLACE_RESULT = 3
    /**
     * Intent extra keys; the started activities have to read values back under these exact
     * strings.
     */
    const val COUNTRY_ISO = "COUNTRY_ISO"
    const val TEXT_CUSTOM_PLACE = "TEXT_CUSTOM_PLACE"
    const val CUSTOM_PLACE_KEY = "CUSTOM_PLACE_KEY"
    const val NO_RESULT_PLACE_KEY = "NO_RESULT_PLACE_KEY"
    const val ADDRESS_KEY = "ADDRESS_KEY"
    const val INVOICE_KEY = "INVOICE_KEY"

    /**
     * Passes the typed text and the country code as extras, then starts the custom place screen
     * for a result under CUSTOM_PLACE_RESULT unless another code is given.
     */
    fun goCustomPlace(
        activity: Activity,
        text: String,
        isoCountry: String,
        withResult: Int = CUSTOM_PLACE_RESULT
    ) {

        val animationAct = AnimationsActivities.FADE
        val intent = Intent(activity, CustomPlaceActivity::class.java)
            .apply {
                putExtra(COUNTRY_ISO, isoCountry)
                putExtra(TEXT_CUSTOM_PLACE, text)
            }

        activity.startActivityForResult(intent, withResult)
        // overridePendingTransition is called right after the start call, which makes the fade
        // animation replace the default transition for this launch.
        when (animationAct) {
            AnimationsActivities.FADE ->
                activity.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
            else -> {
            }
        }
    }

    /**
     * With the default null address, the ADDRESS_KEY extra holds null. The isInvoice flag is sent
     * under INVOICE_KEY in every case.
     */
    fun goEditorAddress(
        address: Addresses.AddressBook? = null,
        isInvoice: Boolean = false,
        activity: Activity,
        withResult: Int = EDITOR_ADDRESS_RESULT
    ) {

        val animationAct = AnimationsActivities.FADE
        val intent = Intent(activity, EditorAddressActivity::class.java)
            .apply {
                putExtra(ADDRESS_KEY, address)
                putExtra(INVOICE_KEY, isInvoice)
            }

        activity.startActivityForResult(intent, withResult)
        when (animationAct) {
            AnimationsActivities.FADE ->
                activity.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
            else -> {
            }
        }
    }

    /**
     * Only the country code is passed; the map editor's answer comes back under
     * MAP_EDITOR_ADDRESS_RESULT unless another code is given.
     */
    fun goMapEditorAddress(
        activity: Activity,
        isoCountry: String,
        withResult: Int = MAP_EDITOR_ADDRESS_RESULT
    ) {

        val animationAct = AnimationsActivities.FADE
        val intent = Intent(activity, MapEditorAddressActivity::class.java)
            .apply {
                putExtra(COUNTRY_ISO, isoCountry)
            }

        activity.startActivityForResult(intent, withResult)
        when (animationAct) {
            AnimationsActivities.FADE ->
                activity.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
            else -> {
            }
        }
    }

    /**
     * Opens the advice screen for the GDPR type, titled with the terms string. It uses
     * startActivity, so no result returns to the caller.
     */
    fun goMinTerms(activity: Activity) {
        val animationAct = AnimationsActivities.FADE
        val intent = Intent(activity, AdviceActivity::class.java)
            .apply {
                putExtra("com.symerix.version2.advice.AdviceActivity.id", AdviceVM.Type.GDPR.value)
                putExtra("title", activity.getString(R.string.sign_up_terms_title))
            }
        activity.startActivity(intent)
        when (animationAct) {
            AnimationsActivities.FADE ->
                activity.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
            else -> {
            }
        }
    }

    /**
     * The URL comes from the privacy type and the language that PreferencesHelper reads at call
     * time, so a changed user language applies on the next call.
     */
    fun goTerms(activity: Activity) {
        val animationAct = AnimationsActivities.FADE
        val intent = Intent(activity, StaticWebActivity::class.java)
            .apply {
                putExtra(
                    "url",
                    StaticWebURL.getURL(StaticWebURL.TYPE_PRIVACY, PreferencesHelper(activity).userLang)
                )
                putExtra("title", activity.getString(R.string.sign_up_terms_title))
            }
        activity.startActivity(intent)
        when (animationAct) {
            AnimationsActivities.FADE ->
                activity.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
            else -> {
            }
        }
    }

}
