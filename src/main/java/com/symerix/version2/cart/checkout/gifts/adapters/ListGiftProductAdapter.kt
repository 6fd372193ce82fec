/*
 * Shows titled sections of gift products, each with a horizontal inner list of cards built by
 * GiftProductAdapter. bind caps each inner list at maxProducts and shows the see-all control only
 * when items were cut off. Product taps go to action, and the see-all tap goes to seeAllAction
 * with the whole section.
 */
package com.symerix.version2.cart.checkout.gifts.adapters

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symerix.R
import com.symerix.version2.cart.checkout.gifts.viewmodel.GiftProductVM
import com.symerix.version2.cart.checkout.gifts.viewmodel.ListGiftProductVM
import com.symerix.version2.views.SpacesItemDecoration
import org.jetbrains.anko.dimen
import org.jetbrains.anko.sdk27.coroutines.onClick

class ListGiftProductAdapter(
    val data: List<ListGiftProductVM>,
    private val action: (GiftProductVM, Boolean) -> Unit,
    private val seeAllAction: (ListGiftProductVM) -> Unit
) : RecyclerView.Adapter<ListGiftProductAdapter.ViewHolder>() {
    /**
     * This is the cap on cards per section. With 15 items, the first 10 are shown and see-all
     * appears; with exactly 10, all are shown and it stays hidden.
     */
    private val maxProducts = 10

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.list_gift_cv_item, parent, false)
        return ViewHolder(v)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.list_gift_cv_item_title)
        private val seeAllButton: TextView = itemView.findViewById<Button>(R.id.list_gift_cv_item_button)
        private val recyclerView: RecyclerView = itemView.findViewById(R.id.list_gift_cv_item_recylcer_view)

        fun bind(listGiftProductVM: ListGiftProductVM) {
            title.text = listGiftProductVM.title
            if (listGiftProductVM.data.size > maxProducts) {
                seeAllButton.visibility = View.VISIBLE
            } else {
                seeAllButton.visibility = View.GONE
            }
            // The listener is reset on every bind, so a recycled holder reports its current
            // section and not a previous one.
            seeAllButton.onClick {
                seeAllAction(listGiftProductVM)
            }

            // Setting the recyclerview
            val horizontalLayoutManager =
                LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
            // When this nested list is about to come on screen, the layout manager prefetches 4
            // inner cards.
            horizontalLayoutManager.initialPrefetchItemCount = 4
            // Each card takes 43% of the full display width from the system resources. On a
            // 1080-pixel screen that is (1080 * 0.43 = 464.4).toInt() = 464 pixels.
            val screenCustomWidth =
                (Resources.getSystem().displayMetrics.widthPixels * 0.43).toInt()
            recyclerView.layoutManager = horizontalLayoutManager
            // A new inner adapter is built on each bind. subList(0, n) with n = min(10, size)
            // never goes out of range, and it gives an empty list for an empty section.
            recyclerView.adapter =
                GiftProductAdapter(
                    listGiftProductVM.data.subList(0, if (maxProducts < listGiftProductVM.data.size) maxProducts else listGiftProductVM.data.size),
                    screenCustomWidth,
                    action
                )
            with(recyclerView) {
                // Top and bottom spacing use the separator dimension while left and right stay 0.
                // They are passed in top, left, bottom, right order.
                val spaceTop =
                    context.dimen(R.dimen.home_product_separator_recyclerview)
                val spaceLeft = 0
                val spaceRight = 0
                val spaceBottom =
                    context.dimen(R.dimen.home_product_separator_recyclerview)

                // Recycled holders keep their decoration, so add it only once
                if (itemDecorationCount == 0) {
                    addItemDecoration(
                        SpacesItemDecoration(
                            spaceTop,
                            spaceLeft,
                            spaceBottom,
                            spaceRight
                        )
                    )
                }

            }
        }
    }
}
