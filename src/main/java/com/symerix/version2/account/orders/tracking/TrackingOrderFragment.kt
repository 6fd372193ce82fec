/*
 * Draws an order's tracking list with the Anko trackingView builder and opens a chosen tracking
 * URL with an ACTION_VIEW intent. newInstance puts the list into a plain field instead of fragment
 * arguments. A fragment built only with the no-arg constructor therefore keeps the default empty
 * TrackingOrderListVM.
 */
package com.symerix.version2.account.orders.tracking

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symerix.version2.account.orders.tracking.viewModel.TrackingOrderItemVM
import com.symerix.version2.account.orders.tracking.viewModel.TrackingOrderListVM
import com.symerix.version2.account.orders.tracking.views.TrackingOrderInterface
import com.symerix.version2.account.orders.tracking.views.trackingView
import com.symerix.version2.fragments.BaseFragment
import org.jetbrains.anko.support.v4.UI

class TrackingOrderFragment : BaseFragment(), TrackingOrderInterface {
    /**
     * Read once in onCreateView; changes made after the view is built are not drawn.
     */
    var data = TrackingOrderListVM()

    companion object {
        fun newInstance(data : TrackingOrderListVM) : TrackingOrderFragment {
            val trackingOrderFragment = TrackingOrderFragment()
            trackingOrderFragment.data = data
            return trackingOrderFragment
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment is passed as the TrackingOrderInterface that the view calls back when an
        // item is chosen.
        return UI {
            trackingView(data, this@TrackingOrderFragment)
        }.view
    }

    override fun goToTrackingOrderView(trackingItemVM: TrackingOrderItemVM.TrackingItemVM) {
        val url = trackingItemVM.url
        // Opens the item's url in whatever app handles that URI, and the fragment stays open.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
