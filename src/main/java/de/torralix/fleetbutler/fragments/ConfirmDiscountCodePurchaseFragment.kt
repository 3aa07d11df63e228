/*
 * Confirms the purchase of a discount code coupon, building on ConfirmPurchaseFragment's shared
 * views for legal documents, terms acceptance and payment source. The coupon comes from the
 * arguments bundle. setupViews fills in the coupon's label, validity, description, value and
 * price, then disables the confirm button. A click on the button sends the coupon id, the terms
 * acceptance and the chosen payin source to buyCouponCode. On success the host activity finishes
 * with RESULT_OK.
 */
package de.torralix.fleetbutler.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.ConfirmPurchaseActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Attachment
import de.torralix.fleetbutler_sdk.models.BookableExtra
import de.torralix.fleetbutler_sdk.models.BuyableCoupon
import de.torralix.fleetbutler_sdk.models.Coupon

class ConfirmDiscountCodePurchaseFragment : ConfirmPurchaseFragment() {

    private var mCoupon: BuyableCoupon? = null
    private var mConfirmPurchaseButton: Button? = null
    private var mPriceText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mCoupon = it.getParcelable(ARGUMENT_COUPON)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView =
            inflater.inflate(R.layout.fragment_confirm_discount_code_purchase, container, false)

        // The list is copied into an ArrayList because setupViews takes that type. It is null when
        // the coupon or its legal documents are null.
        val legalDocs = mCoupon?.legalDocuments?.let {
            ArrayList(it)
        }

        mConfirmPurchaseButton = rootView.findViewById(R.id.confirm_purchase)
        // The button has to be looked up before this call, because the override ends with
        // enableActionView(false), which colors and disables it. No bookable extras are passed,
        // and pricing is marked as present.
        setupViews(rootView, legalDocs, null, true, true)

        mConfirmPurchaseButton?.setOnClickListener {
            // Nothing is sent when the coupon or its id is null. The id is passed in its string
            // form.
            mCoupon?.id?.let {
                confirmPurchase(it.toString())
            }
        }

        return rootView
    }

    override fun setupViews(
        view: View,
        legalDocs: ArrayList<Attachment>?,
        selectedBookableExtras: List<BookableExtra>?,
        hasPricing: Boolean,
        isPrivate: Boolean?,
        carId: Int?
    ) {
        super.setupViews(
            view,
            legalDocs,
            selectedBookableExtras,
            hasPricing,
            isPrivate,
            carId
        )

        mPriceText = view.findViewById(R.id.price_text)

        // The coupon picker is hidden, since the item being bought is itself a coupon.
        mSelectCoupon?.visibility = View.GONE

        mPriceText?.text = mCoupon?.totalToPay?.formatted

        mAcceptTermsAndConditions?.text =
            getString(R.string.discount_code_purchase_confirm_terms_of_use_accept_label)

        val duration = view.findViewById<TextView>(R.id.coupon_validity_duration)
        val title = view.findViewById<TextView>(R.id.coupon_title)
        val description = view.findViewById<TextView>(R.id.coupon_description)
        val value = view.findViewById<TextView>(R.id.coupon_value)

        title?.let {
            it.text = mCoupon?.label
        }

        duration?.let {
            val validity = mCoupon?.validityPeriod

            it.text = context?.getString(R.string.coupon_valid_for_text, validity?.formatted)
        }

        // The description starts hidden and is shown only when the coupon has one.
        description?.visibility = View.GONE
        mCoupon?.let {

            it.description?.let { desc ->

                description?.visibility = View.VISIBLE
                description?.text = desc
            }
        }

        value?.let {
            it.text = mCoupon?.value?.formatted
        }

        // The confirm button starts disabled.
        enableActionView(false)
    }

    /**
     * Without a context the whole body is skipped, so the button keeps both its color and its
     * enabled state.
     */
    override fun enableActionView(isEnabled: Boolean) {

        context?.let {
            mConfirmPurchaseButton?.setBackgroundColor(
                ContextCompat.getColor(
                    it,
                    if (isEnabled) {
                        R.color.colorAccent
                    } else {
                        R.color.colorLightLightGray
                    }
                )
            )

            mConfirmPurchaseButton?.isEnabled = isEnabled
        }
    }

    private fun confirmPurchase(couponId: String) {

        showGlobalProgress()

        val params = Api.ParamsForBuyCouponCodeBuilder()
        // Terms acceptance is added only if the checkbox view exists, and the payin source only if
        // one with an id is selected; that id is converted with toInt.
        mAcceptTermsAndConditions?.let {
            params.setTermsAcceptance(it.isChecked)
        }
        mCurrentSelectedPayinSource?.id?.let {
            params.setPayinSourceId(it.toInt())
        }

        activity?.let {
            Api.getInstance().buyCouponCode(
                it,
                couponId,
                params,
                object : BasicCallback<Coupon>(it) {

                    override fun success(t: Coupon) {
                        super.success(t)

                        // Here it is the activity captured by the let above, so the activity that
                        // sent the request is the one that gets finished.
                        finishCurrentActivity(it)
                    }

                    override fun finished() {
                        super.finished()

                        dismissGlobalProgress()
                    }
                }
            )
        }
    }

    /**
     * RESULT_OK is set before finishing so the caller sees a successful purchase. A
     * ConfirmPurchaseActivity is closed through its own finishActivity, and any other activity
     * through plain finish.
     */
    fun finishCurrentActivity(activity: Activity) {

        activity.setResult(Activity.RESULT_OK)

        val currentActivity = activity
        if (currentActivity is ConfirmPurchaseActivity) {
            currentActivity.finishActivity()
        } else {
            activity.finish()
        }

    }

    /**
     * Always returns true for this purchase type.
     */
    override fun isFinishingActivityAllowed(): Boolean {
        return true
    }

    companion object {
        const val ARGUMENT_COUPON = "ARGUMENT_COUPON"

        fun newInstance(
            coupon: BuyableCoupon?
        ): ConfirmDiscountCodePurchaseFragment {
            return ConfirmDiscountCodePurchaseFragment()
                .apply {
                    arguments = Bundle().apply {
                        putParcelable(ARGUMENT_COUPON, coupon)
                    }
                }
        }
    }
}
