/*
 * Loads communication settings from AccountService, exposes them as item view models and sends the
 * edited selections back. service is lateinit and must be assigned before reloadData or saveData
 * is called. saveData builds its form from data, which only a successful load fills. infoMLD
 * receives the list, or null on failure or a non-success response; saveMLD receives true only for
 * a successful save response.
 */
package com.symerix.version2.account.communication.viewsModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.internal.LinkedTreeMap
import com.symerix.version2.account.communication.model.Communication
import com.symerix.version2.saveDefault
import com.symerix.version2.service.AccountService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommunicationVM : ViewModel() {
    lateinit var service: AccountService
    var data: List<CommunicationItemVM> = arrayListOf()
    val infoMLD = MutableLiveData<List<CommunicationItemVM>?>()
    val saveMLD = MutableLiveData<Boolean>()


    private fun callService(call: Call<Array<LinkedTreeMap<Any, Any>>>) {
        call.enqueue(object : Callback<Array<LinkedTreeMap<Any, Any>>> {
            override fun onFailure(call: Call<Array<LinkedTreeMap<Any, Any>>>?, t: Throwable?) {
                infoMLD.value = null
            }

            override fun onResponse(
                call: Call<Array<LinkedTreeMap<Any, Any>>>?,
                response: Response<Array<LinkedTreeMap<Any, Any>>>?
            ) {
                // A successful response with a null body posts nothing, so observers get no value.
                if (response?.isSuccessful == true) {
                    response.body()?.let {
                        // The untyped map array is turned back into a JSON tree and reparsed so
                        // Gson can bind it to Communication by field name.
                        val responseJSON = saveDefault(JsonArray()) {
                            Gson().toJsonTree(it).asJsonArray
                        }

                        val jsonMapped =
                            Gson().fromJson(responseJSON.toString(), Array<Communication>::class.java)

                        // Null entries are dropped; this list is also what saveData later turns
                        // into the form.
                        data = jsonMapped.toList().filterNotNull().map { CommunicationItemVM(it) }
                        infoMLD.value = data
                    }
                } else {
                    infoMLD.value = null
                }
            }

        })

    }

    private fun saveService(call: Call<Any>) {
        call.enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                saveMLD.value = false
            }

            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                saveMLD.value = response?.isSuccessful == true
            }
        })

    }

    fun reloadData() {
        service.getCommunicationInfo().let { callService(it) }
    }

    fun saveData() {
        val form = data.map { it.getFormData() }
        return service.saveCommunicationInfo(form).let {
            saveService(it)
        }

    }

}
