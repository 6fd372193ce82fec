/*
 * Shows ItemFilterParent rows with a title and a subtitle built by getChildrenText. A tapped
 * parent is handed to the listener, and the adapter changes no item state itself.
 */
package com.symerix.version2.filter.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.symerix.R
import com.symerix.version2.filter.model.ItemFilterParent

class ItemsFilterViewAdapter(
    var itemsFilter: List<ItemFilterParent>,
    private val listener: (ItemFilterParent) -> Unit
) : RecyclerView.Adapter<ItemsFilterViewAdapter.ViewHolder>() {

    override fun getItemCount() = this.itemsFilter.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        this.itemsFilter[position].let { item ->
            holder.bind(item, this.listener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.recycler_item_filter,
            parent, false
        )
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView = itemView.findViewById<TextView>(R.id.recycler_item_filter_title)
        private val subTitleView = itemView.findViewById<TextView>(R.id.recycler_item_filter_subtitle)

        fun bind(itemFilter: ItemFilterParent, listener: (ItemFilterParent) -> Unit) {
            this.titleView.text = itemFilter.text
            this.subTitleView.text = itemFilter.getChildrenText()
            // The click listener is replaced on each bind, so a recycled holder always reports the
            // item it currently shows.
            this.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    listener(itemFilter)
                }
            })
        }
    }
}
