/*
 * Shows category menu rows in a RecyclerView and passes a tapped row to the listener. The rows
 * come from the items list. notifyDataChange edits that list in place to match a new list and
 * sends per-row notifications instead of a full refresh. Each bound row's text, arrow icon, size,
 * weight and color follow the item's see-all, see-brand, children and expanded flags.
 */
package com.symerix.version2.catalog.menu.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.symerix.R
import com.symerix.version2.catalog.viewmodel.CategoryItemVM

/**
 * items is kept by reference and changed in place by notifyDataChange, so the list passed in here
 * changes along with the adapter.
 */
class CatalogAdapter(private var items: MutableList<CategoryItemVM>, private val listener: (CategoryItemVM) -> Unit) :
    RecyclerView.Adapter<CatalogAdapter.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.menu_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    /**
     * Turns items into newList in two passes, matching rows by equals through contains. Example:
     * items [A,B,C] and newList [A,C,D]. The first pass keeps A at 0, removes B at 1 and keeps C
     * at 1, leaving [A,C]. The second pass refreshes A at 0 and C at 1 and inserts D at 2. The
     * result matches newList only when the rows that stay are in the same relative order in both
     * lists.
     */
    fun notifyDataChange(newList: List<CategoryItemVM>){
        // The loop walks a copy because items shrinks while it runs.
        val oldData = mutableListOf<CategoryItemVM>().also {
            it.addAll(items)
        }

        var startPosition = 0
        oldData.forEach {
            if (!newList.contains(it)){
                items.remove(it)
                notifyItemRemoved(startPosition)
                notifyItemRangeChanged(startPosition, items.size)
            }else{
                notifyItemChanged(startPosition)
                // A removed row's place goes to the next one, so only a kept row moves the position on.
                startPosition++
            }
        }

        // Here the position is the row's index in newList, so each missing row is inserted at the
        // place it holds there.
        startPosition = 0
        newList.forEach {
            if (!items.contains(it)){
                items.add(startPosition, it)
                notifyItemInserted(startPosition)
                notifyItemRangeChanged(startPosition, items.size)
            }else{
                notifyItemChanged(startPosition)
            }
            startPosition++
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.menuTitle)

        fun bind(item: CategoryItemVM) {
            titleView.text = when{
                item.isSeeAll -> itemView.context.getString(
                    R.string.see_all, item.name
                )
                item.isSeeBrand -> itemView.context.getString(
                    R.string.see_manufacturers
                )
                else -> item.name
            }

            // Every branch sets the icon, size and typeface, because a recycled holder would
            // otherwise keep the previous row's look.
            if (!item.hasChildren) {
                // Item sin subelementos: sin icono
                titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
                )
                titleView.textSize = 14f
                titleView.typeface = Typeface.DEFAULT
            } else {
                if (item.isShowChildren) {
                    // Sección principal con subelementos desplegados
                    titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(
                            itemView.context,
                            R.drawable.baseline_keyboard_arrow_down_black_24
                        ),
                        null
                    )
                    titleView.textSize = 18f // Tamaño destacado
                    titleView.typeface = Typeface.DEFAULT_BOLD // Negrita
                } else {
                    // Sección principal sin subelementos desplegados
                    titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(
                            itemView.context,
                            R.drawable.baseline_keyboard_arrow_right_black_24
                        ),
                        null
                    )
                    titleView.textSize = 14f
                    titleView.typeface = Typeface.DEFAULT
                }
            }

            titleView.setTextColor(
                if (item.isSeeAll || item.isSeeBrand)
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.Pink4 // Color rosado para "Ver todos" y fabricantes
                    ) else Color.BLACK // Color por defecto
            )

            // The listener is set again on every bind so that a recycled row reports the item it
            // now shows.
            itemView.setOnClickListener {
                listener(item)
            }
        }
    }
}
