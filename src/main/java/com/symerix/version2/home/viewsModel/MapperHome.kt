/*
 * Builds the list of home-screen section view models from a JsonArray of CMS blocks. It picks a
 * view model class from each block's "type" string and keeps the input order. Blocks with no
 * "type" field, or with a type it does not know, are skipped.
 */
package com.symerix.version2.home.viewsModel

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.symerix.version2.saveDefault

class MapperHome(data: JsonArray) {

    var collection: ArrayList<MapperItemHome<out Any>> = ArrayList()

    init {
        data.forEach { element ->
            val item = saveDefault(JsonObject()) { element.asJsonObject }
            if(item.has("type"))
            {
                val type = saveDefault("") { item.get("type").asString }
                // An unknown type gives null, and the ?.let below adds only non-null view models.
                when(type)
                {
                    "slider" -> SliderImagesVM(item)
                    "banners" -> BannerImagesVM(item)
                    "product" -> SliderProductsVM(item)
                    "carousel" -> CarouselImagesVM(item)
                    "grid" -> GridProductsVM(item)
                    else -> null
                }?.let { collection.add(it) }
            }
        }
    }
}
