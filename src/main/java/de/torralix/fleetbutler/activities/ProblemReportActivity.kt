/*
 * Shows three problem types (damage, cleanliness, other) for the booking passed in the launching
 * intent and sends a tap on one to the matching screen. onCreate reads the booking and wires the
 * adapter's click listener to onProblemReportItemClicked, which picks an open method by type. The
 * damage path is asynchronous: it requests the damage protocol, stores it offline on success or
 * loads the stored copy on failure, keeps the result in mFetchedDamageProtocol, and only in
 * finished() decides which screen to open. Each open method returns silently when the booking or
 * its id is missing.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.ProblemReportAdapter
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.DamageHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamageProtocol
import java.io.Serializable
import org.json.JSONObject

class ProblemReportActivity : IndividualActivity(){

    var mBooking: Booking? = null
    /**
     * Holds the protocol from the latest damage request; success() and failure() set it and
     * finished() reads it to choose the next screen.
     */
    private var mFetchedDamageProtocol: DamageProtocol? = null

    companion object {
        const val ARGUMENT_BOOKING: String = "ARGUMENT_BOOKING"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_problem_report)

        setupToolbarWithHome()

        // Stays null if the extra is missing, and every open method then does nothing.
        mBooking = intent.getParcelableExtra(ARGUMENT_BOOKING)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val enumList = listOf(ProblemReportAdapter.EnumProblemReportType.DAMAGE_REPORT, ProblemReportAdapter.EnumProblemReportType.CLEANLINESS_REPORT, ProblemReportAdapter.EnumProblemReportType.OTHER)
        val adapter = ProblemReportAdapter(enumList, object: ProblemReportAdapter.OnProblemReportClickListener{
            override fun onProblemReportClick(problemReportType: ProblemReportAdapter.EnumProblemReportType) {
                onProblemReportItemClicked(problemReportType)
            }
        })
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        val layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        recyclerView.layoutManager = layoutManager
    }


    override fun setScreenName(){
        AnalyticsHelper.trackCustomScreen(this, "problem_report")
    }


    /**
     * Public so the adapter listener created in onCreate can call it; each of the three listed
     * types maps to one open method.
     */
    fun onProblemReportItemClicked(type: ProblemReportAdapter.EnumProblemReportType){
        when(type){
            ProblemReportAdapter.EnumProblemReportType.DAMAGE_REPORT -> {
                openDamageReport()
            }
            ProblemReportAdapter.EnumProblemReportType.CLEANLINESS_REPORT -> {
                openCleanlinessReport()
            }
            ProblemReportAdapter.EnumProblemReportType.OTHER -> {
                openOtherProblemReport()
            }
        }
    }

    private fun openDamageReport() {
        // Without a booking id no request is made and no progress indicator is shown.
        val bookingId = mBooking?.id ?: return
        showGlobalProgress()

        // Navigation is decided in finished(), using whatever success() or failure() stored in
        // mFetchedDamageProtocol.
        Api.getInstance().getDamageProtocol(this, bookingId, object : BasicCallback<DamageProtocol>(this){
            override fun success(damageProtocol: DamageProtocol) {
                super.success(damageProtocol)

                // The car id is narrowed with toInt() for the offline store; a booking without a
                // car stores nothing, but the protocol is still kept below.
                mBooking?.car?.id?.let { carId ->
                    DamageHelper.updateOfflineRemoteDamageProtocol(this@ProblemReportActivity, carId.toInt(), damageProtocol)
                }

                mFetchedDamageProtocol = damageProtocol
            }

            override fun failure(error: Callback.Error, result: JSONObject?) {
                // A missing connection skips the base failure handling, while other errors go to
                // super.failure(). In every case the offline copy for the car is loaded as a
                // fallback.
                if(error != Callback.Error.NO_CONNECTION){
                    super.failure(error, result)
                }

                // The network request failed
                // Get offline damage protocol
                mBooking?.car?.id?.let { carId ->
                    mFetchedDamageProtocol = DamageHelper.getOfflineRemoteDamageProtocol(this@ProblemReportActivity, carId.toInt())
                }
            }

            override fun finished() {
                super.finished()

                // Dismissed before the early return below so the indicator is cleared on every
                // path.
                dismissGlobalProgress()

                // Null means neither the request nor the offline store produced a protocol.
                if(mFetchedDamageProtocol == null){
                    // In case the fetching of the remote damage protocol fails, do nothing
                    return
                }

                // Only an empty list opens the creation form; if categories is null, size is null,
                // which is not 0, so the protocol screen is opened instead.
                if(mFetchedDamageProtocol?.categories?.size == 0){
                    // Only open damage creation form
                    // Function makes sure booking isn't null
                    mBooking?.let {
                        val intent = Intent(this@ProblemReportActivity, DamagesActivity::class.java)
                        intent.putExtra("ARGUMENT_BOOKING", mBooking)
                        startActivity(intent)
                        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
                    }
                }else{
                    val intent = Intent(this@ProblemReportActivity, DamageProtocolActivity::class.java)
                    intent.putExtra("ARGUMENT_DAMAGE_PROTOCOL", mFetchedDamageProtocol)
                    intent.putExtra("ARGUMENT_BOOKING", mBooking)
                    // REORDER_TO_FRONT brings an existing DamageProtocolActivity in this task
                    // forward instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                    overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
                }
            }
        })
    }

    private fun openOtherProblemReport(){
        mBooking ?: return

        val intent = Intent(this, SubmitProblemActivity::class.java)
        intent.putExtra("ARGUMENT_SCOPE", "problem_report")
        // The cast to Serializable? makes putExtra pick its Serializable overload for the id.
        intent.putExtra("ARGUMENT_BOOKING_ID", mBooking?.id as Serializable?)
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.fade_in, R.anim.hold)
    }


    private fun openCleanlinessReport(){
        // Narrowed to Int here, so CleanlinessActivity gets an int extra, whereas
        // SubmitProblemActivity gets a Serializable under the same key.
        val id = (mBooking?.id ?: return).toInt()
        val intent = Intent(this, CleanlinessActivity::class.java)
        intent.putExtra("ARGUMENT_BOOKING_ID", id)
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }


    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

}
