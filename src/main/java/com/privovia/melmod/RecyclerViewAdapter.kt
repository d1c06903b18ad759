/*
 * Binds an array of addons to grid rows; each row shows the addon's picture, its title and a
 * downloaded mark, and reports taps to the AddonClickListener it was given. Each holder looks up
 * its views once, and every bind refills them as RecyclerView recycles rows. The item count is the
 * array length, and the array is never changed here.
 */
package com.privovia.melmod

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.privovia.melmod.models.MAAddon
import com.privovia.melmod.models.MyApplication

class RecyclerViewAdapter (private val data: Array<MAAddon>, private val onClickListener: AddonClickListener) : RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.row_addon, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val addon = data[position]
        // A remote picture loads through Picasso, with the placeholder shown until it arrives;
        // otherwise the addon supplies its own drawable.
        if(addon.needToLoadImage) {
            Picasso.with(MyApplication.appContext).load(addon.urlImage)
                .placeholder(R.drawable.im_placeholder)
                .into(holder.imageView)

        }
        else {
            holder.imageView.setImageDrawable(addon.image())
        }
        holder.labelName.text = addon.title
        // Alpha hides the mark instead of visibility, so the row keeps the same layout either way.
        holder.imageViewDownloaded.alpha = if(addon.isDownloaded) 1f else 0f
        // The listener is set again on every bind, so a recycled row reports the addon now at its
        // position, not the one it showed before.
        holder.itemView.setOnClickListener {
            this.onClickListener.onClick(addon)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(R.id.imageViewRow)
        val labelName = itemView.findViewById<TextView>(R.id.textViewMFRow)
        val imageViewDownloaded = itemView.findViewById<ImageView>(R.id.imageViewDownloaded)
        init {
            // Only on API level 24 and up is the background replaced with row_shape; older devices
            // keep the layout's own background.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                itemView.background = MyApplication.appContext.resources.getDrawable(
                    R.drawable.row_shape,
                    null
                )
            }
        }
    }

}
