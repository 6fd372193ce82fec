/*
 * Binds each GiftProductVM to a gift card with an image, name, presentation, brand, a price button
 * and a points button, and forwards button taps to the constructor's action callback.
 * onCreateViewHolder inflates a card, and onBindViewHolder hands the item at that position to
 * ViewHolder.bind. bind fills the views and puts a hook on the item so the view model can ask for
 * its own card to be redrawn. When width is given, every card gets that fixed width; otherwise the
 * inflated layout params are kept.
 */
package com.symerix.version2.cart.checkout.gifts.adapters

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.symerix.R
import com.symerix.version2.cart.checkout.gifts.viewmodel.GiftProductVM
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import org.jetbrains.anko.wrapContent

/**
 * action receives the tapped item plus a flag that is true for the points button and false for the
 * price button.
 */
class GiftProductAdapter(
    private val data: List<GiftProductVM>,
    private val width: Int?,
    private val action: (GiftProductVM, Boolean) -> Unit
) : RecyclerView.Adapter<GiftProductAdapter.ViewHolder>() {

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.gift_cv_item, parent, false)
        return ViewHolder(v)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView: ImageView = itemView.findViewById(R.id.gift_cv_photo)
        private val title: TextView = itemView.findViewById(R.id.gift_cv_title)
        private val presentation: TextView = itemView.findViewById(R.id.gift_cv_presentation)
        private val manufacturer: TextView = itemView.findViewById(R.id.gift_cv_brand)
        private val priceButton: Button = itemView.findViewById(R.id.gift_cv_price_button)
        private val pointsButton: Button = itemView.findViewById(R.id.gift_cv_points_button)

        fun bind(giftProductVM: GiftProductVM) {
            // Each bind replaces the item's hook, so it points at the holder currently showing the
            // item. Calling it makes the adapter rebind that position and re-read every field.
            giftProductVM.action = {
                notifyItemChanged(layoutPosition)
            }

            Picasso.get()
                .load(giftProductVM.image)
                .into(imageView,
                    object : Callback {
                        override fun onSuccess() {
                            // The loaded image is tinted with Grey8 in DARKEN mode. onError is
                            // empty, so a failed load leaves the image view without this tint.
                            imageView.drawable.setColorFilter(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R.color.Grey8
                                ), PorterDuff.Mode.DARKEN
                            )
                        }

                        override fun onError(e: Exception?) {}
                    })

            // Only an exact empty string hides a text field with GONE, which frees its space. Any
            // other value is shown, including whitespace.
            title.visibility = if (giftProductVM.name == "") View.GONE else View.VISIBLE
            title.text = giftProductVM.name

            presentation.visibility =
                if (giftProductVM.presentation == "") View.GONE else View.VISIBLE
            presentation.text = giftProductVM.presentation

            manufacturer.visibility =
                if (giftProductVM.manufacturer == "") View.GONE else View.VISIBLE
            manufacturer.text = giftProductVM.manufacturer

            priceButton.text = giftProductVM.price
            // INVISIBLE rather than GONE keeps the button's space, so cards without a price or
            // without points keep the same layout as the others.
            priceButton.visibility = if (giftProductVM.hasPrice) View.VISIBLE else View.INVISIBLE
            priceButton.setOnClickListener {
                action(giftProductVM, false)
            }

            pointsButton.visibility = if (giftProductVM.hasPoints) View.VISIBLE else View.INVISIBLE
            pointsButton.text = giftProductVM.points
            // availablePoints decides whether the points button can be tapped: it is enabled with
            // black text and a black border, or disabled with grey text and a grey border. While
            // disabled, the button does not fire the listener set below.
            if (giftProductVM.availablePoints) {
                pointsButton.isEnabled = true
                pointsButton.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.Black6
                    )
                )
                pointsButton.background = ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.selectable_background_symerix_border_round_black
                )
            } else {
                pointsButton.isEnabled = false
                pointsButton.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.Grey4
                    )
                )
                pointsButton.background = ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.selectable_background_symerix_border_round_grey
                )
            }
            // The listener is set on every bind, so a recycled holder always reports the item it
            // currently shows.
            pointsButton.setOnClickListener {
                action(giftProductVM, true)
            }

            // Setting the width of the view
            width?.also { nonNullWidth ->
                itemView.layoutParams =
                    LinearLayout.LayoutParams(nonNullWidth, wrapContent)
            }
        }
    }
}
