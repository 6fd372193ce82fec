/*
 * Optional error block holding a flag, a description and a code, each of them nullable.
 */
package com.symerix.version2.service

class Result(
    val error: Boolean?,
    val description: String?,
    val code: String?
)
