/*
 * Builds a collapsible filter section: a header row with a bold title and an arrow button, above a
 * RecyclerView of ItemFilter entries laid out by a FlexboxLayoutManager. The list starts collapsed
 * as a 66dp-tall column strip. Each arrow tap flips it between that strip and a full-width block
 * of wrapped rows, and rotates the arrow to match. The click handler and the list share the
 * captured recyclerFilters and isExpanded variables.
 */
package com.symerix.version2.filter.views

import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.symerix.R
import com.symerix.version2.filter.adapters.ItemsFilterOrderViewAdapter
import com.symerix.version2.filter.model.ItemFilter
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.rightPadding

/**
 * The listener is noinline because it is handed on to flexRecyclerView, a non-inline function that
 * stores it in the adapter.
 */
inline fun ViewManager.flexListView(items: List<ItemFilter>, title: String, noinline listener: (ItemFilter) -> Unit,maxV: Int = 5): LinearLayout {
    return verticalLayout {
        // This stays null while the header is built and is set at the end of the block, so the
        // click handler only sees the list after construction finishes.
        var recyclerFilters: RecyclerView? = null
        // It starts false to match the collapsed 66dp column params applied at the end of the
        // block.
        var isExpanded = false

        backgroundColor = Color.WHITE
        relativeLayout {
            leftPadding = dip(16)
            rightPadding = dip(4)
            textView(title) {
                gravity = Gravity.CENTER
                textColor = Color.BLACK
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                textSize = sp(6).toFloat()
            }.lparams(width = wrapContent, height = matchParent)
            imageButton(R.drawable.ic_keyboard_arrow_down_black_24dp) {
                backgroundColor = Color.WHITE
                val outValue = TypedValue()
                context.theme.resolveAttribute(
                    android.R.attr.selectableItemBackgroundBorderless,
                    outValue,
                    true
                )
                // This replaces the white background set just above with the theme's borderless
                // selectable background.
                setBackgroundResource(outValue.resourceId)
                // With the default maxV of 5, three items hide the arrow and five keep it shown.
                // INVISIBLE keeps the button's 100dp slot in the header.
                if (maxV > items.size) visibility = View.INVISIBLE
                // Toggles the list between wrapped rows and a single collapsed column
                onClick {
                    isExpanded = !isExpanded
                    if (isExpanded) {
                        // Expanded: full width with height wrapping the content, and ROW direction
                        // so items wrap onto several lines.
                        recyclerFilters?.layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        (recyclerFilters?.layoutManager as FlexboxLayoutManager)
                            .flexDirection = FlexDirection.ROW
                        this@imageButton.animate().rotation(180f).setDuration(200).start()
                    } else {
                        // Collapsed: back to a wrapped width and a fixed 66dp height in a single
                        // column.
                        recyclerFilters?.layoutParams =
                            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dip(66))
                        (recyclerFilters?.layoutManager as FlexboxLayoutManager)
                            .flexDirection = FlexDirection.COLUMN
                        this@imageButton.animate().rotation(0F).setDuration(200).start()
                    }
                }
            }.lparams {
                width = dip(100)
                height = matchParent
                alignParentRight()
            }
        }.lparams(width = matchParent) { height = dip(40) }
        recyclerFilters = flexRecyclerView(items, listener)
        recyclerFilters?.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            dip(66)
        )
    }
}

fun ViewManager.flexRecyclerView(items: List<ItemFilter>, listener: (ItemFilter) -> Unit): RecyclerView =
    recyclerView {
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.flexDirection = FlexDirection.COLUMN
        layoutManager.justifyContent = JustifyContent.FLEX_START
        // The qualifier is needed because the local val of the same name shadows the RecyclerView
        // property.
        this@recyclerView.layoutManager = layoutManager
        adapter = ItemsFilterOrderViewAdapter(items, listener)
    }
