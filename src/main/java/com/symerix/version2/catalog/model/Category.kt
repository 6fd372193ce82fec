package com.symerix.version2.catalog.model

/**
 * <ul  style="list-style:none">
 * <li><i>objeto</i> <br><strong>Category</strong></li>
 * <li>Lee los datos obtenidos del JSON de respuesta</li>
 * @param id Identficador de la categoria
 * @param label Titulo de la categoria
 * @param children subcategorias de esta categoria. vacio si no tiene hijos
 */
data class Category(
        val id: String,
        val label : String,
        var children: List<Category>) {

    /**
     * Set once at construction; reassigning children later does not update it.
     */
    var hasChildren = !children.isEmpty()

    constructor(section: MapperMenuCatalog.Section): this(
            section.section_id ?: "",
            section.section_name ?: "",
            ArrayList(section.categories?.map { it ->  Category(it.key, it.value)} ?: listOf()))

    /**
     * Recurses through nested children, using each map key as the label; a null id becomes empty.
     */
    constructor(label: String, category: MapperMenuCatalog.Section.Category): this(
            category.category_id ?: "",
            label,
            ArrayList(category.children?.map {  it -> Category(it.key, it.value) } ?: listOf()))

    constructor (id: String, label: String ) : this (id,label,arrayListOf())
}
