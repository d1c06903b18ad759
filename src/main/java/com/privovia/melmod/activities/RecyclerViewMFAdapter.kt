/*
 * Shows an array of strings as single-text rows inflated from row_file. Tapping a row passes that
 * row's string to FileClickListener.onClick. Each bind sets the text and a fresh click listener
 * that captures the current string, so recycled rows report the item they now show.
 */
package com.privovia.melmod.activities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.privovia.melmod.R

class RecyclerViewMFAdapter(private val data: Array<String>, private val onClickListener: FileClickListener) :
    RecyclerView.Adapter<RecyclerViewMFAdapter.RecyclerViewHolder>() {

    inner class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val labelName: TextView

        init {
            // The text view is looked up once per holder, not on every bind.
            labelName = itemView.findViewById(R.id.textViewMFRow)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.row_file,
                parent, // The parent view group
                false
            )

        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val name = data[position]

        holder.labelName.text = name

        holder.itemView.setOnClickListener {
            onClickListener.onClick(name)
        }
    }

    override fun getItemCount(): Int {
        // An empty array shows no rows.
        return data.size
    }
}
