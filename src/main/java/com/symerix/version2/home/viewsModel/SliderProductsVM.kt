/*
 * Builds a product section from a JSON object. Gson decodes its collection array into ProductCV
 * models, which are wrapped as ProductCVItemVM. The class is open and type can be overridden, but
 * title and collection are final.
 */
package com.symerix.version2.home.viewsModel

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.symerix.version2.home.model.ProductCV
import com.symerix.version2.saveDefault
import org.json.JSONException

open class SliderProductsVM(jsonObject: JsonObject): MapperItemHome<ProductCVItemVM> {
    override final var title: String = ""
    override var type: MapperItemHome.Type = MapperItemHome.Type.PRODUCT
    override final var collection: List<ProductCVItemVM> = mutableListOf()
    init {
        try {
            title = saveDefault(""){jsonObject["title"].asString}
            val jsonCollection = saveDefault(JsonArray()){jsonObject["collection"].asJsonArray}
            if(jsonCollection.count() > 0){
                // Null entries in the array are dropped before mapping.
                val collection = Gson().fromJson(jsonCollection.toString(), Array<ProductCV>::class.java).toList().filterNotNull()
                this.collection = collection.map{ ProductCVItemVM(it) }
            }
        }
        catch (e: JSONException){
        }
    }
}
