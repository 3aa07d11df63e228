/*
 * Shows a hint screen with a title, an optional icon, a description, a primary button and an
 * optional secondary button, all set through the arguments Bundle that newInstance builds.
 * onCreate copies those arguments into fields, and onCreateView binds them to the inflated layout.
 * The arguments must therefore be set before the fragment is created. Each button click reports a
 * fixed code to the host through GenericActionHintsActivity.setResultAndFinish. An optional light
 * mode restyles the colors and the icon size.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.GenericActionHintsActivity
import de.torralix.fleetbutler.helper.PrintHelper

class GenericActionHintsFragment : Fragment() {
    /**
     * Stays false when no arguments are set, and is read only in onCreateView to choose the light
     * styling.
     */
    private var isLightMode: Boolean = false
    private var mTitle: String? = null
    /**
     * Holds -1 when newInstance was given a null icon, and onCreateView treats -1 as keeping the
     * layout's own image.
     */
    private var mIconDrawableId: Int? = null
    private var mDescription: String? = null
    private var mPrimaryButtonTitle: String? = null
    private var mSecondaryButtonTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments every field keeps its default, so the views get null texts and the
        // secondary button ends up hidden.
        arguments?.let {
            isLightMode = it.getBoolean(ARGUMENT_LIGHT_MODE)
            mTitle = it.getString(ARGUMENT_TITLE)
            mIconDrawableId = it.getInt(ARGUMENT_ICON_DRAWABLE_ID)
            mDescription = it.getString(ARGUMENT_DESCRIPTION)
            mPrimaryButtonTitle = it.getString(ARGUMENT_PRIMARY_BUTTON_TITLE)
            mSecondaryButtonTitle = it.getString(ARGUMENT_SECONDARY_BUTTON_TITLE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_generic_action_hints, container, false)

        val imageView = root.findViewById<ImageView>(R.id.image)
        val titleTextView = root.findViewById<TextView>(R.id.title)
        titleTextView.text = mTitle
        // Example: newInstance(..., iconDrawableId = null, ...) stores -1, so setImageResource is
        // skipped here and the image defined in the layout stays.
        mIconDrawableId?.let {
            if (it != -1) imageView.setImageResource(it)
        }
        val descriptionTextView = root.findViewById<TextView>(R.id.description)
        descriptionTextView.text = mDescription
        val primaryButton = root.findViewById<Button>(R.id.primary_button)
        primaryButton.text = mPrimaryButtonTitle
        // Clicking passes 11 to the host's setResultAndFinish, and if the host is any other
        // activity the click does nothing.
        primaryButton.setOnClickListener { if (activity is GenericActionHintsActivity) (activity as GenericActionHintsActivity).setResultAndFinish(11) }
        val secondaryButton = root.findViewById<Button>(R.id.secondary_button)
        // A null secondary title hides the button with GONE, so it takes no layout space.
        // Otherwise the button gets the title and reports 22, the way the primary button reports
        // 11.
        mSecondaryButtonTitle.let {
            if (it != null) {
                secondaryButton.text = it
                secondaryButton.setOnClickListener { if (activity is GenericActionHintsActivity) (activity as GenericActionHintsActivity).setResultAndFinish(22) }
            } else {
                secondaryButton.visibility = View.GONE
            }
        }

        // If the fragment has no context, the light styling is skipped and the default-styled view
        // is returned.
        val context = context ?: return root
        if (isLightMode) {
            titleTextView.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark))
            descriptionTextView.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark))
            // Light mode fixes the icon at 64 dp square, converted by PrintHelper.dpToPx, and
            // assigns the changed params back so the view takes the new size.
            val layoutParams = imageView.layoutParams
            layoutParams.width = PrintHelper.dpToPx(64)
            layoutParams.height = PrintHelper.dpToPx(64)
            imageView.layoutParams = layoutParams
            imageView.imageTintList = ContextCompat.getColorStateList(context, R.color.colorAccent)
            primaryButton.backgroundTintList = ContextCompat.getColorStateList(context, R.color.colorAccent)
            primaryButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        }
        return root
    }

    companion object {
        /**
         * These keys are shared by newInstance and onCreate, so renaming a key on only one side
         * leaves that field at its default.
         */
        const val ARGUMENT_LIGHT_MODE = "ARGUMENT_LIGHT_MODE"
        const val ARGUMENT_TITLE = "ARGUMENT_TITLE"
        const val ARGUMENT_ICON_DRAWABLE_ID = "ARGUMENT_ICON_DRAWABLE_ID"
        const val ARGUMENT_DESCRIPTION = "ARGUMENT_DESCRIPTION"
        const val ARGUMENT_PRIMARY_BUTTON_TITLE = "ARGUMENT_PRIMARY_BUTTON_TITLE"
        const val ARGUMENT_SECONDARY_BUTTON_TITLE = "ARGUMENT_SECONDARY_BUTTON_TITLE"

        /**
         * Use this factory method to create a new instance of this fragment using the provided
         * parameters.
         *
         * @param title              title (top) of screen
         * @param iconDrawableId     nullable drawable id of icon
         * @param description        description of screen
         * @param primaryButtonTitle title of primary button
         * @return A new instance of fragment GenericActionHintsFragment.
         */
        fun newInstance(
            title: String?, iconDrawableId: Int?, description: String?, primaryButtonTitle: String?, secondaryButtonTitle: String?, isLightMode: Boolean = false
        ): GenericActionHintsFragment {
            val fragment = GenericActionHintsFragment()
            val args = Bundle()
            args.putBoolean(ARGUMENT_LIGHT_MODE, isLightMode)
            args.putString(ARGUMENT_TITLE, title)
            // A Bundle int cannot hold null, so a missing icon is stored as -1, the value
            // onCreateView checks for.
            args.putInt(ARGUMENT_ICON_DRAWABLE_ID, iconDrawableId ?: -1)
            args.putString(ARGUMENT_DESCRIPTION, description)
            args.putString(ARGUMENT_PRIMARY_BUTTON_TITLE, primaryButtonTitle)
            // A null secondary title is stored unchanged and later hides the secondary button.
            args.putString(ARGUMENT_SECONDARY_BUTTON_TITLE, secondaryButtonTitle)
            fragment.arguments = args
            return fragment
        }
    }
}
