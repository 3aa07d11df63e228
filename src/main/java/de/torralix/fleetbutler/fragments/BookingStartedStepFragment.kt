/*
 * Shows one step of a started booking: a Lottie animation or a drawable, a title, a description, a
 * next button and up to four tappable rows (two FAQ items, an "other FAQ" row and a
 * usage-instructions row). Values go from newInstance into the arguments Bundle, onCreate copies
 * them into the m-fields, and onCreateView fills each view from those fields or hides it when its
 * field is null. Taps are passed to a BookingStartedStepListener, which the caller sets through
 * the setter or onAttach takes from the host context.
 */
package de.torralix.fleetbutler.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.models.FAQItem
import de.torralix.fleetbutler.models.VehicleFAQ

class BookingStartedStepFragment : Fragment() {

    /**
     * Null means taps on the button and rows do nothing, because every call goes through a safe
     * call.
     */
    private var listener: BookingStartedStepListener? = null

    private var mAnimation: String? = null
    /**
     * When no image was passed, this becomes 0 rather than null, because getInt returns 0 for a
     * missing key. onCreateView treats 0 as "no image".
     */
    private var mImage: Int? = null
    private var mTitle: String? = null
    private var mDescription: String? = null
    private var mButtonTitle: String? = null
    private var mFirstFAQ: FAQItem? = null
    private var mSecondFAQ: FAQItem? = null
    private var mOtherFAQ: VehicleFAQ? = null
    private var mUsageInstructions: String? = null

    /**
     * A listener set here before attach takes precedence over the host, since onAttach only fills
     * an empty listener.
     */
    fun setBookingStartedStepListener(listener: BookingStartedStepListener) {
        this.listener = listener
    }

    companion object {
        const val GRAB_HELMET_ANIMATION = "grab_helmet.json"
        const val DRIVE_BIKE_ANIMATION = "driving_bike.json"
        const val KEY_FOB_ANIMATION = "glove_box_ani_basic_mit_fob.json"
        const val DETACH_CHARGER_ANIMATION = "detach_charger.json"

        /**
         * These serve only as Bundle keys: newInstance writes them and onCreate reads them, so
         * both sides must use the same names.
         */
        private var ARGUMENT_ANIMATION = "ARGUMENT_ANIMATION"
        private var ARGUMENT_IMAGE = "ARGUMENT_IMAGE"
        private var ARGUMENT_TITLE = "ARGUMENT_TITLE"
        private var ARGUMENT_DESCRIPTION = "ARGUMENT_DESCRIPTION"
        private var ARGUMENT_BUTTON_TITLE = "ARGUMENT_BUTTON_TITLE"
        private var ARGUMENT_FIRST_FAQ = "ARGUMENT_FIRST_FAQ"
        private var ARGUMENT_SECOND_FAQ = "ARGUMENT_SECOND_FAQ"
        private var ARGUMENT_OTHER_FAQ = "ARGUMENT_OTHER_FAQ"
        private var ARGUMENT_USAGE_INSTRUCTIONS = "ARGUMENT_USAGE_INSTRUCTIONS"

        fun newInstance(
            animation: String?,
            drawableImageResource: Int?,
            title: String,
            description: String,
            buttonTitle: String,
            firstFAQ: FAQItem?,
            secondFAQ: FAQItem?,
            otherFAQ: VehicleFAQ?,
            usageInstructions: String?
        ): BookingStartedStepFragment {
            val fragment = BookingStartedStepFragment()
            val args = Bundle()
            args.putString(ARGUMENT_ANIMATION, animation)
            // The key is written only for a real resource id. For example, passing null leaves the
            // key absent, and onCreate then reads 0.
            if (drawableImageResource != null) {
                args.putInt(ARGUMENT_IMAGE, drawableImageResource)
            }
            args.putString(ARGUMENT_TITLE, title)
            args.putString(ARGUMENT_DESCRIPTION, description)
            args.putString(ARGUMENT_BUTTON_TITLE, buttonTitle)
            args.putParcelable(ARGUMENT_FIRST_FAQ, firstFAQ)
            args.putParcelable(ARGUMENT_SECOND_FAQ, secondFAQ)
            args.putParcelable(ARGUMENT_OTHER_FAQ, otherFAQ)
            args.putString(ARGUMENT_USAGE_INSTRUCTIONS, usageInstructions)
            fragment.arguments = args
            return fragment
        }
    }

    /** A step that the pager restored after a recreation takes its host activity as the listener. */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement the interface, the safe cast leaves the listener null and
        // clicks are ignored.
        if (listener == null) listener = context as? BookingStartedStepListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, every field stays null, and onCreateView hides the animation, title,
        // description, button and all rows.
        if (arguments != null) {
            mAnimation = arguments?.getString(ARGUMENT_ANIMATION)
            mImage = arguments?.getInt(ARGUMENT_IMAGE)
            mTitle = arguments?.getString(ARGUMENT_TITLE)
            mDescription = arguments?.getString(ARGUMENT_DESCRIPTION)
            mButtonTitle = arguments?.getString(ARGUMENT_BUTTON_TITLE)
            mFirstFAQ = arguments?.getParcelable(ARGUMENT_FIRST_FAQ)
            mSecondFAQ = arguments?.getParcelable(ARGUMENT_SECOND_FAQ)
            mOtherFAQ = arguments?.getParcelable(ARGUMENT_OTHER_FAQ)
            mUsageInstructions = arguments?.getString(ARGUMENT_USAGE_INSTRUCTIONS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_booking_started_step, container, false)

        // Set animation
        val animationView = view.findViewById<LottieAnimationView>(R.id.animation_view)
        mAnimation?.let {
            // Stops any running animation before the view is given a new one.
            animationView.cancelAnimation()

            if (it == GRAB_HELMET_ANIMATION) {
                // Only this animation loads its image assets from the "images" assets folder. The
                // others are set without a folder.
                animationView.setImageAssetsFolder("images");
            }
            animationView.setAnimation(it)
            animationView.playAnimation()
        } ?: run {
            animationView.visibility = View.GONE
        }

        // Set image
        if (animationView.visibility == View.GONE) {
            mImage?.let {
                // 0 is the value onCreate reads when newInstance skipped the image key. In that
                // case the image view keeps its layout visibility.
                if (it != 0) {
                    val imageView = view.findViewById<ImageView>(R.id.image_view)
                    imageView.setImageResource(it)
                    imageView.visibility = View.VISIBLE
                }
            }
        }

        // Title
        val titleView = view.findViewById<TextView>(R.id.title)
        mTitle?.let {
            titleView.text = it
        } ?: run {
            titleView.visibility = View.GONE
        }

        // Description
        val messageView = view.findViewById<TextView>(R.id.description)
        mDescription?.let {
            messageView.text = it
        } ?: run {
            messageView.visibility = View.GONE
        }

        // Button title
        val buttonView = view.findViewById<MaterialButton>(R.id.done_button)
        // The click handler is attached only when a button title exists, so a hidden button never
        // gets one.
        mButtonTitle?.let {
            buttonView.text = it
            buttonView.setOnClickListener {
                listener?.onNextClicked()
            }
        } ?: run {
            buttonView.visibility = View.GONE
        }

        val firstFaqView = view.findViewById<View>(R.id.first_faq)
        // The four rows share the faq_title child id, so each lookup is scoped to its own row view
        // rather than the whole layout.
        mFirstFAQ?.let { firstFAQ ->
            firstFaqView.visibility = View.VISIBLE
            val titleView = firstFaqView.findViewById<TextView>(R.id.faq_title)
            titleView.text = firstFAQ.title
            firstFaqView.setOnClickListener {
                listener?.onFAQItemClicked(firstFAQ)
            }
        } ?: run {
            // This safe call is redundant on a non-null lookup. It hides the row the same way the
            // other rows do.
            firstFaqView?.visibility = View.GONE
        }

        val secondFaqView = view.findViewById<View>(R.id.second_faq)
        mSecondFAQ?.let { secondFAQ ->
            secondFaqView.visibility = View.VISIBLE
            val titleView = secondFaqView.findViewById<TextView>(R.id.faq_title)
            titleView.text = secondFAQ.title
            secondFaqView.setOnClickListener {
                listener?.onFAQItemClicked(secondFAQ)
            }
        } ?: run {
            secondFaqView.visibility = View.GONE
        }

        val otherFaqView = view.findViewById<View>(R.id.other_faq)
        // Only the presence of the VehicleFAQ matters here: its content is not read. The title
        // comes from a string resource, and the click carries no data.
        mOtherFAQ?.let {
            otherFaqView.visibility = View.VISIBLE
            val titleView = otherFaqView.findViewById<TextView>(R.id.faq_title)
            titleView.text = getString(R.string.faq_others_button_title)
            otherFaqView.setOnClickListener {
                listener?.onOtherFAQItemClicked()
            }
        } ?: run {
            otherFaqView.visibility = View.GONE
        }

        val usageInstructionsView = view.findViewById<View>(R.id.usage_instructions)
        // The instructions string is not shown. Its presence makes the row visible with a fixed
        // title, and a tap passes the string to onUsageInstructionsClicked as its url argument.
        mUsageInstructions?.let { usageInstructions ->
            usageInstructionsView.visibility = View.VISIBLE
            val titleView = usageInstructionsView.findViewById<TextView>(R.id.faq_title)
            titleView.text = getString(R.string.booking_started_usage_instructions_title)
            usageInstructionsView.setOnClickListener {
                listener?.onUsageInstructionsClicked(usageInstructions)
            }
        } ?: run {
            usageInstructionsView.visibility = View.GONE
        }


        return view
    }

    /**
     * Implemented by whatever hosts the step. onAttach uses it as the fallback type when no
     * listener was set explicitly.
     */
    interface BookingStartedStepListener {
        fun onNextClicked()
        fun onFAQItemClicked(faqItem: FAQItem)
        fun onOtherFAQItemClicked()
        /**
         * Receives the usageInstructions string exactly as it was passed to newInstance.
         */
        fun onUsageInstructionsClicked(url: String)
    }
}
