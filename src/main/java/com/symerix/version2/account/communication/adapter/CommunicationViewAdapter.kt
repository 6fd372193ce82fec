/*
 * Shows communication items in a RecyclerView, each row holding a title, a text and one check box
 * per option. onCreateViewHolder inflates the row and bind fills it. Clicking a box flips
 * isSelected on the matching option object, so the list handed to the adapter keeps the user's
 * choices.
 */
package com.symerix.version2.account.communication.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.symerix.R
import com.symerix.version2.account.communication.viewsModel.CommunicationItemVM

import org.jetbrains.anko.sdk27.coroutines.onClick

class CommunicationViewAdapter(private val items: List<CommunicationItemVM>
) : RecyclerView.Adapter<CommunicationViewAdapter.ViewHolder>() {

    override fun getItemCount(): Int = items.count()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.communication_item,
                parent,
                false
            )
        )
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.communication_item_title)
        private val text: TextView = itemView.findViewById(R.id.communication_item_text)
        private val listCheck: LinearLayout =
            itemView.findViewById(R.id.communication_item_list_check)

        private fun createCheckBox(
            option: CommunicationItemVM.Option,
            context: Context
        ): CheckBox {
            val checkBox = CheckBox(context)
            // This flips the flag rather than copying isChecked, so the box and the option agree
            // only because the box starts from option.isSelected below.
            checkBox.onClick { option.changeSelected() }
            checkBox.text = option.text
            checkBox.isAllCaps = true
            checkBox.isChecked = option.isSelected
            return checkBox
        }

        fun bind(item: CommunicationItemVM) {
            title.text = item.title
            text.text = item.text
            // A recycled holder still carries the check boxes of its previous item
            listCheck.removeAllViews()
            // Boxes are added in option order; an item with no options shows only its title and
            // text.
            item.options.forEach {
                val context = listCheck.context
                val checkBox = createCheckBox(it, context)
                listCheck.addView(checkBox)
            }
        }


    }
}
