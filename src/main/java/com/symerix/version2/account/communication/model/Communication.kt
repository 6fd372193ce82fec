/*
 * Nullable mirror of a communication's JSON as Gson reads it; Key holds the field names used when
 * the save form is built.
 */
package com.symerix.version2.account.communication.model

data class Communication(
    val id: String?,
    val title: String?,
    val text: String?,
    val options: List<Option>?
) {
    data class Option(val id: String?, val text: String?, val isSelected: Boolean?)

    enum class Key(val value: String) {
        ID("id"),
        TITLE("title"),
        TEXT("text"),
        OPTIONS("options"),
        ISSELECTED("isSelected")
    }

}
