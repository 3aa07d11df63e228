/*
 * Presents a sticky-header list of FAQ items from the intent, optionally narrowed to one category,
 * and opens FAQDetailsActivity for a tapped item. onCreate reads an optional direct item and the
 * full list, and picks the filtered or unfiltered entries. It builds a FAQOverviewAdapter with the
 * click listener, and updateUI then configures the RecyclerView around that adapter. A "show all"
 * button, made visible only when filtering, swaps the full list into the same adapter. The close
 * button and a missing list both end the screen through finishActivity.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.FAQOverviewAdapter
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.StaticRedirectsHelper
import de.torralix.fleetbutler.models.FAQItem

class FAQOverviewActivity : ModalBluetoothConnectionAwareActivity() {

    /**
     * The filterName values are compared against FAQItem.category strings from the ARGUMENT_FILTER
     * extra, and ALL means no filtering.
     */
    enum class EnumFAQListFilterState(val filterName: String) {
        ALL("all"),
        START_VEHICLE("start_vehicle"),
        DRIVE_VEHICLE("drive_vehicle"),
        RETURN_VEHICLE("return_vehicle")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq_overview)

        findViewById<TextView>(R.id.title).text = getString(R.string.help_title)

        val directAccessFAQItem: FAQItem? = intent.getParcelableExtra(ARGUMENT_DIRECT_FAQ_ITEM_DETAILS)
        val faqItemsList: ArrayList<FAQItem>? = intent.getParcelableArrayListExtra(ARGUMENT_FAQ_ITEMS_LIST)

        // Runs before the list check, so a direct item opens its details even when the list extra
        // is missing and this screen finishes right after.
        showFAQItemDetails(directAccessFAQItem)

        if(faqItemsList == null) {
            finishActivity()
            return
        }

        // Declared nullable before the button listener so the click lambda can refer to it. The
        // lambda reads the variable at click time, when the adapter below has already been
        // assigned.
        var faqOverviewAdapter: FAQOverviewAdapter? = null
        val faqFilterString: String? = intent.getStringExtra(ARGUMENT_FILTER)
        // Filters only for a non-empty value other than "all". A null, empty or "all" value takes
        // the else branch with the full list.
        if(!TextUtils.isEmpty(faqFilterString) && faqFilterString != EnumFAQListFilterState.ALL.filterName) {
            val showAllButton: View = findViewById<View>(R.id.show_all)
            showAllButton.isVisible = faqFilterString != EnumFAQListFilterState.ALL.filterName
            showAllButton.setOnClickListener {
                faqOverviewAdapter?.setEntries(faqItemsList)
                showAllButton.isVisible = false
            }

            // Keeps items whose category equals the filter exactly, so null categories never
            // match. Example: filter "drive_vehicle" over categories drive_vehicle, start_vehicle
            // and null yields one item.
            val filteredFAQItems = ArrayList<FAQItem>()
            for(faqItem: FAQItem in faqItemsList) {
                if(faqItem.category != null && faqItem.category == faqFilterString) {
                    filteredFAQItems.add(faqItem)
                }
            }
            faqOverviewAdapter = FAQOverviewAdapter(filteredFAQItems, faqItemClickListener)
        } else {
            faqOverviewAdapter = FAQOverviewAdapter(faqItemsList, faqItemClickListener)
        }

        updateUI(faqOverviewAdapter)

        findViewById<View>(R.id.close).setOnClickListener { finishActivity() }

        findViewById<View>(R.id.call_support).setOnClickListener {
            StaticRedirectsHelper.openHelpCenter(this)
        }
    }

    private fun updateUI(faqOverviewAdapter: FAQOverviewAdapter) {
        val recyclerView: RecyclerView = findViewById<View>(R.id.recycler_view) as RecyclerView
        val layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(
            this,
            layoutManager.orientation
        )
        ContextCompat.getDrawable(
            this,
            R.drawable.list_divider_transparent_horizontal
        )
            ?.let { drawable -> dividerItemDecoration.setDrawable(drawable) }

        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(dividerItemDecoration)
        // StickyRecyclerHeadersDecoration uses the adapter as its header source, so
        // FAQOverviewAdapter must supply the pinned header views.
        recyclerView.addItemDecoration(StickyRecyclerHeadersDecoration(faqOverviewAdapter))
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = faqOverviewAdapter
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "faq_overview")
    }

    /**
     * The getter builds a new listener object on each access, and each one forwards the tapped
     * item to showFAQItemDetails.
     */
    private val faqItemClickListener: FAQOverviewAdapter.OnFAQItemClickListener
            get() = object : FAQOverviewAdapter.OnFAQItemClickListener {
                override fun onFAQItemClick(faqItem: FAQItem) {
                    showFAQItemDetails(faqItem)
                }
            }

    /**
     * Ignores null. Otherwise it starts FAQDetailsActivity with the item under ARGUMENT_FAQ_ITEM
     * and slides it in from the right while this screen holds.
     */
    private fun showFAQItemDetails(faqItem: FAQItem?) {
        faqItem?.let {
            val intent = Intent(this, FAQDetailsActivity::class.java)
            intent.putExtra(FAQDetailsActivity.ARGUMENT_FAQ_ITEM, faqItem)
            startActivity(intent)
            overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        }
    }

    /**
     * Closes the screen and applies the exit transition. It is used by the close button and when
     * no item list was supplied.
     */
    private fun finishActivity() {
        finish()
        overridePendingTransitionExit()
    }

    companion object {
        /**
         * Optional single item whose details open immediately on start.
         */
        const val ARGUMENT_DIRECT_FAQ_ITEM_DETAILS = "ARGUMENT_DIRECT_FAQ_ITEM_DETAILS"
        /**
         * The list of FAQItem to show; without it the activity finishes.
         */
        const val ARGUMENT_FAQ_ITEMS_LIST = "ARGUMENT_FAQ_ITEMS_LIST"
        const val ARGUMENT_FILTER = "ARGUMENT_FILTER"
    }
}
