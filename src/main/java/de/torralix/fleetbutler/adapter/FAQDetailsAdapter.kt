/*
 * Shows one FAQ item as a vertical list: an optional full-width image first, then an optional
 * description block, then one row per step. getItemCount derives the image and description flags
 * and the step count from the FAQ item and caches them, and getItemViewType and the step binder
 * read those cached values. So getItemCount must run before the other methods, or they see the
 * initial false/null state. onCreateViewHolder picks a layout by view type and onBindViewHolder
 * routes each holder to its matching binder.
 */
package de.torralix.fleetbutler.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.FAQItem

/**
 * The three flags below are only refreshed inside getItemCount; they stay false/null until it is
 * first called.
 */
class FAQDetailsAdapter(private val mFAQItem: FAQItem) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mFaqHasImage = false
    private var mFaqHasDescriptionText = false
    /**
     * Null means the item has no step list. Otherwise it holds the step count as of the last
     * getItemCount call.
     */
    private var mFaqNumberOfSteps: Int? = null

    override fun getItemCount(): Int {
        this.mFaqHasImage = !TextUtils.isEmpty(mFAQItem.imageUrl)
        mFaqHasDescriptionText = !TextUtils.isEmpty(mFAQItem.description)

        val number = mFAQItem.faqSteps?.size
        this.mFaqNumberOfSteps = number

        // For example, an image, a description and 3 steps give 1 + 1 + 3 = 5 rows. A null step
        // list adds nothing.
        return (if (mFaqHasImage) 1 else 0) +
                (if (mFaqHasDescriptionText) 1 else 0) +
                if (number != null) number else 0
    }

    override fun getItemViewType(position: Int): Int {
        // Row order is fixed: image at 0 if present, then the description, then the steps.
        if (mFaqHasImage && position == 0) {
            return ITEM_TYPE_IMAGE
        }
        // Position 0 only reaches this check when there is no image, so the description sits at 0
        // without an image and at 1 with one.
        if (mFaqHasDescriptionText && (position == 0 || position == 1 && mFaqHasImage)) {
            return ITEM_TYPE_TEXT_BLOCK
        }
        // Any later row is a step while a step count is cached; with a null count the row falls
        // back to the loading type.
        return if (mFaqNumberOfSteps != null) {
            ITEM_TYPE_STEP
        } else ITEM_TYPE_LOADING
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_TYPE_TEXT_BLOCK -> onCreateTextBlockEntryViewHolder(parent)
            ITEM_TYPE_STEP -> onCreateStepEntryViewHolder(parent)
            ITEM_TYPE_IMAGE -> onCreateImageViewHolder(parent)
            else -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
                EmptyViewHolder(view)
            }
        }
    }

    private fun onCreateStepEntryViewHolder(parent: ViewGroup): StepEntryViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_entry_generic_instructions_step, parent, false)
        return StepEntryViewHolder(view)
    }

    private fun onCreateImageViewHolder(parent: ViewGroup): ImageViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_entry_generic_full_width_image, parent, false)
        return ImageViewHolder(view)
    }

    private fun onCreateTextBlockEntryViewHolder(parent: ViewGroup): TextBlockViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_entry_generic_text_block, parent, false)
        return TextBlockViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is recomputed from the position rather than read from the holder. The loading
        // type has no branch, so loading rows are left unbound.
        when (getItemViewType(position)) {
            ITEM_TYPE_STEP -> onBindStepEntryViewHolder(holder as StepEntryViewHolder, position)
            ITEM_TYPE_IMAGE -> onBindImageViewHolder(holder as ImageViewHolder)
            ITEM_TYPE_TEXT_BLOCK -> onBindTextBlockViewHolder(holder as TextBlockViewHolder)
        }
    }

    private fun onBindStepEntryViewHolder(holder: StepEntryViewHolder, position: Int) {
        // Removes the leading image and description rows to get the step index. For example, with
        // both present, position 3 maps to step index 1 and is shown as number 2.
        val itemPosition = position - (if (mFaqHasImage) 1 else 0) - if (mFaqHasDescriptionText) 1 else 0
        // An index outside the step list is not guarded here. A null step is skipped.
        mFAQItem.faqSteps?.get(itemPosition)?.let { step ->

            holder.stepTitle.visibility = View.GONE
            holder.stepInfo.visibility = View.GONE

            holder.stepNumber.text = (itemPosition + 1).toString()
            step.title?.let {
                holder.stepTitle.visibility = View.VISIBLE
                holder.stepTitle.text = it
            }
            step.info?.let {
                holder.stepInfo.visibility = View.VISIBLE
                holder.stepInfo.text = it
            }
        }
    }

    private fun onBindImageViewHolder(holder: ImageViewHolder) {
        // With a null URL the image view is left untouched, so a recycled holder keeps whatever it
        // showed before.
        mFAQItem.imageUrl?.let { url ->
            PrintHelper.picture(holder.faqImage.context, url, holder.faqImage, 0, false)
        }
    }

    private fun onBindTextBlockViewHolder(holder: TextBlockViewHolder) {
        holder.faqDescription.text = mFAQItem.description
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val faqImage: ImageView = itemView.findViewById(R.id.image)
    }

    inner class TextBlockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val faqDescription: TextView = itemView.findViewById(R.id.text_block)
    }

    inner class StepEntryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val stepNumber: TextView = itemView.findViewById(R.id.step_number)
        internal val stepTitle: TextView = itemView.findViewById(R.id.step_title)
        internal val stepInfo: TextView = itemView.findViewById(R.id.step_info)
    }

    companion object {
        private const val ITEM_TYPE_STEP = 1
        /**
         * Zero is the fallback type that onCreateViewHolder answers with the loading layout.
         */
        private const val ITEM_TYPE_LOADING = 0
        private const val ITEM_TYPE_IMAGE = 2
        private const val ITEM_TYPE_TEXT_BLOCK = 3
    }

}
