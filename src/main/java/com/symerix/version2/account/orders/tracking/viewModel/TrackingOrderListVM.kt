/*
 * Collects status groups in the order they are added and splits their shipments into pending and
 * sent lists, dropping groups that have no products.
 */
package com.symerix.version2.account.orders.tracking.viewModel

class TrackingOrderListVM {

    val list : MutableList<TrackingOrderItemVM> = mutableListOf()

    fun add(trackingOrderItemVM: TrackingOrderItemVM) {
      list.add(trackingOrderItemVM)
    }

    /**
     * Groups are filtered before flattening, so a kept group also contributes those of its
     * shipments that have no products.
     */
    fun getPending() : List<TrackingOrderItemVM.TrackingItemVM> = list.asSequence()
          .filter { it.type == TrackingOrderItemVM.Type.PENDING }
          .filter { !it.isEmpty}
          .toList()
          .flatMap { it.list }

    /**
     * Sent covers delivered, in-transit and error groups; === matches here because each enum
     * constant is a single instance.
     */
    fun getSent() : List<TrackingOrderItemVM.TrackingItemVM> = list.asSequence()
      .filter { it.type === TrackingOrderItemVM.Type.DELIVERED
                || it.type === TrackingOrderItemVM.Type.IN_TRANSIT
                || it.type === TrackingOrderItemVM.Type.ERROR
      }
      .filter { !it.isEmpty }
      .toList()
      .flatMap { it.list }
}
