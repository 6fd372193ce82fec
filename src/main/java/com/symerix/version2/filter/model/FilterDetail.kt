/*
 * Models one filter with a label, a name and a list of ItemSelection choices, built either from
 * given values or by parsing a JSON object whose "values" entries each become one ItemSelection.
 */
package com.symerix.version2.filter.model

import com.google.gson.JsonObject
import com.symerix.version2.saveDefault

class FilterDetail() {
    var label: String = ""
    var name: String = ""
    var itemsSelection: MutableList<ItemSelection> = ArrayList()

    constructor(label: String, name: String, itemsSelection: List<ItemSelection>) : this() {
        this.label = label
        this.name = name
        // toMutableList gives a fresh list, so later adds leave the caller's list untouched.
        this.itemsSelection = itemsSelection.toMutableList()
    }

    constructor(jsonObject: JsonObject) : this() {
        try {
            this.label = saveDefault("") { jsonObject[Key.LABEL.value].asString }
            var name = saveDefault("") { jsonObject[Key.NAME.value].asString }
            // The "ingredients" filter is sent back under the "ingredients_inc" name
            if (name == Key.INGREDIENTS.value) name = Key.INGREDIENTS_INC.value
            this.name = name
            val values = saveDefault(JsonObject()) { jsonObject[Key.VALUES.value].asJsonObject }
            // Checked after the ingredients rename, so only a name of exactly "stars" marks every
            // item as a star rating.
            val isStars = this.name == Key.STARS.value
            // Each entry key becomes the item's name, e.g. {"4":{"id":7,"cnt":2}} adds
            // ItemSelection(7, 2, "4", isStars).
            values.entrySet().forEach { (key, value) ->
                val item = saveDefault(JsonObject()) { value.asJsonObject }
                this.itemsSelection.add(ItemSelection(key, isStars, item))
            }
        } catch (e: IllegalStateException) {
            // Keeps whatever was parsed before the failure
        }
    }

    enum class Key(val value: String) {
        NAME("name"),
        LABEL("label"),
        TYPE("type"),
        VALUES("values"),
        STARS("stars"),
        INGREDIENTS("ingredients"),
        INGREDIENTS_INC("ingredients_inc");
    }
}
