/*
 * Shows a fixed list of SectionItemVM rows in a RecyclerView. onCreateViewHolder inflates
 * row_section, and onBindViewHolder picks the item by position and hands it, with the click
 * listener, to ViewHolder.bind.
 */
package com.symerix.version2.sections.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.symerix.R
import com.symerix.version2.sections.viewModel.SectionItemVM
import com.squareup.picasso.Picasso

class SectionsAdapter  (
    private val sections: List<SectionItemVM>,
    private val listener: (SectionItemVM) -> Unit
) : RecyclerView.Adapter<SectionsAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return sections.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val section: SectionItemVM = sections[position]
        holder.bind(section,listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val  view = LayoutInflater.from(parent.context).inflate(R.layout.row_section,parent,false)
        return ViewHolder(view)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Runs with itemView as receiver, so findViewById and setOnClickListener act on this row.
         * Picasso loads the image URL into the row's ImageView, and the new click listener
         * replaces the previous one when a recycled row is rebound.
         */
        fun bind(sectionItemVM: SectionItemVM,  listener: (SectionItemVM) -> Unit) = with(itemView){
            (findViewById(R.id.tv_row_section_title) as TextView).text = sectionItemVM.name
            (findViewById(R.id.tv_row_section_desc) as TextView).text = sectionItemVM.description
            Picasso.get().load(sectionItemVM.image)
                    .into((findViewById<View>(R.id.img_row_section) as ImageView))
            setOnClickListener { listener(sectionItemVM) }
        }
    }

}
