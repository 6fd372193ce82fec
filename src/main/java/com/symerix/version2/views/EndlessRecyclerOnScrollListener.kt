package com.symerix.version2.views

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Smart scroll listener for RecyclerView
 */

abstract class EndlessRecyclerOnScrollListener (private val mLinearLayoutManager: LinearLayoutManager): RecyclerView.OnScrollListener() {
    companion object {
        var TAG = EndlessRecyclerOnScrollListener::class.java.simpleName
    }

    private var previousTotal = 0 // The total number of items in the dataset after the last load
    private var loading = true // True if we are still waiting for the last set of data to load.
    private var firstVisibleItem = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0

    private val visibleThreshold = 10
    private var currentPage = 1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Only downward scrolls can trigger a load.
        if (dy <= 0) return

        visibleItemCount = recyclerView.childCount
        totalItemCount = mLinearLayoutManager.itemCount
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition()

        // While a load is pending, waits until the item count grows past the count seen at the
        // last load, then allows the next request.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false
                previousTotal = totalItemCount
            }
        }
        // Example: 50 items, 10 visible, first visible at 30: 50 - 10 = 40 <= 30 + 10, so the next
        // page is requested.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            currentPage++
            onLoadMore(currentPage)
            loading = true
        }
    }

    /**
     * Restart values
     */
    fun reset() {
        // Call when the list is replaced; the next load asks for page 2 again.
        previousTotal = 0
        loading = true
        firstVisibleItem = 0
        visibleItemCount = 0
        totalItemCount = 0
        currentPage = 1
    }

    /**
     * Callback
     */
    abstract fun onLoadMore(currentPage: Int)
}
