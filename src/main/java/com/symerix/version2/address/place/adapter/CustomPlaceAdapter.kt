/*
 * Shows place-search rows in a RecyclerView, with three kinds of row: a matched place with two
 * address lines, a no-result row and a map row. getItemViewType turns each subclass of the sealed
 * item type into a Type value, onCreateViewHolder inflates the layout for that value, and
 * onBindViewHolder casts the item at that position back to the subclass its holder expects. update
 * replaces the whole list. A tap on any row passes its item to the listener given to the
 * constructor.
 */
package com.symerix.version2.address.place.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.symerix.R
import com.symerix.version2.address.place.viewmodel.Map
import com.symerix.version2.address.place.viewmodel.MultipleCustomPlaceItemVM
import com.symerix.version2.address.place.viewmodel.NoResult
import com.symerix.version2.address.place.viewmodel.Result

class CustomPlaceAdapter(
    private val listener: (MultipleCustomPlaceItemVM) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<MultipleCustomPlaceItemVM> = emptyList()

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        val vm = items[position]
        // No else branch is needed because the item type is sealed, so a new subclass will not
        // compile here until it gets its own Type.
        return when(vm) {
            is Result -> Type.CUSTOM_PLACE.value
            is NoResult -> Type.NO_RESULT.value
            is Map -> Type.MAP.value
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because RecyclerView builds each holder from the view type of the same
        // position, so a Result position always gets a CustomPlaceViewHolder.
        if(holder is CustomPlaceViewHolder) holder.bind(items[position] as Result)
        else if(holder is NoResultViewHolder) holder.bind(items[position] as NoResult)
        else if(holder is MapViewHolder) holder.bind(items[position] as Map)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            Type.CUSTOM_PLACE.value -> CustomPlaceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.custom_place_item, parent, false))
            Type.NO_RESULT.value -> NoResultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.no_result_place_item, parent, false))
            else -> MapViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.map_place_item, parent, false))
        }
    }

    fun update(items: List<MultipleCustomPlaceItemVM>) {
        this.items = items
        // Every row is rebound after each update, since no diff of the old and new lists is made.
        notifyDataSetChanged()
    }

    /**
     * The values must stay distinct because onCreateViewHolder picks the layout by value.
     */
    enum class Type(val value: Int) {
        CUSTOM_PLACE(0),
        NO_RESULT(1),
        MAP(2)
    }

    inner class CustomPlaceViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val mainAddress: TextView = itemView.findViewById(R.id.mainAddressTV)
        private val secondAddress: TextView = itemView.findViewById(R.id.secondAddressTV)

        fun bind(item: Result) {
            mainAddress.text = item.placeItemVM.primaryText
            secondAddress.text = item.placeItemVM.secondaryText
            // The listener is set again on each bind, so a recycled row reports the item it now
            // shows.
            itemView.setOnClickListener { listener(item) }
        }
    }

    inner class NoResultViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(item: NoResult) {
            itemView.setOnClickListener { listener(item) }
        }
    }

    inner class MapViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(item: Map) {
            itemView.setOnClickListener { listener(item) }
        }
    }
}
