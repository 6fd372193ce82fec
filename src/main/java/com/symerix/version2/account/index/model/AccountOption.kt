/*
 * One account menu entry; number is shown only when positive.
 */
package com.symerix.version2.account.index.model

data class AccountOption (
    val id: IdAccountOption,
    val title: String,
    val resourceIcon: Int,
    var number: Int = 0
)
