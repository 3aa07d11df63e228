/*
 * Shows an information screen with a title, an optional icon, a description and a single button,
 * all set through the arguments Bundle that newInstance builds. onCreate copies the Bundle into
 * fields and onCreateView binds them to the fragment_generic_info layout, so the arguments must be
 * set before the fragment is created. The button acts only when the host is
 * GenericInfoModalActivity, and then it calls finishActivity.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.GenericInfoModalActivity

class GenericInfoFragment : Fragment() {
    private var mTitle: String? = null
    /**
     * newInstance sets this to -1 when no icon is given, and -1 leaves the layout's image
     * unchanged.
     */
    private var mIconDrawableId: Int? = null
    private var mDescription: String? = null
    private var mButtonTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments all fields stay null, so the views show null texts and the layout's
        // default image.
        arguments?.let {
            mTitle = it.getString(ARGUMENT_TITLE)
            mIconDrawableId = it.getInt(ARGUMENT_ICON_DRAWABLE_ID)
            mDescription = it.getString(ARGUMENT_DESCRIPTION)
            mButtonTitle = it.getString(ARGUMENT_BUTTON_TITLE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_generic_info, container, false)

        val titleTextView = root.findViewById<TextView>(R.id.title)
        titleTextView.text = mTitle
        val imageView = root.findViewById<ImageView>(R.id.image)
        // Skips the -1 marker, so newInstance("Done", null, ...) keeps whatever image the layout
        // defines.
        mIconDrawableId?.let {
            if (it != -1) imageView.setImageResource(it)
        }
        val descriptionTextView = root.findViewById<TextView>(R.id.description)
        descriptionTextView.text = mDescription
        val primaryButton = root.findViewById<Button>(R.id.primary_button)
        primaryButton.text = mButtonTitle
        // On any other host activity the click has no effect.
        primaryButton.setOnClickListener {
            if (activity is GenericInfoModalActivity) {
                (activity as GenericInfoModalActivity).finishActivity()
            }
        }

        return root
    }

    companion object {
        const val ARGUMENT_TITLE = "ARGUMENT_TITLE"
        const val ARGUMENT_ICON_DRAWABLE_ID = "ARGUMENT_ICON_DRAWABLE_ID"
        const val ARGUMENT_DESCRIPTION = "ARGUMENT_DESCRIPTION"
        const val ARGUMENT_BUTTON_TITLE = "ARGUMENT_BUTTON_TITLE"

        /**
         * Use this factory method to create a new instance of this fragment using the provided
         * parameters.
         *
         * @param title              title (top) of screen
         * @param iconDrawableId     nullable drawable id of icon
         * @param description        description of screen
         * @param buttonTitle title of primary button
         * @return A new instance of fragment GenericInfoFragment.
         */
        fun newInstance(
            title: String?, iconDrawableId: Int?, description: String?, buttonTitle: String?
        ): GenericInfoFragment {
            val fragment = GenericInfoFragment()
            val args = Bundle()
            args.putString(ARGUMENT_TITLE, title)
            // Stores -1 for a null icon because a Bundle int has no null value, and onCreateView
            // skips that marker.
            args.putInt(ARGUMENT_ICON_DRAWABLE_ID, iconDrawableId ?: -1)
            args.putString(ARGUMENT_DESCRIPTION, description)
            args.putString(ARGUMENT_BUTTON_TITLE, buttonTitle)
            fragment.arguments = args
            return fragment
        }
    }
}
