/*
 * Shared shape of section view models: a kind tag, a title and typed items.
 */
package com.symerix.version2.home.viewsModel

interface MapperItemHome<T> {
    enum class Type { CAROUSEL, PRODUCT, SLIDER, BANNERS, GRID, NOTYPE }

    var type: Type
    var title: String
    var collection: List<T>
}
