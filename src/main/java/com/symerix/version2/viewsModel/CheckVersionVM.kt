/*
 * Asks the service for version status and posts the outcome on infoMLD as a Type plus message.
 * getData passes the caller's options to service.checkVersion and enqueues the call. The callback
 * then reads upgrade_available, upgrade_mandatory, api_available and msg from the nested
 * "response" map and picks a Type from them.
 */
package com.symerix.version2.viewsModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.internal.LinkedTreeMap
import com.symerix.version2.saveDefault
import com.symerix.version2.service.AppService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckVersionVM : ViewModel() {

    enum class Type {
        MANDATORY,
        OPTIONAL,
        NOTAVAILABLE,
        NOTHING
    }

    /**
     * Must be assigned before getData, because reading an uninitialised lateinit property throws.
     */
    lateinit var service: AppService
    /**
     * Every NOTHING value posted here carries an empty message, and a successful response whose
     * body is null posts nothing at all.
     */
    val infoMLD = MutableLiveData<Pair<Type, String>>()

    private fun callService(call: Call<LinkedTreeMap<Any, Any>>) {
        call.enqueue(object : Callback<LinkedTreeMap<Any, Any>> {
            override fun onFailure(call: Call<LinkedTreeMap<Any, Any>>?, t: Throwable?) {
                // Setting value directly relies on Retrofit delivering Android callbacks on the
                // main thread.
                infoMLD.value = Pair(Type.NOTHING, "")
            }

            override fun onResponse(call: Call<LinkedTreeMap<Any, Any>>?, response: Response<LinkedTreeMap<Any, Any>>?) {
                if (response?.isSuccessful == true){
                    response.body()?.also { responseBody ->
                        saveDefault(null) {
                            (responseBody["response"] as LinkedTreeMap<*, *>)
                        }?.also { response ->
                            val hasUpgrade = saveDefault(true) {
                                (response["upgrade_available"] as Boolean)
                            }
                            val hasMandatory = saveDefault(true) {
                                (response["upgrade_mandatory"] as Boolean)
                            }
                            val hasAvailable = saveDefault(true){
                                (response["api_available"] as Boolean)
                            }
                            val msg = saveDefault(""){
                                (response["msg"] as String)
                            }

                            // The first match wins: an unavailable API takes precedence over any
                            // upgrade, and when both upgrade flags are true the result is MANDATORY.
                            infoMLD.value = when {
                                !hasAvailable -> Pair(Type.NOTAVAILABLE, msg)
                                hasUpgrade && hasMandatory -> Pair(Type.MANDATORY, msg)
                                hasUpgrade -> Pair(Type.OPTIONAL, msg)
                                // Example: api_available true, upgrade_available false and
                                // upgrade_mandatory true give MANDATORY with msg, so the mandatory
                                // flag alone is enough.
                                hasMandatory -> Pair(Type.MANDATORY, msg)
                                else -> Pair(Type.NOTHING, "")
                            }
                        } ?: run {
                            // Reached when the lookup of the "response" map yields null.
                            infoMLD.value = Pair(Type.NOTHING, "")
                        }
                    }
                } else {
                    // A response that is not successful is treated the same as a network failure.
                    infoMLD.value = Pair(Type.NOTHING, "")
                }
            }

        })
    }


    fun getData(options: Map<String, String>){
        callService(service.checkVersion(options))
    }

}
