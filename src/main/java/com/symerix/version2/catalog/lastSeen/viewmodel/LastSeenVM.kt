/*
 * Fetches the recently seen products and publishes them through infoMLD as item view models. The
 * response arrives as an untyped map tree, so onResponse digs out response.products, converts it
 * to ProductCVLastSeen objects and wraps each in ProductCV and ProductCVItemVM.
 */
package com.symerix.version2.catalog.lastSeen.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.internal.LinkedTreeMap
import com.symerix.version2.di.LastSeenServiceRepository
import com.symerix.version2.home.model.ProductCV
import com.symerix.version2.home.model.ProductCVLastSeen
import com.symerix.version2.home.viewsModel.ProductCVItemVM
import com.symerix.version2.saveDefault
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LastSeenVM(private val repository: LastSeenServiceRepository) : ViewModel() {

    /**
     * Null marks any failure (network, status, or no "response.products"); a list, possibly
     * empty, marks success.
     */
    val infoMLD = MutableLiveData<List<ProductCVItemVM>?>()

    fun reloadData() {
        // Retrofit delivers these callbacks on the Android main thread, which setting value
        // directly requires.
        repository.service.lastSeen().enqueue(object : Callback<LinkedTreeMap<Any, Any>> {
            override fun onFailure(call: Call<LinkedTreeMap<Any, Any>>?, t: Throwable?) {
                infoMLD.value = null
            }

            override fun onResponse(call: Call<LinkedTreeMap<Any, Any>>?, response: Response<LinkedTreeMap<Any, Any>>?) {
                val body = response?.body()
                if (response == null || !response.isSuccessful || body == null) {
                    infoMLD.value = null
                    return
                }
                // A missing or non-map "response" fails the cast, and saveDefault turns that into
                // null.
                val products = saveDefault(null) { (body["response"] as LinkedTreeMap<*, *>)["products"] }
                if (products == null) {
                    infoMLD.value = null
                    return
                }
                // Round trip through Gson to bind the untyped tree to ProductCVLastSeen.
                val jsonArray = saveDefault(JsonArray()) { Gson().toJsonTree(products).asJsonArray }
                val lastSeen = Gson().fromJson(jsonArray.toString(), Array<ProductCVLastSeen>::class.java)
                // filterNotNull drops JSON null entries of the array.
                infoMLD.value = lastSeen.filterNotNull().map { ProductCVItemVM(ProductCV(it)) }
            }
        })
    }
}
