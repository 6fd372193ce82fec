/*
 * Shows the gifts of one category in a two-column grid. The category title comes from the fragment
 * arguments, and the product list is looked up by that title in a view model shared with the host
 * activity. Tapping a gift with attributes opens attribute selection. Any other gift makes the
 * host show loading and buys the gift through the view model. The host activity is expected to
 * implement GiftsInterface, which onAttach stores and the close button uses.
 */
package com.symerix.version2.cart.checkout.gifts

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.symerix.R
import com.symerix.catalog.products.product.attributes.AttributeSelectionActivity
import com.symerix.version2.cart.checkout.gifts.adapters.GiftProductAdapter
import com.symerix.version2.cart.checkout.gifts.viewmodel.GiftVM
import com.symerix.version2.views.SpacesItemDecoration

import kotlinx.android.synthetic.main.fragment_gifts_list.view.*

import org.jetbrains.anko.dimen
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.koin.android.viewmodel.ext.android.sharedViewModel

class GiftsFragmentList : Fragment() {

    private lateinit var giftsInterface: GiftsInterface
    /**
     * Scoped to the activity through Koin, so this fragment reads the same gift data the host
     * loaded.
     */
    private val viewModel: GiftVM by sharedViewModel()

    companion object {
        const val CATEGORY = "category"

        // The category string is matched against entry titles in onViewCreated, so it must equal a
        // title exactly.
        fun newInstance(category: String) = GiftsFragmentList().apply {
            arguments = Bundle().apply {
                putString(CATEGORY, category)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The reference is set only when the host implements the interface.
        if (context is GiftsInterface) {
            this.giftsInterface = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gifts_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.apply {
            getString(CATEGORY)?.let { category ->
                requireView().fragment_gifts_list_title.text = category
                // The current value is read once, not observed. If no entry has this title or its
                // data is null, the recycler view gets no adapter.
                viewModel.infoMLD.value?.find { it.title == category }?.data?.let { productList ->

                    val separatorRecyclerView = requireActivity().dimen(R.dimen.home_product_separator_recyclerview)
                    val bottomRecyclerView = requireActivity().dimen(R.dimen.home_product_bottom_recyclerview)
                    val topRecyclerView = requireActivity().dimen(R.dimen.home_product_top_recyclerview)
                    // Item width is half the full screen width minus two separators. For example,
                    // 1080 px wide with a 16 px separator gives 540 − 32 = 508 px.
                    val productWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 2 - 2 * separatorRecyclerView
                    val manager = GridLayoutManager(context, 2)
                    requireView().fragment_gifts_list_recycler_view.layoutManager = manager
                    requireView().fragment_gifts_list_recycler_view.adapter = GiftProductAdapter(productList, productWidth) { gift, usePoints ->
                        if (gift.hasAttributes) {
                            // The click may come after the fragment is detached, when
                            // requireContext would throw.
                            if (isAdded) {
                                val intent = Intent()
                                        .setClass(requireContext(), AttributeSelectionActivity::class.java)
                                intent.putExtra("product", gift.product)
                                intent.putExtra("is_from_gifts", true)
                                intent.putExtra("use_points", usePoints)
                                intent.putExtra("points", gift.points)
                                // The activity starts it with request code 1, so the result
                                // reaches the activity rather than this fragment.
                                activity?.startActivityForResult(intent, 1)
                                activity?.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
                            }
                        } else {
                            giftsInterface.load()
                            viewModel.buyGift(gift.id, usePoints)
                        }
                    }
                    // The spacing values are top, separator, bottom and separator, in that order.
                    requireView().fragment_gifts_list_recycler_view.addItemDecoration(SpacesItemDecoration(topRecyclerView, separatorRecyclerView, bottomRecyclerView, separatorRecyclerView))
                }
            }

        }


        requireView().fragment_gifts_list_button.onClick {
            giftsInterface.exitSeeAll()
        }
    }

}
