/*
 * RecyclerView adapter that shows a fixed list of ImageCVItemVM as image cells and passes taps to
 * the given listener. onCreateViewHolder inflates image_cv_item, and each bind loads the item's
 * image with Picasso.
 */
package com.symerix.version2.home.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.symerix.R
import com.symerix.version2.home.viewsModel.ImageCVItemVM
import com.squareup.picasso.Picasso

class ImageCVAdapter(private val images: List<ImageCVItemVM>,
                     private val listener: (ImageCVItemVM) -> Unit): RecyclerView.Adapter<ImageCVAdapter.ViewHolder>() {

    override fun getItemCount(): Int = images.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(images[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.image_cv_item, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val photoIV = itemView.findViewById(R.id.image_cv_photo) as ImageView

        /**
         * Runs again each time a recycled holder is rebound, so the click listener is replaced and
         * always reports the item now shown, not an earlier one.
         */
        fun bind(image: ImageCVItemVM, listener: (ImageCVItemVM) -> Unit) {
            Picasso.get().load(image.image).into(photoIV)
            itemView.setOnClickListener { listener(image) }
        }
    }
}
