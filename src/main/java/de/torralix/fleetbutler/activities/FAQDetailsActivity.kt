/*
 * Shows one FAQ entry passed in through the launching intent. Its title goes into the header, and
 * the entry itself feeds a vertical list built by FAQDetailsAdapter. onCreate reads the item once,
 * hands it to setFAQDetailsTitle and updateFAQDetailsList, and wires the support button to the
 * help center. The screen is tracked as "faq_details", and up-navigation goes through
 * overridePendingTransitionAndFinish.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.FAQDetailsAdapter
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.StaticRedirectsHelper
import de.torralix.fleetbutler.models.FAQItem

class FAQDetailsActivity : IndividualBluetoothConnectionAwareActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq_details)

        setupToolbarWithHome()

        // A missing extra yields null, and the screen then shows an empty title and a list with no
        // adapter instead of failing.
        val faqItem: FAQItem? = intent.getParcelableExtra(ARGUMENT_FAQ_ITEM)

        setFAQDetailsTitle(faqItem?.title)
        updateFAQDetailsList(faqItem)

        findViewById<View>(R.id.call_support).setOnClickListener {
            StaticRedirectsHelper.openHelpCenter(this)
        }
    }

    private fun setFAQDetailsTitle(title: String?) {
        findViewById<TextView>(R.id.header_title).text = title
    }

    /**
     * Does nothing for a null item. Otherwise the layout manager, divider, animator and adapter
     * are all set on the RecyclerView in one pass.
     */
    private fun updateFAQDetailsList(faqItem: FAQItem?) {
        faqItem?.let {
            val faqDetailsAdapter = FAQDetailsAdapter(faqItem)
            val recyclerView: RecyclerView = findViewById<View>(R.id.recycler_view) as RecyclerView
            val layoutManager = LinearLayoutManager(this)
            val dividerItemDecoration = DividerItemDecoration(
                this,
                layoutManager.orientation
            )
            // If the drawable cannot be loaded, the decoration keeps its default divider.
            ContextCompat.getDrawable(this, R.drawable.list_divider_transparent_horizontal)
                ?.let { drawable -> dividerItemDecoration.setDrawable(drawable) }

            recyclerView.layoutManager = layoutManager
            recyclerView.addItemDecoration(dividerItemDecoration)
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = faqDetailsAdapter
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "faq_details")
    }

    /**
     * Super is not called, so the default up-navigation does not run and the exit goes only
     * through overridePendingTransitionAndFinish.
     */
    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    companion object {
        /**
         * Intent extra key under which callers such as FAQOverviewActivity place the FAQItem to
         * display.
         */
        const val ARGUMENT_FAQ_ITEM = "ARGUMENT_FAQ_ITEM"
    }
}
