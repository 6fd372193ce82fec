/*
 * RecyclerView adapter for product cards plus one footer row that holds a loading spinner.
 * Positions below products.size bind a product card at the given width. The last position binds
 * ProgressBarViewHolder, which is full width when showProgressBar is true and collapsed otherwise.
 * products and showProgressBar are public vars, and setting them does not by itself rebind any
 * row.
 */
package com.symerix.version2.home.adapters

import android.graphics.Paint
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.symerix.R
import com.symerix.version2.home.viewsModel.ProductCVItemVM
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import org.jetbrains.anko.wrapContent

class ProductCVAdapter(var products: List<ProductCVItemVM>,
                       private val width: Int,
                       private val listener: (ProductCVItemVM) -> Unit):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read only when the footer row is bound, so a change appears once that row is rebound.
     */
    var showProgressBar = false

    override fun getItemCount(): Int {
        // One more than the product count, for the footer; an empty list still yields one row, the
        // footer.
        return products.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Example: with 3 products, positions 0–2 are ITEM and position 3, the footer, is
        // PROGRESSBAR.
        if (products.size> position) {
            return Type.ITEM.value
        }
        return Type.PROGRESSBAR.value
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on holder class, which follows the view type that onCreateViewHolder chose
        // for that position.
        if (holder is ProductCVAdapter.ViewHolder) {
            holder.bind(products[position], listener, width)
        }
        else if (holder is ProductCVAdapter.ProgressBarViewHolder) {
            holder.bind(showProgressBar)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

            = if (viewType == Type.ITEM.value) {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.product_cv_item, parent, false)
        ProductCVAdapter.ViewHolder(view)
    } else {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.progressbar_cv_item, parent, false)
        ProductCVAdapter.ProgressBarViewHolder(view)
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val photoIV = itemView.findViewById(R.id.product_cv_photo) as ImageView
        private val favoriteB = itemView.findViewById(R.id.product_cv_favorite) as ImageButton
        private val offerTV = itemView.findViewById(R.id.product_cv_offer) as TextView
        private val titleTV = itemView.findViewById(R.id.product_cv_title) as TextView
        private val priceTV = itemView.findViewById(R.id.product_cv_price) as TextView
        private val starsTV = itemView.findViewById(R.id.product_cv_stars) as TextView
        private val numReviewsTV = itemView.findViewById(R.id.product_cv_numReviews) as TextView
        private val brand = itemView.findViewById(R.id.product_cv_brand) as TextView
        private val productPresentation = itemView.findViewById(R.id.product_cv_presentation) as TextView
        private val priceWOdiscountTV = itemView.findViewById(R.id.product_cv_price_wo_discount) as TextView

        fun bind(product: ProductCVItemVM, listener: (ProductCVItemVM) -> Unit, width: Int) {
            // The darken filter goes on only after a successful load, when drawable holds the
            // loaded image; a load error is ignored.
            Picasso.get().load(product.image).into(photoIV, object : Callback {
                override fun onSuccess() {
                    photoIV.drawable.setColorFilter(ContextCompat.getColor(itemView.context, R.color.Grey8), PorterDuff.Mode.DARKEN)
                }
                override fun onError(e: Exception?) {
                    // do nothing
                }
            })
            // INVISIBLE hides the favorite button but keeps its space in the layout.
            favoriteB.visibility = View.INVISIBLE
            titleTV.text = product.title
            starsTV.text = product.getSpannableStars(ContextCompat.getColor(itemView.context,R.color.Pink13))
            numReviewsTV.text = product.numReviews
            priceTV.text = product.pvp
            if (product.hasDiscount) {
                priceWOdiscountTV.text = product.pvpDiscount
                // OR-ing keeps the view's other paint flags while adding the strike-through for
                // the old price.
                priceWOdiscountTV.paintFlags = priceWOdiscountTV.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                priceWOdiscountTV.visibility = View.VISIBLE
            }
            else {
                priceWOdiscountTV.visibility = View.GONE
            }
            // Offer takes precedence over discount: when both are set, the struck-through price
            // made visible above is hidden again, so only the offer label shows.
            if (product.hasOffer) {
                offerTV.text = product.offer
                offerTV.visibility = View.VISIBLE
                priceWOdiscountTV.visibility = View.GONE
            }
            else {
                offerTV.visibility = View.GONE
            }
            brand.text = product.brand
            productPresentation.text = product.presentation
            itemView.setOnClickListener { listener(product) }
            // Width comes from the adapter constructor and height wraps content; these new
            // LinearLayout params replace the inflated view's own.
            itemView.layoutParams = LinearLayout.LayoutParams(width, wrapContent)
        }
    }

    class ProgressBarViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val progressBar = itemView.findViewById(R.id.progressbar_cv_item) as ProgressBar

        fun bind(showProgressBar: Boolean) {
            // Set on every bind, so the spinner animates without a progress value.
            progressBar.isIndeterminate = true
            // When the spinner is hidden, the footer collapses to 0×0 instead of being removed, so
            // getItemCount stays at products.size + 1 in both states.
            if (showProgressBar) {
                itemView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                itemView.layoutParams = LinearLayout.LayoutParams(0, 0)
            }
        }
    }

    /**
     * Int values returned by getItemViewType and compared in onCreateViewHolder.
     */
    enum class Type(val value: Int) {
        ITEM(0),
        PROGRESSBAR(1)
    }
}
