/*
 * Shows the products of one shipment as a list, one row per product, with each row built from the
 * product_tracking_item layout and filled with the product name and a formatted quantity.
 */
package com.symerix.version2.account.orders.tracking.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.symerix.R
import com.symerix.version2.account.orders.tracking.viewModel.TrackingOrderItemVM

/**
 * Assigning a new list to products does not redraw the rows until the adapter is told its data
 * changed.
 */
class ProductTrackingCV(var products: List<TrackingOrderItemVM.TrackingItemVM.ProductItemVM>)
  : RecyclerView.Adapter<ProductTrackingCV.ViewHolder>() {

    override fun getItemCount() = products.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(products[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
      LayoutInflater.from(parent.context).inflate(R.layout.product_tracking_item, parent, false)?.let { ViewHolder(it) }!!

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val nameTV : TextView = itemView.findViewById(R.id.product_tracking_item_name)
    private val quantityTV: TextView = itemView.findViewById(R.id.product_tracking_item_quantity)

    fun bind(product : TrackingOrderItemVM.TrackingItemVM.ProductItemVM) {
      nameTV.text = product.name
      // Units fill the order_product_quantity_tracking format string; a product whose units were
      // null shows 0.
      quantityTV.text = itemView.context.resources.getString(R.string.order_product_quantity_tracking, product.units)
    }

  }
}
