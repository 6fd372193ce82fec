/*
 * Shows search suggestions or past searches as rows in a RecyclerView list. onCreateViewHolder
 * inflates the row layout, and onBindViewHolder hands the word at each position, plus the
 * adapter-wide history flag, typed query and click callback, to ViewHolder.bind. bind styles the
 * text, wires the click and picks the icon. The list and flags are fixed at construction, so a
 * changed query or mode needs a new adapter.
 */
package com.symerix.version2.catalog.search.adapter

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.symerix.R
import com.symerix.version2.stripAccents

class SearchSuggestionViewAdapter(
    private val list: List<String>,
    private val isHistory: Boolean,
    private val prefixBold: String?,
    private val listener: (String, Boolean) -> Unit
) : RecyclerView.Adapter<SearchSuggestionViewAdapter.ViewHolder>() {

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val word = list[position]
        holder.bind(word, isHistory, prefixBold, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_suggestion_search, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            text: String,
            isHistory: Boolean,
            prefixBold: String?,
            listener: (String, Boolean) -> Unit
        ) {
            // Spans go on the original text, but their positions come from the accent-stripped
            // copy. For example, query "cafe noir" on "Café Noir" bolds 0..4 and 5..9.
            val spannableString = SpannableStringBuilder(text)
            // Bold every word of the typed query that appears in the suggestion, ignoring accents and case
            if (!isHistory && prefixBold != null) {
                val textSearch = text.stripAccents()
                prefixBold.stripAccents().split(" ").forEach {
                    // Only the first match of each query word is bolded, because indexOf returns
                    // the earliest index.
                    if (textSearch.contains(it, true)) {
                        spannableString.setSpan(
                            StyleSpan(Typeface.BOLD),
                            textSearch.indexOf(it, ignoreCase = true),
                            textSearch.indexOf(it, ignoreCase = true) + it.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
            itemView.findViewById<TextView>(R.id.suggestionSearchText).text = spannableString

            // The callback gets the plain text and the history flag, so the caller can tell a past
            // search from a suggestion.
            itemView.setOnClickListener { listener.invoke(text, isHistory) }

            // Both branches set the icon because recycled holders keep the previous row's image
            // unless it is replaced.
            if (isHistory) {
                itemView.findViewById<ImageView>(R.id.imageViewSearch)
                    .setImageResource(R.drawable.round_history_black_24)
            } else {
                itemView.findViewById<ImageView>(R.id.imageViewSearch)
                    .setImageResource(R.drawable.round_search_black_24)
            }
        }
    }
}
