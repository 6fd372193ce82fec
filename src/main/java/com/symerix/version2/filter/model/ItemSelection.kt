/*
 * One filter value whose id and cnt come from the JSON "id" and "cnt" fields, with 0 passed to
 * saveDefault as the fallback.
 */
package com.symerix.version2.filter.model

import com.google.gson.JsonObject
import com.symerix.version2.saveDefault

data class ItemSelection(
    val id: Int,
    val cnt: Int,
    val name: String,
    val isStars: Boolean,
) {
    constructor(name: String, isStars: Boolean, json: JsonObject) : this(
        saveDefault(0) { json["id"].asInt },
        saveDefault(0) { json["cnt"].asInt },
        name,
        isStars
    )
}
