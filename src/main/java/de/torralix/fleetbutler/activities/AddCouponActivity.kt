/*
 * Modal screen where the user either enters a coupon code or picks a coupon to buy from a list. A
 * typed code is sent to the wallet API through the done button or the keyboard's Done action.
 * Tapping a listed coupon launches ConfirmPurchaseActivity for a result. If that purchase returns
 * OK, this screen also returns OK and closes. The close button returns CANCELED. mCouponCode is
 * shared by the submit, text-watcher and focus-removal paths.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.PurchasableCouponsAdapter
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.KeyboardHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.BuyableCoupon

class AddCouponActivity: ModalActivity() {

    /**
     * The done-button listener is set before this field is assigned, but its lambda reads the
     * field only at click time, by which point it is set.
     */
    private var mCouponCode: TextInputEditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_coupon)
        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)
        val adapter = PurchasableCouponsAdapter()
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        // Only its orientation, vertical by default, is used here, to set the divider direction.
        val llm = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, llm.orientation))

        val emptyView = findViewById<View>(R.id.empty)
        adapter.applyScrollListener(recyclerView, LinearLayoutManager(this))
        adapter.applyEmptyState(recyclerView , emptyView)

        adapter.setOnItemClickListener { _, data: BuyableCoupon? ->
            showConfirmPurchase(data!!
            )
        }

        val mDoneButton: ImageButton? = findViewById(R.id.done)
        mDoneButton?.setOnClickListener {
            addNewCoupon(mCouponCode?.text?.toString())
        }

        mCouponCode = findViewById(R.id.coupon_code)
        mCouponCode?.addTextChangedListener(CouponCodeTextWatcher(mDoneButton, this))
        // Only IME Done submits and consumes the event; other actions return false so the default
        // handling still runs.
        mCouponCode?.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    addNewCoupon(mCouponCode?.text?.toString())
                    true
                }
                else -> false
            }
        }

        findViewById<View>(R.id.close).setOnClickListener{
            setResult(Activity.RESULT_CANCELED)
            finishActivity()
        }
    }

    private fun addNewCoupon(couponCode: String?) {
        // Focus is removed and the keyboard hidden even for a blank code, so an empty submit only
        // dismisses the keyboard.
        this.removeFocus()
        // Null, empty or whitespace-only input makes no API call; for example "  " is ignored.
        if (couponCode != null && !couponCode.isBlank()) {
            showGlobalProgress()
            val builder = Api.ParamsForAddCouponToWalletBuilder()
            builder.setCode(couponCode)
            Api.getInstance().addCouponToWallet(this, builder, AddCouponCallback(this))
        }
    }

    private fun showConfirmPurchase(coupon: BuyableCoupon) {
        val intent = Intent(this, ConfirmPurchaseActivity::class.java)
        intent.putExtra("ARGUMENT_CONFIRMATION_CONTEXT", ConfirmPurchaseActivity.EnumConfirmationContext.DISCOUNT_CODE_PURCHASE)
        intent.putExtra("ARGUMENT_COUPON", coupon)
        confirmPurchaseActivityResultLauncher.launch(intent)
        // Called after launch, so the confirmation screen slides up from the bottom while this one
        // holds still.
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    private fun removeFocus() {
        // Moving focus to the title takes it off the code field before the keyboard is hidden.
        findViewById<View>(R.id.title).requestFocus()
        KeyboardHelper.hideKeyboard(this, mCouponCode)
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "add_coupon")
    }

    private fun finishActivity() {
        finish()
        overridePendingTransitionExit()
    }

    /**
     * Registered in a property initializer, so registration happens during construction, before
     * the activity starts, as the Activity Result API requires.
     */
    private val confirmPurchaseActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finishActivity()
            }
        }

    companion object {
        const val ARGUMENT_SELECTION_MODE = "ARGUMENT_SELECTION_MODE"
    }
}
