/*
 * Represents one selectable filter option with a selected flag, name, id and display text, built
 * from an ItemSelection. copy duplicates all four fields, and equality compares only the name.
 */
package com.symerix.version2.filter.viewmodel

import com.symerix.version2.starsFormatted
import com.symerix.version2.filter.model.ItemFilter
import com.symerix.version2.filter.model.ItemSelection

class ItemSelectionVM(): ItemFilter {
    override var selected: Boolean = false
    override var name: String = ""
    override var id: String = ""
    override var text: String = ""

    override fun copy(): ItemFilter {
        val instance = ItemSelectionVM()
        instance.selected = this.selected
        instance.name = this.name
        instance.id = this.id
        instance.text = this.text
        return instance
    }

    override fun equals(other: Any?): Boolean {
        // Equality checks only the name, against either another ItemSelectionVM or an
        // ItemSelection; selected, id and text are ignored.
        if (other is ItemSelectionVM) return this.name == other.name
        val compare = other as? ItemSelection
        compare?.let {
            return this.name == it.name
        }
        return false
    }

    constructor(itemSelection: ItemSelection): this(){
        this.name = itemSelection.name
        this.id = itemSelection.id.toString()
        // The count is appended in parentheses. For star entries the name must parse as an
        // integer: name "3" with cnt 12 gives the formatted value of 3 followed by " (12)", and
        // name "0" gives "No reviews (12)".
        this.text = if(!itemSelection.isStars) "${itemSelection.name} (${itemSelection.cnt})" else {
            val starsInt = itemSelection.name.toInt()
            "${if(starsInt > 0) starsInt.starsFormatted else "No reviews"} (${itemSelection.cnt})"
        }

    }
}
