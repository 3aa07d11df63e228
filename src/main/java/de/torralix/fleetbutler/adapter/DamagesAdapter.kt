/*
 * Lists damages from the entries held by the single-page base adapter. Each row shows a printed
 * damage kind. When the first image has a URL, it also shows a square picture that fills the
 * display width less both horizontal margins. Otherwise the image frame is hidden, so rows without
 * a picture take no image space.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.ui.SquaredImageView
import de.torralix.fleetbutler_sdk.models.Damage

class DamagesAdapter : SinglePageAdapter<Damage, DamagesAdapter.ViewHolder>() {
    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.list_entry_damage, parent, false)
            .let { ViewHolder(it) }
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
            .let { ViewHolder(it) }
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        // The outer run makes the damage the receiver. The labeled inner run on the row's context
        // lets the image code refer to it as this@context.
        mEntries[position].run {
            holder.rootView?.context?.run context@{
                // The damage-kind text is only written when PrintHelper returns a non-null string
                // for this kind.
                PrintHelper.damageKind(this, kind)?.run {
                    holder.damageType?.text = this
                }

                // Only the first image is used. A null or empty list, or a first image with no
                // URL, falls through to hiding the frame below.
                images?.run {
                    firstOrNull()?.run {
                        this.url?.let {

                            holder.imageFrame?.visibility = View.VISIBLE

                            // Computes the width as dpToPx of the display width minus twice the
                            // horizontal margin. getDimension already returns pixels, so the
                            // margin is not converted again. Example: a display value converted to
                            // 1080 px with a 48 px margin gives 1080 - 96 = 984 px.
                            val imageContainerWidth =
                                PrintHelper.dpToPx(
                                    PrintHelper.getDisplayWidth(
                                        this@context,
                                        true
                                    )
                                ) - (resources.getDimension(R.dimen.material_horizontal_margin) * 2).toInt()
                            // The width is set on the view's layout params and a layout is
                            // requested, so the new size takes effect before the picture loads
                            // into it.
                            holder.imageView?.layoutParams?.width = imageContainerWidth
                            holder.imageView?.requestLayout()
                            PrintHelper.squarePicture(
                                this@context,
                                it,
                                holder.imageView,
                                imageContainerWidth,
                                holder.imageProgressView,
                                true
                            )
                            // This is a non-local return out of onBindEntryViewHolder, which works
                            // because run and let are inline. It skips the hiding step below when
                            // an image was bound.
                            return
                        }
                    }
                }

                // Reached only when no image URL was found, and it also clears a frame left
                // visible by a recycled row.
                holder.imageFrame?.visibility = View.GONE
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: View? = itemView.findViewById(R.id.layout_damage_item)
        val imageFrame: View? = itemView.findViewById(R.id.image_frame)
        val imageView: SquaredImageView? = itemView.findViewById(R.id.image)
        val imageProgressView: ProgressBar? = itemView.findViewById(R.id.progress)
        val damageType: TextView? = itemView.findViewById(R.id.damage_type)
    }
}
