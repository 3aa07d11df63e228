/*
 * Builds a price breakdown screen that shows tariff rows, penalty fee rows, or both, depending on
 * the intent extras. A tariff passed in the intent is shown directly. Otherwise the car's tariff
 * is fetched from the API, and fees come from a Graphiti penalties query. Tariff rows collect in
 * tariffSlotsToShow, and tariffsStartIndex marks where the tariff's own slots begin after any
 * pricing breakdown rows. improveTariffs must run before the first setupPricingDetailsRecyclerView
 * call, because the adapter captures minimalChargeValue, pricing and tariffsStartIndex only when
 * it is created. Each loader shows the global progress indicator and dismisses it in its
 * callback's finished().
 */
package de.torralix.fleetbutler.activities

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.FeesAdapter
import de.torralix.fleetbutler.adapter.PricingDetailsAdapter
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.TimeHelper
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiPenalty
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Currency
import de.torralix.fleetbutler_sdk.models.EnumPenaltyReason
import de.torralix.fleetbutler_sdk.models.Pricing
import de.torralix.fleetbutler_sdk.models.Tariff
import de.torralix.fleetbutler_sdk.models.TariffSlot

class PricingDetailsActivity : IndividualActivity() {

    /**
     * Intent extra keys read in onCreate: ARGUMENT_TARIFF_TO_SHOW and ARGUMENT_PRICING hold
     * parcelables, ARGUMENT_CAR_ID holds an int, and the rest hold booleans.
     */
    companion object {
        const val ARGUMENT_TARIFF_TO_SHOW = "ARGUMENT_TARIFF_TO_SHOW"
        const val ARGUMENT_SHOW_TARIFFS = "ARGUMENT_SHOW_TARIFFS"
        const val ARGUMENT_SHOW_FEES = "ARGUMENT_SHOW_FEES"
        const val ARGUMENT_CAR_ID = "ARGUMENT_CAR_ID"
        const val ARGUMENT_PRICING = "ARGUMENT_PRICING"
        const val ARGUMENT_IS_PRIVATE = "ARGUMENT_IS_PRIVATE"
    }

    /**
     * Set by improveTariffs from the tariff and handed to PricingDetailsAdapter only when that
     * adapter is first built.
     */
    private var minimalChargeValue: Currency? = null
    /**
     * When null, loadTariffs adds no breakdown rows and shows only the tariff's own slots.
     */
    var pricing: Pricing? = null
    private var showTariffs = false
    private var showFees = false
    private var tariffToShow: Tariff? = null
    /**
     * -1 means no car id was passed; loadTariffs sends this value as the car id string.
     */
    private var carId = -1
    private var isPrivate = false
    /**
     * Stays -1 if the tariff has no slot list. Example: a positive base fee, two detail entries
     * and the sum row give 4 breakdown rows, so this becomes 4.
     */
    var tariffsStartIndex = -1
    /**
     * Only appended to, never cleared; the adapter receives this list on every setup call.
     */
    val tariffSlotsToShow: ArrayList<TariffSlot> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pricing_details)
        setupToolbarWithHome()
        showTariffs = intent.getBooleanExtra(ARGUMENT_SHOW_TARIFFS, false)
        showFees = intent.getBooleanExtra(ARGUMENT_SHOW_FEES, false)
        carId = intent.getIntExtra(ARGUMENT_CAR_ID, -1)
        pricing = intent.getParcelableExtra(ARGUMENT_PRICING)
        isPrivate = intent.getBooleanExtra(ARGUMENT_IS_PRIVATE, false)
        tariffToShow = intent.getParcelableExtra(ARGUMENT_TARIFF_TO_SHOW)
        // Finishes right away when there is no tariff, no fee display and no car id. With a car id
        // but neither flag set, nothing is loaded.
        if (tariffToShow == null && !showFees && carId == -1) {
            overridePendingTransitionAndFinish()
        } else {
            // A passed tariff takes precedence, so the tariffs and fees flags are ignored in that
            // case.
            if (tariffToShow != null) {
                showPassedTariff(tariffToShow!!)
            } else {
                if (showTariffs) {
                    loadTariffs()
                }
                if (showFees) {
                    // When only fees are loaded, the screen gets the fees title and the fees list
                    // loses its top margin.
                    if (!showTariffs) {
                        title = getString(R.string.booking_fees_row_title)
                        //Remove margin top
                        val recyclerView = findViewById<RecyclerView>(R.id.fees_recycler_view)
                        val mlp = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
                        mlp.topMargin = 0
                        recyclerView.layoutParams = mlp
                    }
                    loadFees()
                }
            }
        }
    }

    private fun loadTariffs() {
        showGlobalProgress()
        val params = Api.ParamsForGetCarTariffBuilder()
        // The private flag is forwarded to the tariff request.
        params.setIsPrivate(isPrivate)
        Api.getInstance().getCarTariff(
            this,
            carId.toString(),
            params,
            object : BasicCallback<Tariff>(this) {

                override fun success(t: Tariff) {
                    super.success(t)
                    // Breakdown rows are built only when both pricing and its details are
                    // non-null. They come in this order: base fee, one row per detail entry, km
                    // charge, minimum charge adjustment, then the sum.
                    pricing?.let { pricingNN ->
                        pricingNN.details?.let { details ->
                            pricingNN.baseFee?.let { baseFeeNN ->
                                baseFeeNN.cents?.let {
                                    // A base fee row is added only when its cents are known and
                                    // greater than zero.
                                    if (it > 0) {
                                        val baseFeeSlot = TariffSlot()
                                        baseFeeSlot.title = getString(R.string.tariff_slot_base_fee)
                                        baseFeeSlot.toPayPerUnit = pricingNN.baseFee
                                        tariffSlotsToShow.add(baseFeeSlot)
                                    }
                                }
                            }
                            details.forEach { detailsEntry ->
                                val newTariffSlot = TariffSlot()
                                val count = detailsEntry.count
                                val title = detailsEntry.title
                                val value = detailsEntry.toPayPerUnit?.formatted
                                // Example: count 3, title "Day" and formatted "12.00" give "3x Day
                                // (12.00)". A null part is rendered as the text "null".
                                newTariffSlot.title = "${count}x $title ($value)"
                                newTariffSlot.kmIncluded = detailsEntry.kmIncludedPerUnit
                                // The row shows the entry's total, not its per-unit price; the
                                // per-unit price appears only in the title.
                                newTariffSlot.toPayPerUnit = detailsEntry.total
                                tariffSlotsToShow.add(newTariffSlot)
                            }
                            pricingNN.kmToCharge?.let { kmToCharge ->
                                if (kmToCharge != 0) {
                                    val kmSlot = TariffSlot()
                                    kmSlot.title = "${kmToCharge}x ${getString(R.string.tariff_slot_kilometer_price)}"
                                    kmSlot.toPayPerUnit = pricingNN.kmCharge
                                    tariffSlotsToShow.add(kmSlot)
                                }
                            }
                            pricingNN.minimalValueAdjustmentCharge?.let {
                                // The row is kept when cents are null; only an explicit zero cents
                                // value hides it.
                                if (it.cents == null || it.cents != 0) {
                                    val valueAdjustmentSlot = TariffSlot()
                                    valueAdjustmentSlot.title = getString(R.string.booking_pricing_minimum_charge_value_title)
                                    valueAdjustmentSlot.toPayPerUnit = pricingNN.minimalValueAdjustmentCharge
                                    tariffSlotsToShow.add(valueAdjustmentSlot)
                                }
                            }
                            val sumSlot = TariffSlot()
                            sumSlot.title = getString(R.string.booking_costs_sum_label)
                            sumSlot.toPayPerUnit = pricingNN.totalToPay
                            // The sum row's included km come from PrintHelper, not from the detail
                            // entries.
                            sumSlot.kmIncluded = PrintHelper.getIncludedKm(pricingNN)
                            tariffSlotsToShow.add(sumSlot)
                        }
                    }
                    // The index is taken before addAll, so it points at the first tariff slot,
                    // which comes right after the breakdown rows.
                    improveTariffs(this@PricingDetailsActivity, t).tariffSlots?.let { tariffSlots ->
                        tariffsStartIndex = tariffSlotsToShow.size
                        tariffSlotsToShow.addAll(tariffSlots)
                    }
                    // Runs even when pricing is null, so the tariff slots still appear.
                    setupPricingDetailsRecyclerView()
                }

                override fun finished() {
                    super.finished()
                    dismissGlobalProgress()
                }
            })
    }

    private fun showPassedTariff(tariff: Tariff) {
        showGlobalProgress()
        // The rows are built on the main thread 100 ms after the progress indicator is shown.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            val improvedTariff = improveTariffs(this@PricingDetailsActivity, tariff)
            improvedTariff.tariffSlots?.let { tariffSlots ->
                tariffsStartIndex = tariffSlotsToShow.size
                tariffSlotsToShow.addAll(tariffSlots)
            }
            setupPricingDetailsRecyclerView()
            dismissGlobalProgress()
        }, 100)
    }

    /**
     * Mutates the given tariff and returns it. Example: slots [A, B], base fee 500 cents and a
     * non-null toPayPerKm give [base fee, A, B, km price].
     */
    @VisibleForTesting
    internal fun improveTariffs(context: Context, tariff: Tariff): Tariff {
        minimalChargeValue = tariff.minimalChargeValue
        tariff.baseFee?.let { baseFeeNN ->
            baseFeeNN.cents?.let {
                if (it > 0) {
                    val baseFeeSlot = TariffSlot()
                    baseFeeSlot.title = context.getString(R.string.tariff_slot_base_fee)
                    baseFeeSlot.toPayPerUnit = tariff.baseFee
                    // The list is created here only for the base fee row; the km row below has no
                    // such fallback.
                    if (tariff.tariffSlots == null) {
                        tariff.tariffSlots = ArrayList()
                    }
                    tariff.tariffSlots?.add(0, baseFeeSlot)
                }
            }
        }
        tariff.toPayPerKm?.let { toPayPerKm ->
            val kmSlot = TariffSlot()
            kmSlot.title = context.getString(R.string.tariff_slot_kilometer_price)
            kmSlot.toPayPerUnit = toPayPerKm
            // If the tariff had no slot list and no positive base fee, the list is still null here
            // and this row is dropped.
            tariff.tariffSlots?.add(kmSlot)
        }
        return tariff
    }

    @VisibleForTesting
    internal fun setupPricingDetailsRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.pricing_details_recycler_view)
        var adapter = recyclerView?.adapter
        // The first call builds the adapter with the values current at that moment. Later calls
        // only replace the entries and reload.
        if (adapter == null || adapter !is PricingDetailsAdapter) {
            recyclerView?.itemAnimator = DefaultItemAnimator()
            val layoutManager = LinearLayoutManager(this)
            // Set item dividers
            val dividerItemDecoration = DividerItemDecoration(this, layoutManager.orientation)
            recyclerView.addItemDecoration(dividerItemDecoration)
            recyclerView?.layoutManager = layoutManager
            adapter = PricingDetailsAdapter(tariffsStartIndex, pricing, minimalChargeValue)
            // The sticky header decoration needs the adapter typed as a
            // StickyRecyclerHeadersAdapter, hence the cast.
            val headersDecor = StickyRecyclerHeadersDecoration(adapter as StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>)
            recyclerView.addItemDecoration(headersDecor)
            recyclerView.adapter = adapter
            val emptyStateView = findViewById<View>(R.id.pricing_empty)
            // This layout manager is separate from the one attached to the list and is passed only
            // to the adapter's scroll listener.
            val scrollListenerLayoutManager = LinearLayoutManager(this)
            adapter.applyScrollListener(recyclerView, scrollListenerLayoutManager)
            adapter.applyEmptyState(recyclerView, emptyStateView)
        }
        adapter.setEntries(tariffSlotsToShow)
        adapter.reload(this, false)
    }


    private fun loadFees() {
        showGlobalProgress()
        val builder = ParamsForGraphitiCallBuilder()
        // Requests the penalties' payload field, which getImprovedFees needs for
        // minimumDelayedDuration, and asks for a single page of up to 1000 items.
        builder.setExtraFields("penalties", listOf("payload"))
        builder.setPage("size", "1000")
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiPenalty>>()
            .getGraphitiCallResults(
                this,
                GraphitiGenericArrayResponse(GraphitiPenalty::class.java).classType,
                listOf("penalties"),
                builder.export(),
                object : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiPenalty>>(this){

                    override fun success(penltiesResponse: GraphitiGenericArrayResponse<GraphitiPenalty>) {
                        super.success(penltiesResponse)
                        // The response data may be null; getImprovedFees then returns only the
                        // synthetic rows.
                        setupFeesRecyclerView(getImprovedFees(this@PricingDetailsActivity, penltiesResponse.data))
                    }

                    override fun finished() {
                        super.finished()
                        dismissGlobalProgress()
                    }
                }
            )
    }

    @VisibleForTesting
    internal fun getImprovedFees(context: Context, fees: List<GraphitiPenalty>?): List<GraphitiPenalty> {
        val improvedFees = ArrayList<GraphitiPenalty>()
        val freeCancellation = GraphitiPenalty()
        freeCancellation.reason = EnumPenaltyReason.CANCELLED_BOOKING
        freeCancellation.title = context.getString(R.string.fees_free_cancellation_title)
        val bookingStartRow = GraphitiPenalty()
        bookingStartRow.reason = EnumPenaltyReason.CANCELLED_BOOKING
        bookingStartRow.title = context.getString(R.string.fees_booking_start_time_row_title)
        val bookingEndFeeAtTime = GraphitiPenalty()
        bookingEndFeeAtTime.reason = EnumPenaltyReason.DELAYED_VEHICLE_RETURN
        bookingEndFeeAtTime.title = context.getString(R.string.fees_booking_end_time_row_title)
        var feesOrdered: List<GraphitiPenalty>? = fees
        var penaltyAtTime: GraphitiPenalty? = null
        // Every delayed return fee whose minimum delay parses to zero seconds is removed from the
        // list. The last such fee supplies the value of the booking end row.
        if (feesOrdered != null){
            val remainingFees = feesOrdered.toMutableList()
            feesOrdered.forEach { entry ->
                val payload = entry.payload
                val minimumDelayedDuration = payload?.minimumDelayedDuration
                if (entry.reason == EnumPenaltyReason.DELAYED_VEHICLE_RETURN && minimumDelayedDuration != null) {
                    val durationInSeconds = TimeHelper.parseISO8601DurationIntoSeconds(minimumDelayedDuration)
                    // The parsed seconds are converted to Int before comparing, so only a duration
                    // that converts to exactly 0 matches.
                    if (durationInSeconds.toInt() == 0) {
                        remainingFees.remove(entry)
                        penaltyAtTime = entry
                    }
                }
            }
            // The later filters work on the list without the zero-delay fees.
            feesOrdered = remainingFees
        }
        // With no zero-delay fee, the booking end row keeps a null value.
        penaltyAtTime?.let { penaltyAtTimeNN ->
            bookingEndFeeAtTime.value = penaltyAtTimeNN.value
        }
        val divider = GraphitiPenalty()
        divider.reason = EnumPenaltyReason.DELAYED_VEHICLE_RETURN
        improvedFees.add(freeCancellation)
        feesOrdered?.let { feesNN ->
            improvedFees.addAll(feesNN.filter { it.reason == EnumPenaltyReason.CANCELLED_BOOKING }.sortedBy { it.value?.cents })
        }
        improvedFees.add(bookingStartRow)
        improvedFees.add(divider)
        improvedFees.add(bookingEndFeeAtTime)
        feesOrdered?.let { feesNN ->
            improvedFees.addAll(feesNN.filter { it.reason == EnumPenaltyReason.DELAYED_VEHICLE_RETURN }.sortedBy { it.value?.cents })
        }
        // Catches every reason other than the two grouped above, so no fetched fee is lost.
        feesOrdered?.let { feesNN ->
            improvedFees.addAll(feesNN.filterNot { it.reason == EnumPenaltyReason.DELAYED_VEHICLE_RETURN || it.reason == EnumPenaltyReason.CANCELLED_BOOKING  }.sortedBy { it.value?.cents })
        }
        return improvedFees
    }

    @VisibleForTesting
    internal fun setupFeesRecyclerView(feesToShow: List<GraphitiPenalty>) {
        val recyclerView = findViewById<RecyclerView>(R.id.fees_recycler_view)
        var adapter = recyclerView?.adapter
        // Mirrors the pricing list setup, except that FeesAdapter takes no arguments and no
        // divider decoration or layout manager is attached here.
        if (adapter == null || adapter !is FeesAdapter) {
            recyclerView?.itemAnimator = DefaultItemAnimator()
            adapter = FeesAdapter()
            val headersDecor = StickyRecyclerHeadersDecoration(adapter as StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>)
            recyclerView.addItemDecoration(headersDecor)
            recyclerView.adapter = adapter
            val emptyStateView = findViewById<View>(R.id.fees_empty)
            val layoutManager = LinearLayoutManager(this)
            adapter.applyScrollListener(recyclerView, layoutManager)
            adapter.applyEmptyState(recyclerView, emptyStateView)
        }
        adapter.setEntries(feesToShow)
        adapter.reload(this, false)
    }

    override fun setScreenName() {
        // The same screen name is tracked whether tariffs, fees or both are shown.
        AnalyticsHelper.trackCustomScreen(this, "tariffs")
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation closes the screen through the same transition used when onCreate finishes
        // early.
        overridePendingTransitionAndFinish()
        return false
    }

}
