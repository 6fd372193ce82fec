/*
 * Shows ItemFilter rows as a single-choice list, marking the chosen row through the text view's
 * selected state. On a tap it finds the first row whose item is selected. If that row is not the
 * tapped one, it calls setSelected on that item and redraws it. It then calls setSelected on the
 * tapped item, redraws it and reports it to the listener. The selection lives only in each item's
 * selected flag; the adapter keeps no separate index.
 */
package com.symerix.version2.filter.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.symerix.R
import com.symerix.version2.filter.model.ItemFilter

class ItemsFilterOrderViewAdapter(
    private val itemsFilter: List<ItemFilter>,
    private val listener: (ItemFilter) -> Unit
) : RecyclerView.Adapter<ItemsFilterOrderViewAdapter.ViewHolder>() {

    override fun getItemCount() = itemsFilter.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(itemsFilter[position], this.listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.recycler_item_order,
            parent, false
        )
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView = itemView.findViewById<TextView>(R.id.recycler_item_order_text)
        fun bind(itemFilter: ItemFilter, listener: (ItemFilter) -> Unit) {
            this.textView.text = itemFilter.name
            // Set on every bind so a recycled holder does not carry over the selected state of the
            // row it showed before.
            this.textView.isSelected = itemFilter.selected
            this.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Example: if row 2 is selected and row 5 is tapped, index is 2, so
                    // setSelected runs on row 2 and then on row 5, and both are rebound. Tapping
                    // row 2 itself skips the first step. When no row is selected, index is -1 and
                    // the first step is skipped too.
                    this@ItemsFilterOrderViewAdapter.itemsFilter
                        .indexOfFirst { it.selected }
                        .let { index ->
                            if (index >= 0 && index != this@ViewHolder.layoutPosition) {
                                this@ItemsFilterOrderViewAdapter.itemsFilter[index].setSelected()
                                this@ItemsFilterOrderViewAdapter.notifyItemChanged(index)
                            }
                        }
                    itemFilter.setSelected()
                    this@ItemsFilterOrderViewAdapter.notifyItemChanged(this@ViewHolder.layoutPosition)
                    listener(itemFilter)
                }
            })
        }
    }
}
