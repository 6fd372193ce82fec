package com.symerix.version2.catalog.model

/**
 * <ul  style="list-style:none">
 * <li><i>objeto</i> <br><strong>MapperMenuCatalog</strong></li>
 * <li>Lee los datos obtenidos del JSON del menu principal del catalogo de respuesta</li>
 *
 */

data class MapperMenuCatalog(val response: List<Section> ) {
    /**
     * Map keys are the labels Category shows; children nest with the same shape.
     */
    data class Section(val section_id: String?, val section_name: String?, val categories : Map<String, Category>?){
        data class Category(val category_id: String?, val children : Map<String, Category>?)
    }
}
