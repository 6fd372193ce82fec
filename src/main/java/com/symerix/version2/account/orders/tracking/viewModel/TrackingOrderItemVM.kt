/*
 * Wraps one status group of shipments with its Type and turns each nullable Tracking into a
 * TrackingItemVM with non-null defaults.
 */
package com.symerix.version2.account.orders.tracking.viewModel

import com.symerix.version2.account.orders.tracking.model.TrackingOrder

class TrackingOrderItemVM ( trackingOrder: List<TrackingOrder.Tracking>,
                            val type : Type
) {

  val list : List<TrackingItemVM> = trackingOrder.map { TrackingItemVM(it) }
  /**
   * True when no shipment has any product, and also when the group has no shipments; for example,
   * two shipments with null products give true.
   */
  val isEmpty : Boolean = list.asSequence().filter { !it.isEmpty }.count() == 0
  /**
   * Counts the shipments whose tracking_url was present and not empty.
   */
  val numUrls : Int = list.asSequence().filter { it.hasUrl }.count()

  class TrackingItemVM(tracking : TrackingOrder.Tracking) {
    val url : String = tracking.url ?: ""
    val sent : String = tracking.sent ?: ""
    val delivered : String = tracking.delivered ?: ""
    val products : List<ProductItemVM> = tracking.products?.map { ProductItemVM(it) } ?: listOf()

    val isEmpty : Boolean = products.isEmpty()
    // A null tracking_url leaves url empty, so hasUrl is false.
    val hasUrl : Boolean get() = url != ""

    class ProductItemVM(product :TrackingOrder.Tracking.Product) {
      val name : String = product.name ?: ""
      val units : Int = product.units ?: 0
    }
  }

  enum class Type {
    DELIVERED,
    IN_TRANSIT,
    PENDING,
    ERROR
  }
}
