package com.symerix.version2.catalog.model

import com.google.gson.annotations.SerializedName

/**
 * <ul  style="list-style:none">
 * <li><i>objeto</i> <br><strong>Campaign</strong></li>
 * <li>Lee los datos obtenidos del JSON de respuesta</li>
 * @param id Identficador de la campaña 
 * @param label Titulo de la campaña
 */
data class Campaign(
        val id: String,
        @SerializedName("name") val label : String,
        val idNoFilter: String = "") {
}
