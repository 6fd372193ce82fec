/*
 * Loads CMS content (the home page, a named section or a CMS page) through CMSService and
 * publishes each response, converted to a Gson JsonArray, on one shared MutableLiveData. The
 * initData overloads create that LiveData on the first call and start the matching request, while
 * the reload methods start a new request into the same LiveData. All three initData variants share
 * infoMLD, so whichever is called first decides the initial request, and later calls return the
 * existing LiveData without fetching. A failed or unsuccessful response publishes null.
 */
package com.symerix.version2.home.viewsModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.internal.LinkedTreeMap
import com.symerix.version2.saveDefault
import com.symerix.version2.service.CMSService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeVM: ViewModel() {

    /**
     * Must be assigned before any initData or reload call, since every request is built from it.
     */
    lateinit var service: CMSService

    /**
     * Stays null until an initData call, so a reload before that publishes nothing.
     */
    var infoMLD: MutableLiveData<JsonArray>? = null

    private fun callService(call: Call<List<LinkedTreeMap<Any, Any>>>)
    {
        call.enqueue(object: Callback<List<LinkedTreeMap<Any, Any>>>{
            override fun onFailure(call: Call<List<LinkedTreeMap<Any, Any>>>?, t: Throwable?) {
                // Observers must handle a null value, which marks a network failure here.
                infoMLD?.value = null
            }

            override fun onResponse(call: Call<List<LinkedTreeMap<Any, Any>>>?, response: Response<List<LinkedTreeMap<Any, Any>>>?) {
                if(response != null && response.isSuccessful)
                {
                    // A successful response with a null body publishes nothing, so the previous
                    // value stays.
                    response.body()?.let { responseBody ->
                        val jsonArray = saveDefault(JsonArray()) {
                            Gson().toJsonTree(responseBody).asJsonArray
                        }

                        infoMLD?.value = jsonArray
                    }
                }
                else
                {
                    infoMLD?.value = null
                }
            }

        })
    }

    fun initData(): MutableLiveData<JsonArray> {

        // Only the first init call triggers a load; later calls with another section or page just
        // return the existing LiveData.
        if(infoMLD == null)
        {
            infoMLD = MutableLiveData()
            reloadData()
        }

        return infoMLD!!
    }

    fun initData(section: String): MutableLiveData<JsonArray> {

        if(infoMLD == null)
        {
            infoMLD = MutableLiveData()
            reloadData(section)
        }

        return infoMLD!!
    }

    fun initDataCMS(cms: String): MutableLiveData<JsonArray> {

        if(infoMLD == null)
        {
            infoMLD = MutableLiveData()
            reloadDataCMS(cms)
        }

        return infoMLD!!
    }

    fun reloadData() {
        this.callService(service.getHome())
    }

    fun reloadDataCMS(cms: String) {
        this.callService(service.getCMSPage(cms))
    }

    fun reloadData(section: String) {
        this.callService(service.getSection(section))
    }

}
