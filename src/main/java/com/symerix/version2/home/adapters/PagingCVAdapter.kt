/*
 * ViewPager adapter that shows one image page per ImageCVItemVM and reports page taps to the
 * listener. Each page view is added to the container and also returned as the page key, so
 * isViewFromObject compares the two by equality and destroyItem removes the key cast back to a
 * View.
 */
package com.symerix.version2.home.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.symerix.R
import com.symerix.version2.home.viewsModel.ImageCVItemVM
import com.squareup.picasso.Picasso

class PagingCVAdapter(
    private val context: Context,
    private val images: List<ImageCVItemVM>,
    private val listener: (ImageCVItemVM) -> Unit
) : PagerAdapter() {

    private lateinit var inflater: LayoutInflater

    override fun isViewFromObject(view: View, item: Any): Boolean= view == item

    override fun getCount(): Int = images.size

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val myImageLayout = inflater.inflate(R.layout.image_paging_cv_item, view, false)
        with(myImageLayout.findViewById<View>(R.id.imagePaging) as ImageView) {
            // Guards against a position past the end of the list: the page is still inflated and
            // added, but it has no image and no click listener.
            if (images.size>position) {
                val image = images[position]
                Picasso.get().load(image.image).into(this)
                myImageLayout.setOnClickListener{ listener(image)}
            }
        }
        // Inserting at index 0 puts each new page first among the container's children; the pager
        // positions pages through the returned key.
        view.addView(myImageLayout, 0)
        return myImageLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
