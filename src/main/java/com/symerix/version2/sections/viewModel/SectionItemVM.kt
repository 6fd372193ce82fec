/*
 * Wraps a Section for display, swapping each null field for an empty string.
 */
package com.symerix.version2.sections.viewModel

import com.symerix.version2.sections.model.Section

class SectionItemVM(section: Section) {
    val name: String = section.name ?: ""
    val id: String = section.id ?: ""
    val image: String = section.image ?: ""
    val description: String = section.description ?: ""
}
