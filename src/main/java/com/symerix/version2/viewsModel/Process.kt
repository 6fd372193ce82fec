/*
 * Names the kind of operation a ResultViewModel state belongs to.
 */
package com.symerix.version2.viewsModel

enum class Process{
    GET,
    UPDATE,
    DELETE
}
