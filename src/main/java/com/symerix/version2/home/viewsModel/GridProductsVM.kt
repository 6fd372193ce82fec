/*
 * Passes the JSON to SliderProductsVM and only overrides the type with GRID.
 */
package com.symerix.version2.home.viewsModel

import com.google.gson.JsonObject

class GridProductsVM(jsonObject: JsonObject): SliderProductsVM(jsonObject) {
    override var type = MapperItemHome.Type.GRID
}
