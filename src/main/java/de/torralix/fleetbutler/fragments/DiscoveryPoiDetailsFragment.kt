/*
 * Shows the details of one discovery point of interest and its offers, and lets the user act on
 * the offer currently in view. newInstance stores the point and the user's team ids in the
 * arguments, onCreate reads them back into two fields, and onCreateView builds a horizontal offers
 * pager. The pager's impression callback passes each offer to updateView, which refills the shared
 * detail sections and rebinds the button listeners for that offer. The organization-suggestion
 * path runs from showOrganizationsList through onSelectOrganization to suggestToOrganization, each
 * step triggered by a network callback or a dialog choice.
 */
package de.torralix.fleetbutler.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.InsuranceDetailsActivity
import de.torralix.fleetbutler.activities.PricingDetailsActivity
import de.torralix.fleetbutler.activities.RoundEdgeModalActivity
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler.adapter.DiscoveryPoiOfferFeesAdapter
import de.torralix.fleetbutler.adapter.DiscoveryPoiOfferRestrictionsAdapter
import de.torralix.fleetbutler.adapter.DiscoveryPoiOffersAdapter
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.databinding.FragmentDiscoveryPoiDetailsBinding
import de.torralix.fleetbutler.extensions.addUnderline
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoiOffer
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiOrganization
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler.ui.MarginItemDecoration
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.EnumInsuranceKind
import de.torralix.fleetbutler_sdk.models.EnumSelfRegistrationValue
import de.torralix.fleetbutler_sdk.models.OrganizationTeamSuggestion
import de.torralix.fleetbutler_sdk.models.Team
import java.util.ArrayList
import java.util.Locale

/**
 * Reads its data only from the arguments bundle, so it has to be created through newInstance;
 * without arguments both fields stay null and onCreateView leaves the screen unfilled.
 */
class DiscoveryPoiDetailsFragment : Fragment(),
    FragmentViewBindingHolder<FragmentDiscoveryPoiDetailsBinding> by FragmentViewBindingHolderImpl() {

    /**
     * Holds the point and its offers list; it is read again in every updateView call for the
     * image, name and provider, so those parts look the same for every offer.
     */
    private var discoveryPoi: GraphitiDiscoveryPoi? = null
    /**
     * Ids of teams the user already belongs to; updateView compares them with an offer's teamId to
     * choose the register button's label and action.
     */
    private var userTeamIds: ArrayList<Int>? = null
    /**
     * Computed once when the fragment object is built, so logging in or out while it is alive does
     * not change the labels or click behaviour chosen from it.
     */
    private val isLoggedInMode: Boolean = Api.getInstance().currentUser != null

    companion object {
        private const val ARGUMENT_GRAPHITI_DISCOVERY_POI = "ARGUMENT_GRAPHITI_DISCOVERY_POI"
        private const val ARGUMENT_USER_TEAM_IDS = "ARGUMENT_USER_TEAM_IDS"
        /**
         * Either value may be null; putParcelable and putIntegerArrayList accept null, and
         * onCreate then reads null back.
         */
        fun newInstance(
            discoveryPoi: GraphitiDiscoveryPoi?,
            userTeamIds: ArrayList<Int>?
        ): DiscoveryPoiDetailsFragment {
            val fragment = DiscoveryPoiDetailsFragment()
            val arguments = Bundle()
            arguments.putParcelable(ARGUMENT_GRAPHITI_DISCOVERY_POI, discoveryPoi)
            arguments.putIntegerArrayList(ARGUMENT_USER_TEAM_IDS, userTeamIds)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no bundle both fields keep their null defaults.
        if (arguments == null) {
            return
        }
        discoveryPoi = arguments?.getParcelable(ARGUMENT_GRAPHITI_DISCOVERY_POI)
        userTeamIds = arguments?.getIntegerArrayList(ARGUMENT_USER_TEAM_IDS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentDiscoveryPoiDetailsBinding.inflate(layoutInflater)
        val fragment = this
        // The setup block runs against the bound layout; each early return leaves the layout
        // inflated but unfilled.
        return initBinding(binding, this) {
            val context = context ?: return@initBinding

            //get offers if any
            val offers = discoveryPoi?.offers ?: return@initBinding
            // The binding may already be gone, for example once the view has been destroyed; later
            // lines dereference it directly.
            if (fragment.binding == null) return@initBinding
            val adapter = fragment.binding.offersRecyclerView.adapter
            // The margin decoration and nested scrolling are set only when the recycler does not
            // already hold an offers adapter, so running this setup again does not stack extra
            // decorations.
            if (adapter is DiscoveryPoiOffersAdapter) adapter
            else null
                ?: run {
                    fragment.binding.offersRecyclerView.addItemDecoration(
                        MarginItemDecoration(
                            resources.getDimensionPixelSize(R.dimen.material_normal_margin),
                            1,
                            0
                        )
                    )
                    fragment.binding.offersRecyclerView.isNestedScrollingEnabled =
                        true
                }
            // Passing userTeamIds lets the adapter see which offers belong to teams the user
            // already joined.
            val offersAdapter = DiscoveryPoiOffersAdapter(context, offers, userTeamIds)
            fragment.binding.offersRecyclerView.adapter = offersAdapter
            // Paging and the indicator only make sense for two or more offers; with exactly one
            // the indicator is hidden and no snap helper is attached.
            if (offers.size > 1) {
                fragment.binding.offersIndicator.visibility = View.VISIBLE
                // Snaps the horizontal list one whole offer at a time, and the same helper is
                // given to the indicator so it can work out the current page.
                val snapHelper = PagerSnapHelper()
                snapHelper.attachToRecyclerView(fragment.binding.offersRecyclerView)
                fragment.binding.offersIndicator.attachToRecyclerView(
                    fragment.binding.offersRecyclerView,
                    snapHelper
                )
            } else {
                fragment.binding.offersIndicator.visibility = View.GONE
            }
            // This horizontal manager is not assigned to the recycler here; it is handed to the
            // adapter's applyScrollListener together with the recycler.
            val layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            offersAdapter.applyScrollListener(fragment.binding.offersRecyclerView, layoutManager)
            // Keeps the detail sections below the pager in step with the offer the pager reports,
            // by sending every impression to updateView.
            offersAdapter.setOnItemImpressionListener(object :
                DiscoveryPoiOffersAdapter.OnItemImpressionListener {
                override fun onImpression(
                    offer: GraphitiDiscoveryPoiOffer?,
                    adapterPosition: Int
                ) {
                    fragment.updateView(offer)
                }
            })
            // This only shows the first offer at the start. Later offers reach updateView through
            // the impression callback once the pager reports them. An empty offers list yields
            // null here, which updateView ignores.
            val offer = discoveryPoi?.offers?.getOrNull(0)
            updateView(offer)
        }

    }

    /**
     * Called once at setup and again for each reported offer, so every section both shows and
     * hides views and replaces adapters and click listeners; otherwise values from the previous
     * offer would stay on screen. Returns early without a context, an offer or a binding.
     */
    private fun updateView(offer: GraphitiDiscoveryPoiOffer?) {
        val context = context ?: return
        offer ?: return
        if (binding == null) return

        // Reset on every call because an organization-only offer hides it below; without the
        // reset, moving from such an offer to another would leave the action area hidden.
        binding.actionLayout.visibility = View.VISIBLE

        // Organization suggestion view
        if (offer.allowOrganizationRegistration == true) {
            binding.organizationOfferLayout.visibility = View.VISIBLE
            // Offers that accept only organization registrations hide the action area and show the
            // organization-only text in place of the general one.
            if (offer.registration == EnumSelfRegistrationValue.ORGANIZATION) {
                binding.actionLayout.visibility = View.GONE
                binding.organizationOfferText.text =
                    context.getString(R.string.discovery_poi_details_organization_only_offer_text)
            } else {
                binding.organizationOfferText.text =
                    context.getString(R.string.discovery_poi_details_organization_offer_text)
            }

            // Only logged-in users get the suggest button and a clickable layout; the click passes
            // the offer's teamId as a string and does nothing when teamId is null.
            if (isLoggedInMode) {
                binding.organizationSuggestButton.visibility = View.VISIBLE
                binding.organizationOfferLayout.isClickable = true
                binding.organizationOfferLayout.setOnClickListener {
                    offer.teamId?.toString()?.also { showOrganizationsList(it) }
                }
            } else {
                binding.organizationSuggestButton.visibility = View.GONE
                binding.organizationOfferLayout.isClickable = false
            }
            binding.organizationSuggestButton.addUnderline()
        } else {
            binding.organizationOfferLayout.visibility = View.GONE
        }

        //Fees view
        if (offer.fees?.isNotEmpty() == true) {
            binding.feesRecyclerView.visibility = View.VISIBLE
            // Nested scrolling is turned off only when the recycler does not yet hold a fees
            // adapter; a new adapter for the current offer's fees is set every time either way.
            if (binding.feesRecyclerView.adapter is DiscoveryPoiOfferFeesAdapter)
                else null
                    ?: run { binding?.feesRecyclerView?.isNestedScrollingEnabled = false }
            val adapter = DiscoveryPoiOfferFeesAdapter(context, offer.fees)

            binding.feesRecyclerView.adapter = adapter
            val layoutManager = LinearLayoutManager(context)
            adapter.applyScrollListener(binding.feesRecyclerView, layoutManager)
        } else {
            binding.feesRecyclerView.visibility = View.GONE
        }
        // The description is rendered as HTML in legacy mode; a null description hides the view.
        offer.description?.apply {
            binding.offerDescription.visibility = View.VISIBLE
            binding.offerDescription.text =
                HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } ?: run { binding?.offerDescription?.visibility = View.GONE }
        // The fees block is hidden only when both the fee list and the description are hidden, so
        // it shows if either one has content.
        if (binding.feesRecyclerView.visibility == View.GONE && binding.offerDescription.visibility == View.GONE) {
            binding.feesLayout.visibility = View.GONE
        } else {
            binding.feesLayout.visibility = View.VISIBLE
        }


        //set offer view
        //vehicle image
        discoveryPoi?.image?.mediumUrl?.let {
            // The image comes from the point, not the offer, so it stays the same while paging
            // between offers.
            PrintHelper.picture(
                context,
                it,
                binding.vehicleImage,
                0,
                false
            )
        }
        //name
        discoveryPoi?.name?.apply {
            binding.vehicleName.visibility = View.VISIBLE
            binding.vehicleName.text = this
        } ?: run { binding?.vehicleName?.visibility = View.GONE }
        //price
        offer.tariff?.tariffSlots?.getOrNull(0)?.apply {
            binding.vehiclePrice.visibility = View.VISIBLE
            binding.vehiclePrice.text = String.format(
                Locale.getDefault(),
                "%s / %s",
                this.toPayPerUnit?.formatted,
                PrintHelper.tariffSlot(context, this.name) ?: this.title
            )
        } ?: run {
            // Text is also cleared so an earlier offer's price does not stay behind a hidden view.
            binding?.vehiclePrice?.visibility = View.GONE
            binding?.vehiclePrice?.text = ""
        }
        //open pricing details
        val fragment = this
        // The listener captures the offer from this call and is replaced on the next one, so the
        // pricing screen always opens with the tariff of the offer last shown.
        binding.vehicleLayout.setOnClickListener {
            val activity = fragment.activity ?: return@setOnClickListener

            val intent = Intent(activity, PricingDetailsActivity::class.java).apply {
                putExtra("ARGUMENT_TARIFF_TO_SHOW", offer.tariff)
            }
            activity.startActivity(intent)
            activity.overridePendingTransitionOpen(
                R.anim.slide_from_right,
                R.anim.hold
            )
        }
        //open insurance details if available
        binding.insuranceLayout.setOnClickListener {
            // The sorted list is computed when the user taps; if CarHelper returns null the tap
            // does nothing.
            val insurancesToShow: ArrayList<CarHelper.ComparableInsurance>? =
                CarHelper.getSortedInsurancesList(offer.insurances)
            insurancesToShow?.apply {
                val activity = fragment.activity ?: return@setOnClickListener
                val intent = Intent(activity, InsuranceDetailsActivity::class.java).apply {
                    putParcelableArrayListExtra(
                        "ARGUMENT_INSURANCES_LIST",
                        insurancesToShow
                    )
                    // The title sent along is whatever insuranceKind shows at tap time, that is,
                    // the summary worked out from this offer's insurances below.
                    putExtra(
                        "ARGUMENT_INSURANCE_TITLE",
                        fragment.binding.insuranceKind.text
                    )
                }
                activity.startActivity(intent)
                activity.overridePendingTransitionOpen(
                    R.anim.slide_from_bottom,
                    R.anim.hold
                )
            }
        }
        // A null or empty insurance list hides the insurance row.
        offer.insurances?.apply {
            if (this.isNotEmpty()) {
                binding.insuranceLayout.visibility = View.VISIBLE
                // Starts from basic coverage. A custom package ends the loop at once, while fully
                // comprehensive only sets the text and keeps looping, so a later custom package
                // still wins: [FULLY_COMPREHENSIVE, CUSTOM_PACKAGE] shows the custom package text
                // and [FULLY_COMPREHENSIVE] shows full coverage.
                binding.insuranceKind.text =
                    fragment.getString(R.string.insurance_summary_basic_coverage)
                for (insurance in this) {
                    if (insurance.kind == EnumInsuranceKind.CUSTOM_PACKAGE) {
                        binding.insuranceKind.text =
                            fragment.getString(
                                R.string.insurance_summary_custom_package
                            )
                        break
                    }

                    if (insurance.kind == EnumInsuranceKind.FULLY_COMPREHENSIVE) {
                        binding.insuranceKind.text =
                            fragment.getString(R.string.insurance_summary_full_coverage)
                    }
                }
            } else {
                binding.insuranceLayout.visibility = View.GONE
            }
        } ?: run { binding?.insuranceLayout?.visibility = View.GONE }

        //restrictions
        offer.restrictions?.apply {
            // Restrictions are shown whenever the list is non-null, even when it is empty; only
            // null hides them.
            binding.restrictionsLayout.visibility = View.VISIBLE
            // Same pattern as the fees list: nested scrolling is turned off only when no
            // restrictions adapter is set yet.
            if (binding.restrictionsRecyclerView.adapter is DiscoveryPoiOfferRestrictionsAdapter)
                else null
                    ?: run { binding.restrictionsRecyclerView.isNestedScrollingEnabled = false }
            val adapter = DiscoveryPoiOfferRestrictionsAdapter(context, this)
            binding.restrictionsRecyclerView.adapter = adapter
            val layoutManager = LinearLayoutManager(context)
            adapter.applyScrollListener(binding.restrictionsRecyclerView, layoutManager)
        } ?: run { binding?.restrictionsLayout?.visibility = View.GONE }

        // Already registered for team if any matching
        val alreadyRegisteredForTeamId: Int? = userTeamIds?.firstOrNull { id ->
            id == offer.teamId?.toInt()
        }
        // The user counts as registered when any of their team ids equals the offer's teamId as an
        // Int; a null teamId or null userTeamIds gives false.
        val alreadyRegisteredForTeam = alreadyRegisteredForTeamId != null

        // Three labels: logged in and registered shows the offer, logged in and not registered
        // adds the offer, and logged out shows login or register.
        binding.registerButton.text = getString(
            if (isLoggedInMode) {
                if (alreadyRegisteredForTeam) R.string.discovery_poi_details_show_offer_button_title
                else R.string.discovery_poi_details_add_offer_button_title
            } else R.string.login_register_button
        )
        binding.registerButton.setOnClickListener {
            // Registered users switch their selected team to the offer's team; on success the
            // routing activity starts and this activity finishes, and a failed switch leaves the
            // screen as it is.
            if (alreadyRegisteredForTeam) {
                TeamHelper.changeSelectedTeam(
                    context,
                    offer.teamId,
                    object : TeamHelper.TeamChangeListener {
                        override fun teamChanged(team: Team) {
                            val intent = Intent(context, RoutingActivity::class.java)
                            fragment.startActivity(intent)
                            val activity = fragment.activity
                            activity?.finish()
                        }

                        override fun teamChangeFailed() {
                            //Do nothing in case of failure
                        }
                    },
                    true,
                    true
                )
            } else {
                // Everyone else goes to the offer's signup URL in a browser tab, with the login
                // state passed to the helper.
                WebRoutesHelper.openUrlInChromeTab(
                    context,
                    offer.signupUrl,
                    true,
                    isLoggedInMode
                )
            }
        }
        discoveryPoi?.provider?.image?.mediumUrl?.apply {
            PrintHelper.picture(context, this, binding.providerImage, 0, false)
        }
        // The provider name fills the string resource's format argument and is passed even when it
        // is null.
        binding.providerText.text = context.getString(
            R.string.discovery_poi_provider_text,
            discoveryPoi?.provider?.name
        )
    }

    /**
     * The argument is the offer's teamId as a string, not an offer id. A global progress indicator
     * is shown before the request, and the callback's finished hides it again.
     */
    private fun showOrganizationsList(selectedOfferIdToSuggest: String) {
        val activity: FragmentActivity = activity ?: return
        showProgress()
        val pb =
            ParamsForGraphitiCallBuilder()
        // Asks only for the id and name of each organization, which is all the picker and
        // suggestToOrganization read.
        pb.setFields(
            "organizations",
            listOf(
                "id",
                "name"
            )
        )
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiOrganization>>().getGraphitiCallResults(
            activity, GraphitiGenericArrayResponse(
                GraphitiOrganization::class.java
            ).classType,
            listOf(
                "organizations"
            ),
            pb.export(),
            object : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiOrganization>>(
                activity
            ) {
                override fun success(organizationsResponse: GraphitiGenericArrayResponse<GraphitiOrganization>) {
                    super.success(organizationsResponse)
                    // The list goes straight to the picker dialog; a null data list makes
                    // onSelectOrganization show the no-organization error.
                    onSelectOrganization(organizationsResponse.data, selectedOfferIdToSuggest)
                }

                override fun finished() {
                    super.finished()
                    hideProgress()
                }
            }
        )
    }

    /**
     * Shows a single-choice dialog of organization names with nothing preselected.
     */
    private fun onSelectOrganization(
        organizations: List<GraphitiOrganization>?, selectedOfferIdToSuggest: String?
    ) {
        val activity: FragmentActivity = activity ?: return
        organizations?.apply {
            // Stays at -1 until the user taps an item, so confirming without a choice makes
            // getOrNull return null, sends nothing and just closes the dialog.
            var selected = -1
            val builder = MaterialAlertDialogBuilder(activity, R.style.WhiteLabelAlertDialog)
            builder.setSingleChoiceItems(
                map { it.name }.toTypedArray(), -1
            ) { _, which -> selected = which }
            builder
                .setTitle(activity.getString(R.string.discovery_poi_details_suggest_organization_dialog_title))
            builder
                .setPositiveButton(
                    activity.getString(
                        R.string.discovery_poi_details_suggest_organization_dialog_send_suggestion_button
                    )
                ) { dialog, which ->
                    getOrNull(selected)?.let { suggestToOrganization(it, selectedOfferIdToSuggest) }
                    dialog.dismiss()
                }
            builder.setNegativeButton(
                activity.getString(
                    R.string.common_cancel
                )
            ) { di, _ -> di.dismiss() }
            builder.show() ?: run {
                ErrorHelper.showError(
                    activity,
                    activity.getString(R.string.discovery_poi_details_suggest_organization_error_no_organization)
                )
            }
        } ?: run {
            // Shown when the organizations list itself is null.
            ErrorHelper.showError(
                activity,
                activity.getString(R.string.discovery_poi_details_suggest_organization_error_no_organization)
            )
        }
    }

    /**
     * Sends one suggestion linking the chosen organization to the team id passed in from
     * updateView.
     */
    private fun suggestToOrganization(
        organizationToSuggestTo: GraphitiOrganization,
        selectedOfferIdToSuggest: String?
    ) {
        val activity: FragmentActivity = activity ?: return
        // Organizations whose id is null or does not convert to an Int are skipped without any
        // progress indicator or message.
        organizationToSuggestTo.id?.toInt()?.apply {
            showProgress()
            val pb =
                Api.ParamsForCreateOrganizationTeamSuggestionBuilder()
            pb.setOrganizationId(this)
            Api.getInstance().createOrganizationTeamSuggestion(
                activity,
                selectedOfferIdToSuggest,
                pb,
                object : BasicCallback<OrganizationTeamSuggestion>(activity) {
                    // On success a success acknowledgement is shown on the activity with the
                    // helper's display argument set to 5000; finished hides the progress shown
                    // above.
                    override fun success(t: OrganizationTeamSuggestion) {
                        super.success(t)
                        AcknowledgementHelper.showAcknowledgement(
                            activity,
                            activity.getString(
                                R.string.discovery_poi_details_suggest_organization_success_message_text
                            ),
                            5000,
                            AcknowledgementHelper.EnumAlertContext.SUCCESS
                        )
                    }

                    override fun finished() {
                        super.finished()
                        hideProgress()
                    }
                }
            )
        }
    }

    /**
     * Shows progress only when the host is a RoundEdgeModalActivity; in any other host it does
     * nothing, and hideProgress matches this.
     */
    private fun showProgress() {
        (activity as? RoundEdgeModalActivity)?.showGlobalProgress()
    }

    private fun hideProgress() {
        (activity as? RoundEdgeModalActivity)?.dismissGlobalProgress()
    }

    /**
     * Starts the given activity class and copies all extras of the host activity's own intent into
     * it, then plays the slide-from-bottom transition.
     */
    private fun dispatchActivity(intentClass: Class<out Any>) {
        val activity: FragmentActivity = activity ?: return
        val intent = Intent(activity, intentClass)
        val extras = activity.intent.extras
        if (extras != null) {
            intent.putExtras(extras)
        }
        startActivity(intent)
        activity.overridePendingTransitionOpen(
            R.anim.slide_from_bottom,
            R.anim.hold
        )
    }


}
