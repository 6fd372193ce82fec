/*
 * Anko view builders that draw the tracking screen. `trackingView` stacks the sent list and then
 * the pending list inside a scroll view. Each list calls `trackingOrderItemView` once per entry,
 * passing the entry's 1-based position and the list size. That builder adds a heading and a card
 * from `trackingItemView`, which holds the product rows and an optional tracking button. The
 * button forwards taps to the delegate. Only `getSent`, `getPending`, `products` and `hasUrl` are
 * read from the view models.
 */
package com.symerix.version2.account.orders.tracking.views

import android.graphics.Color
import android.view.Gravity
import android.view.ViewManager

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.symerix.R
import com.symerix.version2.account.orders.tracking.adapters.ProductTrackingCV
import com.symerix.version2.account.orders.tracking.viewModel.TrackingOrderItemVM
import com.symerix.version2.account.orders.tracking.viewModel.TrackingOrderListVM

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk27.coroutines.onClick

fun ViewManager.trackingView(data: TrackingOrderListVM, delegate: TrackingOrderInterface) = relativeLayout {
    scrollView {
        verticalLayout {
            // The `isPending` flag chooses the heading text: false here gives numbered "sent"
            // headings, true below gives the pending title.
            trackingOrderListView(data.getSent(), false, delegate)
            trackingOrderListView(data.getPending(), true, delegate)
        }
    }.lparams(width = matchParent, height = matchParent)
}

fun ViewManager.trackingOrderListView(data: List<TrackingOrderItemVM.TrackingItemVM>, isPending: Boolean, delegate: TrackingOrderInterface) = verticalLayout {
    for ((i, item) in data.withIndex()) {
        // The position pair feeds the sent heading; for example, the third of five entries gets
        // `Pair(3, 5)`. An empty list yields an empty layout.
        trackingOrderItemView(item, Pair(i + 1, data.size), isPending, delegate)
        .lparams(width = matchParent, height = wrapContent) {
            bottomMargin = dip(4)
            topMargin = dip(4)
        }
    }
}

fun ViewManager.trackingOrderItemView(data: TrackingOrderItemVM.TrackingItemVM, sendNum: Pair<Int, Int>, isPending: Boolean, delegate: TrackingOrderInterface) = verticalLayout {
    textView {
        // The pending title ignores `sendNum`, while the sent title takes position and total as
        // format arguments.
        text = if(isPending) context.getString(R.string.title_tracking_peding) else context.getString(R.string.title_tracking_sent, sendNum.first, sendNum.second)
        textColor = ContextCompat.getColor(context, R.color.Black6)
        gravity = Gravity.CENTER_VERTICAL
        textSize = 14f
    }.lparams(width = matchParent, height = dip(30)) {
        marginStart = dip(18)
    }
    trackingItemView(data, delegate).lparams(width = matchParent, height = wrapContent) {
        margin = dip(16)
    }
}


fun ViewManager.trackingItemView(data: TrackingOrderItemVM.TrackingItemVM, delegate: TrackingOrderInterface) = cardView {
    verticalLayout {
        // Each card gets its own RecyclerView and adapter over that entry's products, sized
        // `wrapContent` so it lays out inside the outer scroll view.
        recyclerView {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = ProductTrackingCV(data.products)
        }.lparams(width = matchParent, height = wrapContent) {
            bottomMargin = dip(4)
        }
        // The button exists only when `hasUrl` is true, and a tap passes this same entry to the
        // delegate.
        if (data.hasUrl) {
            button {
                text = context.getString(R.string.title_tracking)
                backgroundColor = ContextCompat.getColor(context, R.color.Pink4)
                textColor = Color.WHITE
                onClick {
                    delegate.goToTrackingOrderView(data)
                }
            }.lparams(width = matchParent, height = dip(40))
        }
    }.lparams(width = matchParent, height = wrapContent)
    // Padding and elevation are set on the card itself, after its children are built.
    padding = dip(16)
    elevation = dip(4).toFloat()
}
