/*
 * Callback the tracking views use to hand a tapped tracking entry to the screen that opens its
 * tracking page.
 */
package com.symerix.version2.account.orders.tracking.views

import com.symerix.version2.account.orders.tracking.viewModel.TrackingOrderItemVM

interface TrackingOrderInterface {

    fun goToTrackingOrderView(trackingItemVM: TrackingOrderItemVM.TrackingItemVM)

}
