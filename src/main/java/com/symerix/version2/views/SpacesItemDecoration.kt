package com.symerix.version2.views

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives every item the same margins, in pixels, in the order top, left, bottom, right.
 */
class SpacesItemDecoration(private val top: Int, private val left: Int, private val bottom: Int, private val right: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left, top, right, bottom)
    }
}
