/*
 * Shows a product detail screen with a collapsing app bar. onCreateView inflates the layout, makes
 * its toolbar the host activity's action bar, loads the product image with Picasso and darkens it
 * once it has loaded, then listens to app bar offsets. As the bar collapses the image fades out.
 * At full collapse the toolbar gets a title and a floating button appears, and isHiddenToolBar
 * makes the reverse switch run once per expansion rather than on every offset change. The host
 * activity must be an AppCompatActivity, or the casts fail.
 */
package com.symerix.version2.catalog.product

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.symerix.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class ProductFragment : Fragment() {

    companion object {
        fun newFragment(): ProductFragment = ProductFragment()
    }

    /**
     * Set from outside this class; hideOption and showOption do nothing while it is null, because
     * findItem is reached through a safe call.
     */
    var menu: Menu? = null

    /**
     * True while the collapsed title is blank and the button is hidden; it starts true to match
     * the blank title set in onCreateView.
     */
    private var isHiddenToolBar = true


    private fun hideOption(id: Int) {
        val item = menu?.findItem(id)
        item?.setVisible(false)
    }

    private fun showOption(id: Int) {
        val item = menu?.findItem(id)
        item?.setVisible(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_product, container, false)

        (activity as AppCompatActivity).setSupportActionBar(view.findViewById<View>(R.id.app_bar) as Toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeButtonEnabled(true)
        setHasOptionsMenu(true)
        val toolbarLayout = view.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolBar)
        // The expanded bar shows no title; the product title is set only once the bar is fully
        // collapsed.
        toolbarLayout.title = " "

        Picasso.get()
            .load("https://store-cdn.example/catalog/big/38040-amazin-foods-cafeina-100vcaps-v3.jpg")
            .into(view.findViewById<ImageView>(R.id.imageProduct),
                object : Callback {
                    // Runs after Picasso has placed the image, so drawable is the loaded image;
                    // DARKEN keeps the darker of each pixel and the Grey7 color.
                    override fun onSuccess() {
                        val imageView = view.findViewById<ImageView>(R.id.imageProduct)
                        val drawable = imageView.drawable
                        drawable.setColorFilter(ContextCompat.getColor(view.context, R.color.Grey7), PorterDuff.Mode.DARKEN);
                    }

                    override fun onError(e: Exception?) {
                    }
                })


        view.findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(object :
            AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset : Int) {
                // verticalOffset is 0 when expanded and grows negative down to minus the total
                // scroll range. For example, offset -150 with range 300 gives 0.5, so the image
                // alpha becomes 0.5.
                val offsetAlpha = Math.abs(verticalOffset).toFloat() / appBarLayout.getTotalScrollRange();

                view.findViewById<ImageView>(R.id.imageProduct).alpha = 1-offsetAlpha
                // This is true only at full collapse, when the offset's magnitude equals the
                // scroll range.
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    view.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolBar)?.title = "Colágeno con m..."
                    view.findViewById<FloatingActionButton>(R.id.floatingButton4).show()
                    isHiddenToolBar = false
                } else {
                    // The flag keeps the title reset and hide() from repeating on every offset
                    // change while expanded; they run once after leaving full collapse.
                    if(!isHiddenToolBar){
                        view.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolBar)?.title = " "
                        view.findViewById<FloatingActionButton>(R.id.floatingButton4).hide()
                        isHiddenToolBar = true
                    }
                }
            }
        })



        return view
    }



}
