/*
 * Turns a parsed Communication into non-null values, with null strings becoming empty and a null
 * selection becoming false, and lets options be toggled. getFormData flattens an item into its id
 * plus a list of option id and isSelected pairs, with the selection as the string true or false.
 */
package com.symerix.version2.account.communication.viewsModel

import com.symerix.version2.account.communication.model.Communication

class CommunicationItemVM(
    val id: String,
    val title: String,
    val text: String,
    val options: List<Option>
) {

    constructor(communication: Communication) : this(
        communication.id ?: "",
        communication.title ?: "",
        communication.text ?: "",
        communication.options?.map { Option(it) } ?: arrayListOf()
    )

    class Option(val id: String, val text: String, var isSelected: Boolean) {
        constructor(option: Communication.Option) : this(
            option.id ?: "",
            option.text ?: "",
            option.isSelected ?: false
        )

        fun changeSelected() {
            isSelected = !isSelected
        }

        fun getFormData(): Map<String, String> {
            return mapOf(
                Communication.Key.ID.value to id,
                Communication.Key.ISSELECTED.value to isSelected.toString()
            )

        }
    }

    fun getFormData(): Map<String, Any> {
        return mapOf(
            Communication.Key.ID.value to id,
            Communication.Key.OPTIONS.value to options.map { it.getFormData() })

    }

}
