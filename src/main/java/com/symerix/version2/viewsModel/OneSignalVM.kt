/*
 * Gathers the user's language, geozone, OneSignal group and the device ANDROID_ID, then sends them
 * as OneSignal tags. factory reads these values once when it builds the instance. reloadData
 * therefore sends the captured values, not fresh preferences. factory also attaches a Retrofit
 * OneSignalService.
 */
package com.symerix.version2.viewsModel

import android.content.Context
import android.provider.Settings
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.groupOneSignal
import com.symerix.version2.service.OneSignalService
import com.symerix.version2.service.Service
import com.onesignal.OneSignal
import org.json.JSONObject

class OneSignalVM(
        private val lang: String,
        private val uuid: String,
        private val geozone: String,
        private val group: Int
) {
    var service: OneSignalService? = null

    companion object {
        fun factory(context: Context, preferencesHelper: PreferencesHelper): OneSignalVM {
            // ANDROID_ID is sent as the app_uuid tag.
            val uuid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val lang = preferencesHelper.getUserLang()
            val geozone = preferencesHelper.getGeozoneId()
            val group = preferencesHelper.groupOneSignal
            val factory = OneSignalVM(lang,uuid,geozone,group)
            val service = Service(preferencesHelper)
            factory.service = service.getRetrofit().create(OneSignalService::class.java)
            return factory
        }
    }

    fun reloadData() {
        val json = JSONObject()
        json.put("lang", lang)
        json.put("app_uuid", uuid)
        json.put("geozone_id", geozone)
        json.put("group", group)
        // The JSON keys become the tag names stored on OneSignal for this device.
        OneSignal.sendTags(json)
    }
}
