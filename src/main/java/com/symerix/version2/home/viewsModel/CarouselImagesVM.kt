/*
 * Builds a carousel section from JSON: its title, how many slides show at once and a flat list of
 * ImageCVItemVM. isOneSlide and isThreeSlide let layouts branch on that count.
 */
package com.symerix.version2.home.viewsModel

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.symerix.version2.home.model.ImageCV
import com.symerix.version2.saveDefault
import org.json.JSONException

open class 	CarouselImagesVM(jsonObject: JsonObject): MapperItemHome<ImageCVItemVM> {
    // MARK: - Properties
    final override var title = ""
    override var type = MapperItemHome.Type.CAROUSEL
    final override var collection: List<ImageCVItemVM> = listOf()
    /**
     * Stays 2 unless the JSON gives slides_shown.
     */
    var slidesShown = 2

    // MARK: - Init
    init {
        try {
            title = saveDefault("") { jsonObject.get("title").asString }
            slidesShown = saveDefault(2) { jsonObject.get("slides_shown").asInt }
            val arrayB = saveDefault(JsonArray()) { jsonObject.get("collection").asJsonArray }
            // An empty array skips the Gson parse, so collection keeps its empty default.
            if (arrayB.count() > 0) {
                val model = Gson().fromJson(arrayB.toString(), Array<ImageCV>::class.java).filterNotNull()
                collection =  model.map {
                    return@map ImageCVItemVM(it)
                }
            }
        }
        catch (e: JSONException){

        }
    }

    // MARK: Methods
    val isOneSlide: Boolean get() = slidesShown == 1
    /**
     * Any other count, such as the default 2, leaves both flags false.
     */
    val isThreeSlide: Boolean get() = slidesShown == 3
}
