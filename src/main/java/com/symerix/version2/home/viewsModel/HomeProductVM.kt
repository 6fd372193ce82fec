/*
 * Searches products through ProductService and publishes one product id to observers. searchData
 * builds the Retrofit call, and callService enqueues it. The callback walks response, then
 * product_pages, then the first page's products, then the first product, and posts that product's
 * product_id to infoMLD. Every other outcome, including a network failure, posts null.
 */
package com.symerix.version2.home.viewsModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.internal.LinkedTreeMap
import com.symerix.version2.saveDefault
import com.symerix.version2.service.ProductService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeProductVM : ViewModel() {
    // MARK: - Properties
    lateinit var service: ProductService
    val infoMLD = MutableLiveData<String>()
    //Method Call
    // MARK: - Services
    private fun callService(call: Call<LinkedTreeMap<Any, Any>>) {
        call.enqueue(object : Callback<LinkedTreeMap<Any, Any>> {
            override fun onFailure(call: Call<LinkedTreeMap<Any, Any>>?, t: Throwable?) {
                // A network error posts null, the same value a search with no products gives.
                infoMLD.value = null
            }
            override fun onResponse(
                call: Call<LinkedTreeMap<Any, Any>>?,
                response: Response<LinkedTreeMap<Any, Any>>?
            ) {
                // Publishes the id of the first product of the first product page, or null
                if (response != null && response.isSuccessful) {
                    response.body()?.let {
                        // The body arrives as nested LinkedTreeMaps, so product_pages is turned
                        // back into a Gson tree to read it as a JsonArray.
                        val productDetailsObt = ((it["response"] as LinkedTreeMap<*, *>)["product_pages"])
                        val productDetailsArray: JsonArray = saveDefault(JsonArray()) {
                            Gson().toJsonTree(productDetailsObt).asJsonArray
                        }
                        if (productDetailsArray.size() > 0) {
                            val productsArray: JsonArray = saveDefault(JsonArray()) {
                                productDetailsArray.get(0).asJsonObject.get("products").asJsonArray
                            }
                            if (productsArray.size() > 0) {
                                val product: JsonObject = saveDefault(JsonObject()) {
                                    productsArray.get(0).asJsonObject
                                }

                                infoMLD.value = product.get("product_id").asString
                                // Returning here skips the null posted at the end.
                                return
                            }
                        }
                    }
                }
                // Reached on a failed status, a null body, or an empty page or product list.
                infoMLD.value = null
            }
        })
    }
    fun searchData(search: String) {
        val call = service.searchProduct(search)
        callService(call)
        }
}
