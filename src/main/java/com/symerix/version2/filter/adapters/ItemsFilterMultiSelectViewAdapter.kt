/*
 * Shows a list of ItemFilter rows that can each be selected on their own. A selected row gets a
 * pink title and a visible image. An unselected row gets a black title and a hidden image. Tapping
 * a row calls setSelected on its item and asks RecyclerView to rebind that position, so the row is
 * redrawn from the item's new state. The tapped item is then passed to the listener.
 */
package com.symerix.version2.filter.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.symerix.R
import com.symerix.version2.filter.model.ItemFilter

class ItemsFilterMultiSelectViewAdapter(
    private val itemsFilter: List<ItemFilter>,
    private val listener: (ItemFilter) -> Unit
) : RecyclerView.Adapter<ItemsFilterMultiSelectViewAdapter.ViewHolder>() {

    /**
     * Resolved color ints stay 0 until the first onCreateViewHolder call, which always runs before
     * any holder it creates is bound.
     */
    var blackColor: Int = 0
    var pinkColor: Int = 0

    override fun getItemCount() = this.itemsFilter.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        this.itemsFilter[position].let { item ->
            holder.bind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.recycler_item_filter_multiselect,
            parent, false
        )
        // Re-resolved from the parent's context each time a holder is created, so later holders
        // overwrite these fields with values from the same resources.
        this.pinkColor = ContextCompat.getColor(parent.context, R.color.Pink4)
        this.blackColor = ContextCompat.getColor(parent.context, R.color.Black)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView = itemView.findViewById<TextView>(R.id.recycler_item_filter_multiselect_title)
        private val imageView = itemView.findViewById<ImageView>(R.id.recycler_item_filter_multiselect_next)

        fun bind(itemFilter: ItemFilter) {
            this.titleView.text = itemFilter.text
            // Title color and image visibility are both set from selected on every bind, so a
            // recycled holder never keeps the previous row's look.
            this.titleView.setTextColor(if (itemFilter.selected) pinkColor else blackColor)
            this.imageView.visibility = if (itemFilter.selected) View.VISIBLE else View.INVISIBLE
            this.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    itemFilter.setSelected()
                    // layoutPosition is read when the click happens, not when the row is bound, so
                    // the redraw targets where the row sits now.
                    this@ItemsFilterMultiSelectViewAdapter.notifyItemChanged(this@ViewHolder.layoutPosition)
                    this@ItemsFilterMultiSelectViewAdapter.listener(itemFilter)
                }
            })
        }
    }
}
