/*
 * Shows manufacturers as rows of a RecyclerView. Each row is inflated from the manufacturer_item
 * layout, and its holder looks up the title and image views once. bind then fills in the name,
 * loads the image with Picasso, and sends row clicks to the listener passed in. The item list is
 * fixed at construction, and no method here replaces it.
 */
package com.symerix.version2.catalog.manufacturer.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.symerix.R
import com.symerix.version2.catalog.viewmodel.ManufacturerItemVM
import com.squareup.picasso.Picasso

class ManufacturerAdapter(private val items: List<ManufacturerItemVM>,
                          private val listener: (ManufacturerItemVM) -> Unit) :
        RecyclerView.Adapter<ManufacturerAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(this.items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.manufacturer_item, parent , false)
        return ViewHolder(view)
    }

    /**
     * The holder is an inner class so that bind can call the adapter's listener.
     */
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val titleView = itemView.findViewById<TextView>(R.id.manufacturerTitle)
        private val imageView = itemView.findViewById<ImageView>(R.id.manufacturerImage)

        fun bind(item: ManufacturerItemVM) {
            this.titleView.text = item.name
            Picasso.get().load(item.image).into(this.imageView)
            // The click listener is set again on every bind, so a recycled row reports the item it
            // shows now, not the item it was first bound to.
            this.itemView.setOnClickListener { listener(item) }
        }
    }
}
