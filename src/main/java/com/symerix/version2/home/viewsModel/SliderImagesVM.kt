/*
 * Builds an image slider section from a JSON object. It reads the title, the image collection and
 * the switches, each with an empty default. Gson decodes each JSON array into model objects, which
 * are then wrapped in item view models. The type stays SLIDER.
 */
package com.symerix.version2.home.viewsModel

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.symerix.version2.home.model.ImageCV
import com.symerix.version2.home.model.SwitchCV
import com.symerix.version2.saveDefault
import org.json.JSONException

class SliderImagesVM(jsonObject: JsonObject): MapperItemHome<ImageCVItemVM> {
    override var title: String = ""
    override var type: MapperItemHome.Type = MapperItemHome.Type.SLIDER
    override var collection: List<ImageCVItemVM> = mutableListOf()
    var switches: List<SwitchCVItemVM> = mutableListOf()
    init {
        try {
            title = saveDefault(""){jsonObject["title"].asString}
            val jsonCollection = saveDefault(JsonArray()){jsonObject["collection"].asJsonArray}
            // An empty array skips decoding, so the initial empty list is kept.
            if(jsonCollection.count() > 0){
                // Null entries in the array are dropped before wrapping.
                val collection = Gson().fromJson(jsonCollection.toString(), Array<ImageCV>::class.java).toList().filterNotNull()
                this.collection = collection.map{ ImageCVItemVM(it) }
            }
            val jsonSwitches = saveDefault(JsonArray()){jsonObject["switches"].asJsonArray}
            if(jsonSwitches.count() > 0){
                val switches = Gson().fromJson(jsonSwitches.toString(), Array<SwitchCV>::class.java).toList().filterNotNull()
                this.switches = switches.map { SwitchCVItemVM(it) }
            }
        }
        catch (e: JSONException){
        }
    }
    /**
     * True only when there are two or more images.
     */
    val pagination: Boolean get() = this.collection.size > 1
}
