/*
 * Shows a list of AccountOption rows in a RecyclerView and passes the tapped option to the
 * constructor's listener. onCreateViewHolder inflates a row_account view for each holder.
 * onBindViewHolder hands the item at that position to ViewHolder.bind, which fills in the title,
 * icon and count and sets the click handler.
 */
package com.symerix.version2.account.index.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.symerix.R
import com.symerix.version2.account.index.model.AccountOption

class AccountAdapter(
    private val list: List<AccountOption>,
    private val listener: (AccountOption) -> Unit
) : RecyclerView.Adapter<AccountAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: AccountOption, listener: (AccountOption)->Unit) {
            itemView.findViewById<TextView>(R.id.tv_row_account).text = item.title
            itemView.findViewById<ImageView>(R.id.img_row_account).setImageResource(item.resourceIcon)
            // Both branches set visibility because holders are reused, so a row that once showed a
            // count must be hidden again. A number of 0 or less hides the count but INVISIBLE
            // keeps its space, while 3 shows "3".
            if (item.number <= 0)  itemView.findViewById<TextView>(R.id.tv_row_account_number).visibility = View.INVISIBLE
            else {
                itemView.findViewById<TextView>(R.id.tv_row_account_number).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_row_account_number).text = item.number.toString()
            }
            itemView.setOnClickListener { listener(item) }
        }
    }

    override fun getItemCount(): Int= list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position], listener)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater =  LayoutInflater.from(parent.context)
        return ViewHolder(layoutInflater.inflate(R.layout.row_account, parent, false))
    }
}
