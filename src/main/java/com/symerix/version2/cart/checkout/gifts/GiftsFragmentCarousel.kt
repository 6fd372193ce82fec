/*
 * Shows the gift groups from the shared GiftVM as a vertical list. Each time infoMLD emits a
 * non-null value it sets a fresh layout manager and ListGiftProductAdapter. The adapter's first
 * callback handles picking a gift and its second opens the full list through the host. Gifts with
 * attributes open AttributeSelectionActivity for a result on the host activity; other gifts are
 * bought directly through the view model after the host shows progress.
 */
package com.symerix.version2.cart.checkout.gifts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symerix.R
import com.symerix.catalog.products.product.attributes.AttributeSelectionActivity
import com.symerix.version2.cart.checkout.gifts.adapters.ListGiftProductAdapter
import com.symerix.version2.cart.checkout.gifts.viewmodel.GiftVM
import org.koin.android.viewmodel.ext.android.sharedViewModel

class GiftsFragmentCarousel : Fragment() {

    /**
     * Same GiftVM instance as the host activity, so buyGift outcomes reach the activity's
     * observers.
     */
    private val viewModel: GiftVM by sharedViewModel()
    /**
     * Set only when the host implements GiftsInterface, as GiftsActivity does.
     */
    private lateinit var giftsInterface: GiftsInterface

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is GiftsInterface){
            giftsInterface = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gifts_carousel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view lifecycle, so the observer is removed while the full list replaces this
        // fragment's view.
        viewModel.infoMLD.observe(viewLifecycleOwner, Observer {
            it?.let { lists ->
                requireView().findViewById<RecyclerView>(R.id.fragment_gifts_carousel_recycler_view).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                requireView().findViewById<RecyclerView>(R.id.fragment_gifts_carousel_recycler_view).adapter = ListGiftProductAdapter(lists,
                        { _giftProductVM, _use ->
                            if(_giftProductVM.hasAttributes){
                                // Guards requireContext, which throws once the fragment is
                                // detached.
                                if (isAdded) {
                                    val goDetail = Intent().setClass(requireContext(), AttributeSelectionActivity::class.java)
                                    goDetail.putExtra("product", _giftProductVM.product)
                                    goDetail.putExtra("is_from_gifts", true)
                                    goDetail.putExtra("use_points", _use)
                                    goDetail.putExtra("points", _giftProductVM.points)
                                    // Started from the activity rather than the fragment, so the
                                    // result reaches GiftsActivity.onActivityResult under request
                                    // code RESULT.
                                    activity?.startActivityForResult(goDetail, GiftsActivity.RESULT)
                                    activity?.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
                                }
                            }else {
                                // Progress is shown first; the activity's result or error observer
                                // hides it after buyGift.
                                giftsInterface.load()
                                viewModel.buyGift(_giftProductVM.id, _use)
                            }
                        },
                        { _listGiftProductVM ->
                            giftsInterface.goSeeAll(_listGiftProductVM)
                        }
                )
            }
        })
    }
}
