/*
 * Turns a route path into a typed Route and publishes it through infoMLD. getData answers search
 * paths at once; any other path goes to service.get. The Retrofit callback in callService then
 * reads id_resource, type and payload from the body's "response" object and builds the Route that
 * matches the numeric type. A failed call, an unsuccessful response or a missing "response" object
 * publishes null.
 */
package com.symerix.version2.viewsModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.internal.LinkedTreeMap
import com.symerix.version2.filter.viewmodel.AggregationVM
import com.symerix.version2.saveDefault
import com.symerix.version2.service.RouteService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RouteVM : ViewModel() {

    /**
     * Must be assigned before getData is called with a non-search path, because it is read there
     * as a lateinit property.
     */
    lateinit var service: RouteService

    val infoMLD = MutableLiveData<Route?>()

    /**
     * What id and text hold depends on type, and secondId is filled only for campaigns.
     */
    data class Route(val route: String,
                     val type: Type = Type.NO_VALUE,
                     val id: String = "",
                     val text: String = "",
                     val secondId: String = "")

    /**
     * Each value equals a numeric type code from the service, and any other code becomes a Route
     * with NO_VALUE.
     */
    enum class Type(val value: Int) {
        CATEGORY(1),
        MANUFACTURER(2),
        PRODUCT(3),
        CMS_HOME(11),
        CAMPAIGN(1008),
        SHOP(1009),
        REFERRALS(1010),
        SEARCH(999),
        NO_VALUE(0);

        // Only CATEGORY, MANUFACTURER, CAMPAIGN and SEARCH map to a catalog type, and every other
        // value gives null.
        val transform: AggregationVM.TypeCatalog?
            get() = when (this) {
                CATEGORY -> AggregationVM.TypeCatalog.CATEGORY
                MANUFACTURER -> AggregationVM.TypeCatalog.MANUFACTURER
                CAMPAIGN -> AggregationVM.TypeCatalog.CAMPAIGN
                SEARCH -> AggregationVM.TypeCatalog.SEARCH
                else -> null
            }
    }

    private var route = ""
    private fun callService(call: Call<LinkedTreeMap<Any, Any>>){
        val requestRoute = route
        call.enqueue(object : Callback<LinkedTreeMap<Any, Any>> {
            // Retrofit on Android runs these callbacks on the main thread, so they can assign
            // infoMLD.value directly.
            override fun onFailure(call: Call<LinkedTreeMap<Any, Any>>?, t: Throwable?) {
                Log.d("FALLO", "$t")
                infoMLD.value = null
            }

            override fun onResponse(call: Call<LinkedTreeMap<Any, Any>>?, response: Response<LinkedTreeMap<Any, Any>>?) {
                if (response != null && response.isSuccessful) {
                    val data = response.body()
                    if (data != null) {
                        // The body must hold a nested object under "response"; if root is null,
                        // observers receive null.
                        val root = saveDefault(null) { data["response"] as LinkedTreeMap<Any, Any> }
                        if (root == null){
                            infoMLD.value = null
                            return
                        }
                        // Gson reads untyped JSON numbers as Double, so an id of 42 arrives as
                        // 42.0 and becomes "42" after toInt and toString.
                        val idResource = saveDefault(0.0){root["id_resource"] as Double}.toInt()
                        val type = saveDefault(0.0){root["type"] as Double}
                        val payload = saveDefault(null) { root["payload"] as LinkedTreeMap<Any, Any> }
                        val route = requestRoute
                        this@RouteVM.infoMLD.value = when (type.toInt()) {
                            Type.CATEGORY.value -> Route(route, Type.CATEGORY, idResource.toString(), saveDefault("") { payload!!["category_name"] as String })
                            Type.MANUFACTURER.value -> Route(route, Type.MANUFACTURER, idResource.toString(), saveDefault("") { payload!!["manufacturer_name"] as String })
                            // Campaigns read id_resource as a String rather than a number and put
                            // campaign_id, also a Double, into secondId.
                            Type.CAMPAIGN.value -> Route(route, Type.CAMPAIGN, saveDefault(""){root["id_resource"] as String}, saveDefault("") { payload!!["promo_name"] as String }, saveDefault(0) { (payload!!["campaign_id"] as Double).toInt() }.toString() )
                            Type.PRODUCT.value -> Route(route, Type.PRODUCT, idResource.toString())
                            Type.CMS_HOME.value -> Route(route, Type.CMS_HOME, idResource.toString(), saveDefault("") {payload!!["title"] as String})
                            Type.SHOP.value -> Route(route, Type.SHOP, idResource.toString())
                            Type.REFERRALS.value -> Route(route, Type.REFERRALS)
                            else -> Route(route)
                        }
                    }
                } else
                    this@RouteVM.infoMLD.value = null


            }
        })
    }

    fun getData(route: String) {

        // Search paths are answered here with a SEARCH Route and send no request.
        if (route.contains("buscar?")){
            infoMLD.value = Route(route, Type.SEARCH)
            return
        }
        // Each request captures this field when sent, so every response is tagged with its own
        // path.
        this.route = route


        val list:Map<String,Any> = mapOf(
            "route" to route
            )
        callService(service.get(list))


    }
}
