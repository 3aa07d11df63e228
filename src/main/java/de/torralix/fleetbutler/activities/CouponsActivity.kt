/*
 * Lists the user's coupons through CouponsAdapter. When opened with ARGUMENT_SELECTION_MODE true,
 * it returns the tapped coupon to the caller under RESULT_SELECTED_COUPON and finishes. Adding a
 * coupon starts AddCouponActivity with the same selection flag. On an OK result, the list reloads
 * and a success acknowledgement is shown for 3000 ms.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.activity.result.contract.ActivityResultContracts
import com.tapadoo.alerter.Alert
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.CouponsAdapter
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper

/**
 * This activity shows the coupons of the user.
 */
class CouponsActivity: IndividualActivity() {

    /**
     * Read once in onCreate; it configures the adapter and, when false, makes item clicks do
     * nothing here.
     */
    private var mIsInSelectionMode: Boolean = false

    var mCouponsAdapter: CouponsAdapter? = null

    /**
     * Holds the acknowledgement shown after a coupon was added.
     */
    internal var mAlertView: Alert? = null

    companion object {
        const val ARGUMENT_SELECTION_MODE = "ARGUMENT_SELECTION_MODE"
        const val RESULT_SELECTED_COUPON = "RESULT_SELECTED_COUPON"
    }

    /**
     * Registered as a field initializer, since the Activity Result API needs registration before
     * the activity is started; a result other than RESULT_OK leaves the list and alert untouched.
     */
    private val addCouponActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if(result.resultCode == Activity.RESULT_OK) {
            mCouponsAdapter?.reload(this, false)
            mAlertView = AcknowledgementHelper.showAcknowledgement(this, getString(R.string.add_coupon_success_message), 3000, AcknowledgementHelper.EnumAlertContext.SUCCESS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupons)
        setupToolbarWithHome()

        mIsInSelectionMode = intent.getBooleanExtra(ARGUMENT_SELECTION_MODE, false)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)

        mCouponsAdapter = CouponsAdapter(mIsInSelectionMode)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = mCouponsAdapter
        val layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        val emptyStateLayout = findViewById<View>(R.id.empty)
        mCouponsAdapter?.applyScrollListener(recyclerView, LinearLayoutManager(this))
        mCouponsAdapter?.applyEmptyState(recyclerView, emptyStateLayout)
        mCouponsAdapter?.setOnItemClickListener { _, coupon ->
            if(mIsInSelectionMode) {
                val intent = Intent()
                // The cast makes the Intent store the coupon as a Parcelable extra and throws
                // ClassCastException if the coupon type is not Parcelable.
                intent.putExtra(RESULT_SELECTED_COUPON, coupon as Parcelable)
                setResult(Activity.RESULT_OK, intent)
                // The result is set before finishing so the caller receives the chosen coupon.
                overridePendingTransitionAndFinish()
            }
        }

        findViewById<View>(R.id.add_coupon).setOnClickListener {
            addNewCoupon()
        }
    }

    private fun addNewCoupon() {
        val intent = Intent(this, AddCouponActivity::class.java)
        // Forwards the selection flag so the add screen runs in the same mode.
        intent.putExtra(ARGUMENT_SELECTION_MODE, mIsInSelectionMode)
        addCouponActivityResultLauncher.launch(intent)
        // Runs right after launch so the slide-from-bottom animation applies to the screen just
        // started.
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "coupons")
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        // Finishing is done by overridePendingTransitionAndFinish rather than default up
        // navigation.
        return false
    }
}
