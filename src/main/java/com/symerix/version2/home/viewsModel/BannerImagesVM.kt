/*
 * Builds a banner section of the home screen from JSON. It reads the title and a collection of
 * image groups, where each inner JSON array becomes one list of ImageCVItemVM.
 */
package com.symerix.version2.home.viewsModel

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.symerix.version2.home.model.ImageCV
import com.symerix.version2.saveDefault

class BannerImagesVM(jsonObject: JsonObject): MapperItemHome<List<ImageCVItemVM>> {
    // MARK: - Properties
    override var title = ""
    override var collection: List<List<ImageCVItemVM>> = listOf()
    override var type = MapperItemHome.Type.BANNERS

    // MARK: - Init
    init {
        title = saveDefault("") { jsonObject.get("title").asString }
        val arrayB = saveDefault(JsonArray()) { jsonObject.get("collection").asJsonArray }
        // Each outer element makes one group, so the number of groups equals the length of the
        // outer array.
        this.collection = arrayB.map {
            val array = saveDefault(JsonArray()) { it.asJsonArray }
            // Null entries in the inner array are removed before each image is wrapped.
            val model = Gson().fromJson(array.toString(), Array<ImageCV>::class.java).filterNotNull()
            return@map model.map {
                ImageCVItemVM(it)
            }
        }
    }

    // MARK: - Methods
    // True when all banner groups together hold exactly five images
    fun isFiveBanner(): Boolean {
        // Groups of 2 and 3 images give 5, so the result is true; a single group of 5 is also
        // true.
        return this.collection.sumBy { it.size } == 5
    }
}
