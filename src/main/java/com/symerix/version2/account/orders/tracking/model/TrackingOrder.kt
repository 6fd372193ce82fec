/*
 * Gson model of an order's shipments grouped by delivery status, with snake_case JSON keys mapped
 * to the annotated fields.
 */
package com.symerix.version2.account.orders.tracking.model

import com.google.gson.annotations.SerializedName

data class TrackingOrder(val delivered : List<Tracking>,
                         @SerializedName("in_transit") val inTransit : List<Tracking>,
                         val pending: List<Tracking>,
                         @SerializedName("delivery_error") val error: List<Tracking>)
{
  /**
   * Every shipment field may be null; TrackingItemVM replaces the nulls with empty strings, an
   * empty list or zero units.
   */
  data class Tracking( @SerializedName("tracking_url") val url : String?,
                       @SerializedName("sent_at") val sent :String?,
                       @SerializedName("delivered_at") val delivered: String?,
                       val products : List<Product>?) {

    data class Product( val units:Int?,
                        val name: String?)
  }
}
