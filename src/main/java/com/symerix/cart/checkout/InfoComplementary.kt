/*
 * Holds one complementary checkout field read from JSON, mapping html_type to type and error_msg
 * to error; missing keys become empty strings.
 */
package com.symerix.cart.checkout

import org.json.JSONObject

data class InfoComplementary(val id: String, val type: String,
                             val default: String, val label: String,
                             val style: String, val error: String) {

    constructor(json: JSONObject): this (
        json.optString("id",""),
        json.optString("html_type",""),
        json.optString("default",""),
        json.optString("label",""),
        json.optString("style",""),
        json.optString("error_msg",""))
}
