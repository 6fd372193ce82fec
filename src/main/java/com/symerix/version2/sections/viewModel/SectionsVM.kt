/*
 * Fetches sections through the repository's service and publishes them in infoMLD as SectionItemVM
 * lists. initData must run first: it creates the LiveData once and starts the first load, and
 * later calls return that same instance without refetching; reloadData requests again. Failures
 * post null, and a successful response with no body leaves the value unchanged.
 */
package com.symerix.version2.sections.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.internal.LinkedTreeMap
import com.symerix.version2.di.SectionServiceRepository
import com.symerix.version2.saveDefault
import com.symerix.version2.sections.model.Section

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SectionsVM(private val repository:SectionServiceRepository) : ViewModel() {

    var infoMLD: MutableLiveData<List<SectionItemVM>>? = null

    private fun callService(call: Call<LinkedTreeMap<Any,Any>>) {
       call.enqueue(object: Callback<LinkedTreeMap<Any,Any>>{
           override fun onResponse(
               call: Call<LinkedTreeMap<Any, Any>>?,
               response: Response<LinkedTreeMap<Any, Any>>?
           ) {
               if (response != null && response.isSuccessful) {
                   response.body()?.let {
                       val responseJson = it["response"]
                       // The body's "response" entry is turned back into a JSON tree so Gson can
                       // map it to Section objects; saveDefault is also given an empty JsonArray.
                       val jsonElement = saveDefault(JsonArray()) { Gson().toJsonTree(responseJson).asJsonArray }
                       val sections = Gson().fromJson(jsonElement.toString(), Array<Section>::class.java).asList()
                       infoMLD?.let {it.value = sections.map { section->SectionItemVM(section) }}
                   }
               } else
                   infoMLD?.let {it.value = null}

           }

           override fun onFailure(call: Call<LinkedTreeMap<Any, Any>>?, t: Throwable?) {
               infoMLD?.let {it.value = null}
           }

       })

    }

    fun initData() : MutableLiveData<List<SectionItemVM>> {
        infoMLD?:run {
            infoMLD = MutableLiveData()
            reloadData()
        }
        return infoMLD!!
    }

    fun reloadData() = callService(repository.service.get())
}
