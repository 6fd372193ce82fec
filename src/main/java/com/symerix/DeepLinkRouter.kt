package com.symerix

import android.content.Context
import android.content.Intent
import com.android.volley.Request
import com.android.volley.Response
import com.symerix.config.ApiConfig
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.MainBottomNavigation
import com.symerix.version2.productList.ProductListActivity
import com.symerix.version2.productList.ProductListViewPager
import com.symerix.version2.routePush
import com.symerix.version2.viewsModel.RouteVM
import com.symerix.volley.JsonObjectRequest
import com.symerix.volley.VolleySingleton
import org.json.JSONObject

/**
 * Resolves an app link to the screen it names. A link with a "token" is a referrer invitation.
 * Any other link goes to the routing service (API_DEEPLINK), whose route opens the screen the home
 * page opens for the same route; a null intent means no particular screen.
 */
class DeepLinkRouter(private val context: Context, private val listener: OnDeepLinkRouteListener) {

    interface OnDeepLinkRouteListener {
        fun onDeepLinkRouteSuccess(intent: Intent?)
        fun onDeepLinkRouteError()
        fun onNewPreferral()
        fun onNewReferrer(referrerToken: String)
    }

    companion object {
        fun isDeepLink(intent: Intent): Boolean = intent.action == Intent.ACTION_VIEW && intent.data != null
    }

    /**
     * The link being resolved; empty when parseDeepLink is given a route directly.
     */
    private var link = ""

    fun route(intent: Intent) {
        val uri = intent.data ?: return listener.onDeepLinkRouteError()
        val token = uri.getQueryParameter("token")
        if (token != null)
            listener.onNewReferrer(token)
        else
            getDeepLinkInfo(uri.toString())
    }

    fun getDeepLinkInfo(link: String) {
        this.link = link
        // Search links are resolved locally, as RouteVM does.
        if (link.contains("buscar?"))
            return listener.onDeepLinkRouteSuccess(toIntent(RouteVM.Route(link, RouteVM.Type.SEARCH)))
        val request = JsonObjectRequest(context, Request.Method.POST, ApiConfig.API_URL_NEW + ApiConfig.API_DEEPLINK + "/routes.json",
                null, JSONObject().put("route", link),
                Response.Listener<JSONObject> { response ->
                    val route = response.optJSONObject("response")
                    if (route != null) parseDeepLink(route) else listener.onDeepLinkRouteError()
                },
                Response.ErrorListener { listener.onDeepLinkRouteError() })
        VolleySingleton.getInstance(context).requestQueue.add(request)
    }

    /**
     * Reads a route as the routing service returns it: id_resource, type (RouteVM.Type) and a
     * payload with the name of the category, manufacturer or campaign. A link the service does
     * not know (NO_VALUE) is an error.
     */
    fun parseDeepLink(json: JSONObject) {
        val type = RouteVM.Type.values().firstOrNull { it.value == json.optInt("type") } ?: RouteVM.Type.NO_VALUE
        if (type == RouteVM.Type.NO_VALUE)
            return listener.onDeepLinkRouteError()
        if (type == RouteVM.Type.REFERRALS)
            return listener.onNewPreferral()
        val payload = json.optJSONObject("payload") ?: JSONObject()
        val name = payload.optString(when (type) {
            RouteVM.Type.CATEGORY -> "category_name"
            RouteVM.Type.MANUFACTURER -> "manufacturer_name"
            else -> "promo_name"
        })
        listener.onDeepLinkRouteSuccess(toIntent(RouteVM.Route(link, type, json.optString("id_resource"), name, payload.optString("campaign_id"))))
    }

    private fun toIntent(route: RouteVM.Route): Intent? {
        val catalogType = route.type.transform
        return when {
            route.type == RouteVM.Type.PRODUCT -> Intent(context, ProductListViewPager::class.java)
                    .putExtra(ProductListViewPager.IDPRODUCT, route.id)
            catalogType != null -> Intent(context, ProductListActivity::class.java)
                    .putExtra(ProductListActivity.ID, route.id)
                    .putExtra(ProductListActivity.NAME, route.text)
                    .putExtra(ProductListActivity.SECOND_ID, route.secondId)
                    .putExtra(ProductListActivity.ROUTE, route.route)
                    .putExtra(ProductListActivity.TYPE, catalogType)
            route.type == RouteVM.Type.CMS_HOME && route.route.isNotEmpty() -> {
                // The home tab follows the stored route when it starts, which opens the CMS page.
                PreferencesHelper(context).routePush = route.route
                Intent(context, MainBottomNavigation::class.java)
            }
            else -> null
        }
    }
}
