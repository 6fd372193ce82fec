/*
 * Fetches an advice text through Retrofit and publishes it to observers through infoMLD. getData
 * maps an integer type to a service call, and callService enqueues that call. The callback then
 * writes the response's "txt" entry into infoMLD, or an empty string when the request fails or
 * returns a non-success status. service is lateinit, so it must be assigned before getData runs.
 */
package com.symerix.version2.advice.viewsModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.internal.LinkedTreeMap
import com.symerix.version2.saveDefault
import com.symerix.version2.service.AdviceService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdviceVM() : ViewModel() {

    lateinit var service: AdviceService

    val infoMLD: MutableLiveData<String> = MutableLiveData()

    enum class Type(val value: Int) {GDPR(1)}

    fun getData(typeAdvice: Int) {
        when (typeAdvice) {
            // Any other typeAdvice matches no branch, so no request is made and infoMLD keeps its
            // value.
            Type.GDPR.value -> callService(service.getGPRD())
        }
    }

    private fun callService(call : Call<LinkedTreeMap<Any, Any>>) {
        call.enqueue(object: Callback<LinkedTreeMap<Any, Any>>{
            override fun onFailure(call: Call<LinkedTreeMap<Any, Any>>?, t: Throwable?) {
                Log.d("FALLO", t.toString())
                infoMLD.value = ""
            }

            override fun onResponse(
                call: Call<LinkedTreeMap<Any, Any>>?,
                response: Response<LinkedTreeMap<Any, Any>>?
            ) {
                if(response?.isSuccessful == true) {
                    // A successful response with a null body leaves infoMLD unchanged.
                    response.body()?.also { data ->
                        infoMLD.value = saveDefault("") { data["txt"] as String }
                    }
                }
                else
                    infoMLD.value = ""

            }
        })
    }

}
