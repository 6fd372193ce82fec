/*
 * Loads the favourites list through FavoritesService and publishes it in infoMLD as
 * ProductCVItemVM items. reloadData queues service.get() asynchronously, and the callback turns
 * the body's "response" map into typed items. service must be assigned before reloadData runs. A
 * failed call, an unsuccessful response or a missing "response" map sets infoMLD to null, and a
 * null body leaves it unchanged.
 */
package com.symerix.version2.favorites.viewsModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.internal.LinkedTreeMap
import com.symerix.version2.home.model.ProductCV
import com.symerix.version2.home.model.ProductCVFavorites
import com.symerix.version2.home.viewsModel.ProductCVItemVM
import com.symerix.version2.saveDefault
import com.symerix.version2.service.FavoritesService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FavoritesVM: ViewModel() {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var service: FavoritesService

    private fun callService(call: Call<LinkedTreeMap<Any, Any>>) {
        call.enqueue(object : Callback<LinkedTreeMap<Any, Any>?> {
            override fun onFailure(call: Call<LinkedTreeMap<Any, Any>?>?, t: Throwable?) {
                infoMLD.value = null
            }

            override fun onResponse(call: Call<LinkedTreeMap<Any, Any>?>?, response: Response<LinkedTreeMap<Any, Any>?>?) {
                if (response != null && response.isSuccessful) {
                    response.body()?.let {
                        val responseJson: LinkedTreeMap<*, *>? = saveDefault(null) { it["response"] as LinkedTreeMap<*, *> }
                        when (responseJson) {
                            null -> infoMLD.value = null
                            else -> {
                                val favourites= responseJson["favourites"]
                                // Gson first turns the untyped map value into a JSON tree, so that
                                // it can be parsed again into typed objects.
                                val jsonArray =saveDefault(JsonArray()) { Gson().toJsonTree(favourites).asJsonArray}
                                val favoritesArray = Gson().fromJson(jsonArray.toString(), Array<ProductCVFavorites>::class.java)
                                // filterNotNull drops JSON null entries, and an empty array gives
                                // an empty list rather than null.
                                infoMLD.value = favoritesArray.toList().asSequence().filterNotNull().map { ProductCVItemVM(productCV = ProductCV(it)) }.toList()
                            }
                        }
                    }
                } else {
                    infoMLD.value = null
                }
            }
        })
    }

    /**
     * Observers see null for errors and a list, possibly empty, for data.
     */
    val infoMLD = MutableLiveData<List<ProductCVItemVM>?>()
    fun reloadData() {
        callService(service.get())
    }
}
