/*
 * Drives the shared confirmation screen for a rental purchase. Subclasses call setupViews with
 * their root view, which picks one of three pricing modes and then shows or hides the private
 * payment, commercial cost-center and customer-reference sections to match. For a priced private
 * booking it loads the user's payin sources, selects a default and previews the booking with it.
 * The other modes preview at once, and the preview's response decides whether a customer reference
 * is asked for. Coupons and payin sources are picked in other activities whose results come back
 * through launchers registered at construction. The terms switch and payin source availability
 * together decide, through the abstract enableActionView, whether the subclass may proceed.
 */
package de.torralix.fleetbutler.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.ConfirmPurchaseActivity
import de.torralix.fleetbutler.activities.CouponsActivity
import de.torralix.fleetbutler.activities.LegalDocumentsActivity
import de.torralix.fleetbutler.activities.PayInSourcesActivity
import de.torralix.fleetbutler.adapter.BookableExtrasAdapter
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.KeyboardHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Attachment
import de.torralix.fleetbutler_sdk.models.BookableExtra
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.CostCenter
import de.torralix.fleetbutler_sdk.models.Coupon
import de.torralix.fleetbutler_sdk.models.EnumPayinSourceAvailability
import de.torralix.fleetbutler_sdk.models.PayinSource
import de.torralix.fleetbutler_sdk.models.PayinSourceResponse
import org.json.JSONObject

/**
 * Subclasses supply the layout and must call setupViews with it before anything reads
 * bookingPricingType; they decide what enableActionView toggles.
 */
abstract class ConfirmPurchaseFragment : Fragment() {

    /**
     * Root sections for commercial and private payment. This class only ever sets the commercial
     * one to VISIBLE: either when a customer reference is required or when cost centers are shown.
     */
    private var mCommercialPaymentRoot: View? = null
    private var mPrivatePaymentRoot: View? = null

    /**
     * Point at either the private or the commercial customer-reference views, whichever handler
     * bound them last; handleCustomerReference and previewBooking act on whatever is bound here.
     */
    private var layoutCustomerReference: View? = null
    private var customerReferenceFrame: View? = null
    /**
     * Card showing the chosen payin source. It is bound only in the priced private path, so it
     * stays null in the other modes.
     */
    protected var mPayinSourceFrame: CardView? = null

    protected var mSelectCoupon: Button? = null
    private var mRemoveCouponButton: ImageButton? = null
    private var mSelectedCouponLayout: View? = null
    protected var mAcceptTermsAndConditions: SwitchCompat? = null

    private var mPriceLayout: View? = null
    private var mPayinSourceLayout: View? = null

    protected var mPaymentProgress: ProgressBar? = null
    private var mPayinSourceTitleView: TextView? = null
    private var mPayinSourceOwnerView: TextView? = null
    private var mPayinSourceRemarkView: TextView? = null
    private var mPayinSourceIcon: ImageView? = null

    private var mSelectedCouponTitle: TextView? = null
    private var mSelectedCouponNotes: TextView? = null
    private var mSelectedCouponValue: TextView? = null

    protected var mCostCenterSpinner: Spinner? = null

    /**
     * Null until the commercial layout runs. After that it is true only if the team has the
     * cost-center feature and a non-null cost-center list.
     */
    protected var mWithCostCenter: Boolean? = null
    protected var mSelectedBookableExtras: ArrayList<Int>? = null

    /**
     * Set from a successful coupon lookup and cleared whenever updateCouponUsage(false) gets past
     * its context check.
     */
    protected var mValidatedCoupon: Coupon? = null
    protected var mCustomerReference: TextInputEditText? = null
    /**
     * The payin source last shown. The terms switch reads it for priced private bookings, and the
     * frame click reads it to decide whether to ask for a new source.
     */
    protected var mCurrentSelectedPayinSource: PayinSource? = null

    protected var passedCarId: Int? = null

    /**
     * Mirrors the argument of the last updateCouponUsage call that had a context.
     */
    protected var mIsCouponValid: Boolean = false
    /**
     * Filled from the preview response's requiresCustomerReference; while it is false or null the
     * reference fields are hidden.
     */
    protected var mWithCustomerReference: Boolean? = false

    /**
     * Assigned in setupViews; reading it before that throws UninitializedPropertyAccessException.
     */
    protected lateinit var bookingPricingType: EnumBookingPricingType

    /* #################################################################################################
        basic helper
       #################################################################################################
    */
    protected open fun setupViews(view: View, legalDocs: ArrayList<Attachment>?, selectedBookableExtras: List<BookableExtra>?,
                                  hasPricing: Boolean = false, isPrivate: Boolean? = false, carId: Int? = null) {
        // These lookups return null when the subclass layout lacks the id, and the fields are used
        // only through safe calls.
        mPrivatePaymentRoot = view.findViewById(R.id.confirm_purchase_payment_layout)
        mCommercialPaymentRoot = view.findViewById(R.id.confirm_purchase_commercial_payment_layout)
        mPriceLayout = view.findViewById(R.id.price_layout)
        mPaymentProgress = view.findViewById(R.id.progress)
        mPayinSourceLayout = view.findViewById(R.id.payin_source_layout)
        mPayinSourceTitleView = view.findViewById(R.id.payin_source_title)
        mPayinSourceOwnerView = view.findViewById(R.id.payin_source_owner)
        mPayinSourceRemarkView = view.findViewById(R.id.payin_source_remark)
        mPayinSourceIcon = view.findViewById(R.id.payin_source_icon)

        mCostCenterSpinner = view.findViewById(R.id.cost_center_spinner)

        // Kept for previewBooking, which runs again later each time a payin source is selected.
        passedCarId = carId

        // Worked cases: isPrivate true with pricing gives PRIVATE_WITH_PRICING; true without
        // pricing gives PRIVATE_WITHOUT_PRICING; false and null both give COMMERCIAL.
        bookingPricingType = if (isPrivate == true) {
            if (hasPricing) {
                EnumBookingPricingType.PRIVATE_WITH_PRICING
            } else {
                EnumBookingPricingType.PRIVATE_WITHOUT_PRICING
            }
        } else {
            EnumBookingPricingType.COMMERCIAL
        }

        // Runs before the terms switch is bound below. It can start network requests whose
        // callbacks later read the switch state.
        handlePaymentInfoLayout(view, bookingPricingType)

        // display selected additional services
        activity?.let { context ->
            val bookableExtraLayout: View? = view.findViewById(R.id.confirm_purchase_bookable_extras_layout)
            bookableExtraLayout?.findViewById<TextView>(R.id.additional_services_title).also {
                it?.text = context.getString(R.string.confirm_rental_selected_bookable_extras_title)
            }

            val reSelection: RecyclerView?
            var entries: BookableExtrasAdapter? = null
            if (bookableExtraLayout != null) {
                reSelection = bookableExtraLayout.findViewById(R.id.bookable_extras_recycler_view)
            } else {
                reSelection = null
            }

            // A RecyclerView that already holds a BookableExtrasAdapter is reused. Calling
            // setupViews again therefore neither stacks a second divider decoration nor replaces
            // the adapter.
            if (reSelection != null) {
                reSelection.adapter.also {
                    if (it is BookableExtrasAdapter) {
                        entries = it
                    }
                }
            }

            // First-time list setup: an item animator, a divider matching the layout manager's
            // orientation, and a new adapter.
            if (entries == null) {
                reSelection?.itemAnimator = DefaultItemAnimator()
                val layoutManager = LinearLayoutManager(context)
                reSelection?.addItemDecoration(DividerItemDecoration(context, layoutManager.orientation))
                reSelection?.layoutManager = layoutManager

                entries = BookableExtrasAdapter(false, false)
                reSelection?.adapter = entries
            }

            // The section shows only with at least one extra; a null list and an empty list both
            // count as zero. The entries are still replaced and reloaded while it is hidden.
            bookableExtraLayout?.visibility = if ((selectedBookableExtras?.size ?: 0) > 0) View.VISIBLE else View.GONE
            entries?.entries = selectedBookableExtras
            entries?.reload(context, false)
        }

        // display legal documents
        val termsAndConditions = view.findViewById<View>(R.id.legal_docs_layout)
        // Hidden by default, so a null or empty document list leaves no clickable row.
        termsAndConditions.visibility = View.GONE
        if (!legalDocs.isNullOrEmpty()) {
            termsAndConditions.visibility = View.VISIBLE
            termsAndConditions.setOnClickListener {
                activity?.let {
                    val intent = Intent(it, LegalDocumentsActivity::class.java)
                    intent.putParcelableArrayListExtra("ARGUMENT_LEGAL_DOCUMENTS", legalDocs)
                    startActivity(intent)
                    it.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
                }
            }
        }

        mAcceptTermsAndConditions = view.findViewById(R.id.terms_and_conditions)
        mAcceptTermsAndConditions?.visibility = View.VISIBLE
        // Priced private bookings also need an available payin source. For example, checking the
        // switch while the current source is unavailable, or before any source has loaded, keeps
        // the action disabled; the other modes follow the switch alone.
        mAcceptTermsAndConditions?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            when (bookingPricingType) {
                EnumBookingPricingType.PRIVATE_WITH_PRICING -> {
                    enableActionView(isChecked && mCurrentSelectedPayinSource?.availability == EnumPayinSourceAvailability.AVAILABLE)
                }
                EnumBookingPricingType.PRIVATE_WITHOUT_PRICING,
                EnumBookingPricingType.COMMERCIAL -> {
                    enableActionView(isChecked)
                }
            }
        }
    }

    protected abstract fun enableActionView(isEnabled: Boolean)

    /**
     * Sets section visibility for the pricing mode and starts the matching data flow. Modes
     * without payment get a direct preview; a priced private booking loads payin sources first and
     * previews only once a source is selected.
     */
    private fun handlePaymentInfoLayout(view: View, bookingPricingType: EnumBookingPricingType) {

        // section private rental: subsequent sections only visible in context of booking a private rental
        this.mPrivatePaymentRoot?.let { paymentProcess ->
            when (bookingPricingType) {
                EnumBookingPricingType.PRIVATE_WITH_PRICING,
                EnumBookingPricingType.PRIVATE_WITHOUT_PRICING -> {
                    paymentProcess.visibility = View.VISIBLE
                }
                EnumBookingPricingType.COMMERCIAL -> {
                    paymentProcess.visibility = View.GONE
                }
            }
        }

        // section payment related
        view.findViewById<View>(R.id.payment_related_layout)?.let {
            // Payment details appear only for a priced private booking.
            it.visibility = when (bookingPricingType) {
                EnumBookingPricingType.PRIVATE_WITH_PRICING -> {
                    View.VISIBLE
                }
                EnumBookingPricingType.PRIVATE_WITHOUT_PRICING,
                EnumBookingPricingType.COMMERCIAL -> {
                    View.GONE
                }
            }
        }

        // The else branch covers only PRIVATE_WITH_PRICING.
        when (bookingPricingType) {
            EnumBookingPricingType.PRIVATE_WITHOUT_PRICING,
            EnumBookingPricingType.COMMERCIAL -> {
                previewBooking(view, bookingPricingType)
            }
            else -> {
                handlePrivatePaymentRelatedLayout(view)
            }
        }
    }

    /**
     * Asks the server to preview the booking with the car id, the private flag and an optional
     * payin source id. It then sets up the customer-reference fields for the given pricing mode.
     */
    private fun previewBooking(view: View, bookingPricingType: EnumBookingPricingType, selectedPayinSource: PayinSource? = null) {
        val context = context ?: return
        // A source that is passed in but not AVAILABLE skips the request entirely and hides the
        // reference frame. A null source never short-circuits here.
        if (selectedPayinSource != null &&
                selectedPayinSource.availability != EnumPayinSourceAvailability.AVAILABLE) {
            customerReferenceFrame?.visibility = View.GONE
            return
        }

        // Paired with dismissGlobalProgress in the callback's finished.
        showGlobalProgress()

        val parameter = Api.ParamsForPreviewBookingBuilder().apply {
            setCarId(passedCarId)
            // The private flag is true for both private modes and false only for COMMERCIAL.
            setIsPrivate(bookingPricingType == EnumBookingPricingType.PRIVATE_WITH_PRICING || bookingPricingType == EnumBookingPricingType.PRIVATE_WITHOUT_PRICING)
            selectedPayinSource?.id?.let {
                setPayinSourceId(it)
            }
        }

        Api.getInstance().previewBooking(context, parameter,
                object : BasicCallback<Booking>(context) {

                    override fun failure(error: Error, json: JSONObject?) {
                        // Only NO_CONNECTION gets the base callback's default error handling;
                        // every other error goes straight to the parsing below.
                        if (error == Error.NO_CONNECTION) super.failure(error, json)

                        // The layout is driven from the failure body: the JSON is read as a
                        // Booking, and the reference sections are set up only when it carries
                        // requiresCustomerReference. success leaves the UI unchanged.
                        Booking.fromJSON(json?.toString())?.let {
                            it.requiresCustomerReference?.let {
                                mWithCustomerReference = it

                                when (bookingPricingType) {
                                    EnumBookingPricingType.PRIVATE_WITH_PRICING,
                                    EnumBookingPricingType.PRIVATE_WITHOUT_PRICING -> {
                                        handlePrivateNonPaymentRelatedLayout(view)
                                    }
                                    // The commercial layout is built once with the cached team,
                                    // then again if TeamHelper reports that the reload succeeded.
                                    EnumBookingPricingType.COMMERCIAL -> {
                                        handleCommercialPaymentLayout(view)
                                        TeamHelper.reloadSelectedTeam(context) {
                                            // Refresh the UI if team reload was success
                                            if (it) {
                                                handleCommercialPaymentLayout(view)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    override fun success(t: Booking) {}
                    override fun finished() {
                        dismissGlobalProgress()
                    }
                })
    }

    /**
     * Moves focus to the price section, taking it away from text inputs such as the customer
     * reference.
     */
    private fun removeFocus() {
        mPriceLayout?.requestFocus()
    }

    /* #################################################################################################
        private booking items
       #################################################################################################
    */

    private fun checkPayInSources() {
        // Loads payin sources including unavailable ones, so an unavailable default can still be
        // shown with its reason. The primary-coloured card marks the loading state until a result
        // recolours it.
        val context = context ?: return

        mPayinSourceFrame?.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        mPayinSourceFrame?.visibility = View.VISIBLE
        mPaymentProgress?.visibility = View.VISIBLE

        val parameter = Api.ParamsForGetPayinSourcesBuilder().apply {
            setIncludeUnavailable(true)
        }

        Api.getInstance().getPayinSources(context, parameter, object : Callback<PayinSourceResponse>() {

            // A found default is selected, which also previews the booking with it. With none, the
            // card becomes an add-source prompt; a failure hides the card.
            override fun success(payinSourceResponse: PayinSourceResponse) {
                val defaultPayinSource = findDefaultPayinSource(payinSourceResponse.payinSources)
                if (defaultPayinSource != null) {
                    selectPayinSource(defaultPayinSource)
                } else {
                    showAddNewPayinSource()
                }
            }

            override fun failure(error: Error, json: JSONObject?) {
                super.failure(error, json)
                mPayinSourceFrame?.visibility = View.GONE
            }

            override fun finished() {
                super.finished()
                mPaymentProgress?.visibility = View.GONE
            }
        })
    }

    /**
     * Picks the first source flagged primary, else the first in the list: [A, B(primary)] gives B
     * and [A, B] gives A. Null or empty gives null. As a side effect, a non-empty list switches
     * the card to its loaded colour.
     */
    private fun findDefaultPayinSource(payinSources: List<PayinSource>?): PayinSource? {
        val context = context ?: return null

        if (!payinSources.isNullOrEmpty()) {
            mPayinSourceFrame?.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightLightGray))
            for (payinSource in payinSources) {
                if (payinSource.primary == true) {
                    return payinSource
                }
            }
            return payinSources[0]
        }
        return null
    }

    /**
     * Turns the card into an add-source prompt with the owner line and icon hidden.
     * mCurrentSelectedPayinSource stays null, so tapping the frame asks the next screen to add a
     * new source.
     */
    private fun showAddNewPayinSource() {
        val context = context ?: return

        mPayinSourceFrame?.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightLightGray))
        mPayinSourceTitleView?.text = getString(R.string.add_new_pay_in_source_title)
        mPayinSourceTitleView?.visibility = View.VISIBLE
        mPayinSourceOwnerView?.visibility = View.GONE
        mPayinSourceLayout?.visibility = View.VISIBLE
        mPayinSourceIcon?.visibility = View.GONE
    }

    /**
     * Used both for the default source and for one returned from the payin sources screen; each
     * selection triggers a fresh preview with that source's id.
     */
    private fun selectPayinSource(payinSource: PayinSource) {
        showPayinSource(payinSource)
        view?.let {
            previewBooking(it, EnumBookingPricingType.PRIVATE_WITH_PRICING, payinSource)
        }
    }

    private fun showPayinSource(payinSource: PayinSource) {
        val context = context ?: return
        // Enables the action from the switch state first, and an unavailable source disables it
        // again below. The end state is therefore checked AND available, matching the switch
        // listener.
        enableActionView(mAcceptTermsAndConditions?.isChecked ?: false)

        mCurrentSelectedPayinSource = payinSource

        mPayinSourceFrame?.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightLightGray))
        mPayinSourceTitleView?.visibility = View.VISIBLE
        mPayinSourceOwnerView?.visibility = View.VISIBLE
        mPayinSourceRemarkView?.visibility = View.GONE
        mPayinSourceLayout?.visibility = View.VISIBLE
        mPayinSourceIcon?.visibility = View.VISIBLE

        mPayinSourceTitleView?.text = PrintHelper.getPayinSourceTitle(context, payinSource)
        mPayinSourceTitleView?.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark))
        mPayinSourceOwnerView?.text = PrintHelper.getPayinSourceOwner(context, payinSource)
        mPayinSourceIcon?.setImageResource(PrintHelper.getPayinSourceTypeIcon(payinSource))

        // An unavailable source shows its reason in place of the owner, with a greyed title.
        if (payinSource.availability != EnumPayinSourceAvailability.AVAILABLE) {
            enableActionView(false)
            mPayinSourceOwnerView?.visibility = View.GONE
            mPayinSourceRemarkView?.visibility = View.VISIBLE
            mPayinSourceRemarkView?.text = payinSource.reasonForUnavailability
            mPayinSourceTitleView?.setTextColor(ContextCompat.getColor(context, R.color.colorLightGray))
        }
    }

    /**
     * The result arrives in couponsActivityResultLauncher, which feeds the chosen code to
     * updatePricing.
     */
    private fun openCouponManager() {
        activity?.let {
            val intent = Intent(it, CouponsActivity::class.java)
            intent.putExtra("ARGUMENT_SELECTION_MODE", true)
            couponsActivityResultLauncher.launch(intent)
            it.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        }
    }

    /**
     * Validates a coupon code on the server and updates the coupon section. A null, empty or
     * whitespace-only code, such as the null sent by the remove button, clears the coupon without
     * a request; for example, "  " trims to empty.
     */
    protected open fun updatePricing(couponCode: String?) {
        if (couponCode == null || TextUtils.isEmpty(couponCode.trim())) {
            updateCouponUsage(false)
            return
        }

        activity?.let { context ->
            showGlobalProgress()

            val parameter = ParamsForGraphitiCallBuilder()
            // Fetches the coupons resource with the code as the second path element. A failed
            // lookup calls updateCouponUsage(false), which drops any earlier coupon.
            Api.GraphitiApi<GraphitiGenericResponse<Coupon>>().getGraphitiCallResults(context, GraphitiGenericResponse(Coupon::class.java).classType, listOf("coupons", couponCode),
                    parameter.export(), object : BasicCallback<GraphitiGenericResponse<Coupon>>(context) {

                        override fun success(t: GraphitiGenericResponse<Coupon>) {
                            mValidatedCoupon = t.data
                            updateCouponUsage(true)
                        }

                        override fun failure(error: Error, json: JSONObject?) {
                            super.failure(error, json)
                            updateCouponUsage(false)
                        }

                        override fun finished() {
                            dismissGlobalProgress()
                        }
                    })
        }
    }

    /**
     * Resets every coupon field first so nothing from an earlier coupon lingers. It then fills
     * them for a valid coupon, or otherwise hides the section and shows the select button. Without
     * a context it returns before touching any state.
     */
    protected open fun updateCouponUsage(isCouponValid: Boolean) {
        val context = context ?: return

        mIsCouponValid = isCouponValid
        mSelectedCouponTitle?.text = ""
        mSelectedCouponNotes?.visibility = View.GONE
        mSelectedCouponNotes?.text = ""
        mSelectedCouponNotes?.setTextColor(ContextCompat.getColor(context, R.color.errorBackground))
        mSelectedCouponValue?.text = ""
        mRemoveCouponButton?.visibility = View.VISIBLE

        if (isCouponValid) {
            mSelectedCouponLayout?.visibility = View.VISIBLE
            mSelectCoupon?.visibility = View.GONE

            mSelectedCouponTitle?.apply {
                // The label is preferred; the raw code is shown only when the label is null.
                text = mValidatedCoupon?.label ?: mValidatedCoupon?.code
            }

            // The lost-value note appears only for non-zero cents: 250 cents shows the formatted
            // amount, while 0 or a missing value shows nothing.
            if ((mValidatedCoupon?.lostValue?.cents ?: 0) != 0) {
                mSelectedCouponNotes?.visibility = View.VISIBLE
                mSelectedCouponNotes?.text = context.getString(R.string.confirm_booking_used_coupon_lost_value,
                        mValidatedCoupon?.lostValue?.formatted)
            }
            mSelectedCouponValue?.text = mValidatedCoupon?.value?.formatted

            // Auto-applied coupons cannot be removed. The grey hint is used only when no
            // lost-value note already occupies the notes line.
            if (mValidatedCoupon?.autoApply == true) {
                mRemoveCouponButton?.visibility = View.GONE
                if (mSelectedCouponNotes?.text == "") {
                    mSelectedCouponNotes?.text = context.getString(R.string.coupon_applied_automatically_hint)
                    mSelectedCouponNotes?.setTextColor(ContextCompat.getColor(context, R.color.colorLightGray))
                    mSelectedCouponNotes?.visibility = View.VISIBLE
                }
            }
        } else {
            mValidatedCoupon = null
            mSelectedCouponLayout?.visibility = View.GONE
            mSelectCoupon?.visibility = View.VISIBLE
        }
        // The remove label follows the button's visibility and stays hidden when the button is not
        // bound.
        view?.findViewById<View>(R.id.remove_coupon_label)?.visibility = mRemoveCouponButton?.visibility ?: View.GONE
    }

    /**
     * Binds the priced private views, makes the payin card open the selection screen, starts
     * loading sources, and wires the coupon controls.
     */
    private fun handlePrivatePaymentRelatedLayout(view: View) {
        mPayinSourceFrame = view.findViewById(R.id.payin_source_frame)
        mPayinSourceFrame?.setOnClickListener {
            activity?.let { context ->
                val intent = Intent(context, PayInSourcesActivity::class.java)
                intent.putExtra("ARGUMENT_PAYIN_SOURCE_SELECTION_MODE", true)
                // When no source has been shown yet, the payin sources screen is asked to start by
                // adding a new one.
                if (mCurrentSelectedPayinSource == null) {
                    intent.putExtra("ARGUMENT_SHOULD_ADD_NEW_PAYIN_SOURCE", true)
                }
                payInSourcesActivityResultLauncher.launch(intent)
                context.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
            }
        }

        removeFocus()
        checkPayInSources()

        mSelectCoupon = view.findViewById(R.id.select_coupon)
        mSelectCoupon?.setOnClickListener { openCouponManager() }

        mRemoveCouponButton = view.findViewById(R.id.remove_coupon)
        // Removing a coupon calls updatePricing(null), which clears it without a server call.
        mRemoveCouponButton?.setOnClickListener { updatePricing(null) }

        mSelectedCouponLayout = view.findViewById(R.id.layout_selected_coupon)
        mSelectedCouponLayout?.setOnClickListener { openCouponManager() }
        mSelectedCouponTitle = view.findViewById(R.id.coupon_title)
        mSelectedCouponNotes = view.findViewById(R.id.coupon_notes)
        mSelectedCouponValue = view.findViewById(R.id.coupon_value)
    }

    /**
     * Rebinds the reference fields to the private layout's views and applies the requirement flag;
     * it is called from the preview callback.
     */
    internal fun handlePrivateNonPaymentRelatedLayout(view: View) {
        mCustomerReference = view.findViewById(R.id.private_customer_reference)
        layoutCustomerReference = view.findViewById(R.id.private_customer_reference_layout)
        customerReferenceFrame = view.findViewById(R.id.private_customer_reference_frame)

        handleCustomerReference()
    }

    /* #################################################################################################
        commercial booking items
       #################################################################################################
    */
    internal fun handleCommercialPaymentLayout(view: View) {
        // The commercial root is revealed here for a required reference, and in showCostCenters
        // for cost centers.
        if (mWithCustomerReference == true) {
            mCommercialPaymentRoot?.visibility = View.VISIBLE

        }

        // The commercial path can call this twice; the second call simply binds the same views
        // again.
        mCustomerReference = view.findViewById(R.id.customer_reference)
        layoutCustomerReference = view.findViewById(R.id.customer_reference_layout)
        customerReferenceFrame = view.findViewById(R.id.customer_reference_frame)

        mWithCostCenter = TeamHelper.featureCostCenters()
        handleCostCenters(view)
        handleCustomerReference()
    }

    private fun handleCostCenters(view: View) {
        // The cost-center list comes from the SDK's selected team. A null list forces
        // mWithCostCenter to false even when the feature is on.
        val costCenters: List<CostCenter>? = Api.getInstance().selectedTeam?.costCenters

        if (mWithCostCenter == true && costCenters != null) {
            showCostCenters(view, costCenters)
        } else {
            mWithCostCenter = false
        }
    }

    /**
     * Several cost centers get a spinner; exactly one is shown as plain text. The size checks use
     * the raw list while the adapter drops entries lacking an id or name. With an empty list
     * neither branch runs, so the spinner and text keep their earlier visibility.
     */
    private fun showCostCenters(view: View, costCenters: List<CostCenter>) {
        mCommercialPaymentRoot?.visibility = View.VISIBLE

        val costCenterTextView = view.findViewById<TextView>(R.id.cost_center)
        val labelCostCenter = view.findViewById<TextView>(R.id.label_cost_center)

        view.findViewById<View>(R.id.cost_center_frame)?.visibility = View.VISIBLE
        labelCostCenter?.visibility = View.VISIBLE
        mCostCenterSpinner?.adapter = CostCenterEntry.fromList(context, costCenters)

        if (costCenters.size > 1) {
            mCostCenterSpinner?.visibility = View.VISIBLE
            costCenterTextView?.visibility = View.GONE
        } else if (costCenters.size == 1) {
            mCostCenterSpinner?.visibility = View.GONE
            costCenterTextView?.visibility = View.VISIBLE
            costCenterTextView?.text = costCenters[0].name
        }
    }

    /**
     * Shows the reference fields only when a reference is required. The Done key then moves focus
     * away and hides the keyboard, returning true to mark the action handled; other actions return
     * false for default handling.
     */
    private fun handleCustomerReference() {
        if (mWithCustomerReference == true) {
            customerReferenceFrame?.visibility = View.VISIBLE
            layoutCustomerReference?.visibility = View.VISIBLE
            mCustomerReference?.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    removeFocus()
                    KeyboardHelper.hideKeyboard(context, mCustomerReference)
                    return@setOnEditorActionListener true
                }
                false
            }
        } else {
            customerReferenceFrame?.visibility = View.GONE
            layoutCustomerReference?.visibility = View.GONE
        }
    }

    /**
     * PRIVATE_WITH_PRICING is the only mode that loads payin sources and wires coupons; the other
     * two preview immediately.
     */
    protected enum class EnumBookingPricingType {
        PRIVATE_WITH_PRICING, PRIVATE_WITHOUT_PRICING,
        COMMERCIAL
    }

    /* #################################################################################################
        activity results
       #################################################################################################
    */
    private val couponsActivityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only an OK result carrying a coupon re-runs validation with its code; cancelling
            // keeps the current coupon state.
            val data: Intent? = result.data
            val coupon: Coupon? = data?.getParcelableExtra("RESULT_SELECTED_COUPON")
            if (coupon != null) {
                updatePricing(coupon.code)
            }
        }
    }

    /**
     * Registered in a property initializer like the coupon launcher, which satisfies the Activity
     * Result API's rule that registration happen before the fragment is created. An OK result with
     * a source selects it and previews again.
     */
    private val payInSourcesActivityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data: Intent? = result.data
            val payinSource: PayinSource? = data?.getParcelableExtra("RESULT_SELECTED_PAYIN_SOURCE")
            if (payinSource != null) {
                selectPayinSource(payinSource)
            }
        }
    }

    /* #################################################################################################
        classes
       #################################################################################################
    */
    protected class CostCenterEntry(val id: Int, val name: String) {

        /**
         * ArrayAdapter displays each item's toString, so the spinner shows the cost-center name.
         */
        override fun toString(): String {
            return name
        }

        companion object {
            /**
             * Builds a spinner adapter from cost centers, skipping any without an id or name: [(1,
             * name A), (no id, name B)] yields one entry. A null context returns null, and a null
             * list gives an empty adapter.
             */
            fun fromList(context: Context?, costCenters: List<CostCenter>?): ArrayAdapter<CostCenterEntry>? {
                if (context == null) {
                    return null
                }

                val costCenterList = costCenters ?: emptyList()
                val entries: MutableList<CostCenterEntry> = ArrayList(costCenterList.size)
                for (costCenter: CostCenter in costCenterList) {
                    val id = costCenter.id
                    val name = costCenter.name
                    if (id != null && name != null) {
                        entries.add(CostCenterEntry(id, name))
                    }
                }
                return ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, entries)
            }
        }
    }

    /* #################################################################################################
        navigation
       #################################################################################################
    */
    abstract fun isFinishingActivityAllowed(): Boolean

    /**
     * Progress is shown only when the host is ConfirmPurchaseActivity; in any other host both
     * helpers do nothing.
     */
    protected fun showGlobalProgress() {
        if (activity is ConfirmPurchaseActivity) {
            (activity as ConfirmPurchaseActivity).showGlobalProgress()
        }
    }

    protected fun dismissGlobalProgress() {
        if (activity is ConfirmPurchaseActivity) {
            (activity as ConfirmPurchaseActivity).dismissGlobalProgress()
        }
    }
}
