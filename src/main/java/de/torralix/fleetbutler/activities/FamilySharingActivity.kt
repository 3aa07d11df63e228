/*
 * Shows the signed-in user's family-sharing state and lets them invite or remove members. Every
 * onResume, swipe-to-refresh or invite tap made before a family is known calls refreshViews, which
 * hides all sections, shows global progress and asks the Api for the family with a
 * RefreshViewsCallback bound to this activity. showStartState then reads mFamily. If there are
 * members, it shows the member list (organizer first) with a per-row popup for removal. Otherwise
 * it shows the start and action layouts with an optional benefits hint. Removing a member confirms
 * in a dialog, calls the Api and reloads on success.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.FamilyMembersAdapter
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.EmptyHash
import de.torralix.fleetbutler_sdk.models.Family
import de.torralix.fleetbutler_sdk.models.FamilyMember

class FamilySharingActivity : IndividualActivity() {
    /**
     * Family read by showStartState, showMembers and showInviteMember. While it is null, an invite
     * tap triggers a reload instead of opening the invite screen.
     */
    var mFamily: Family? = null

    lateinit var mRefreshLayout: SwipeRefreshLayout

    /**
     * Holds the popup created by the most recent row click. Each click replaces it with a new one.
     */
    var popupMenu: PopupMenu? = null

    private lateinit var mStartLayout: View
    private lateinit var mFamilyBenefitsHintView: View
    private lateinit var mFamilyBenefitsHintText: TextView
    private lateinit var mFamilyMembersInviteInfoText: TextView
    private lateinit var mActionsLayout: View
    private lateinit var mMembersLayout: View
    private lateinit var mInviteMember: View

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_family_sharing)
        setupToolbarWithHome()

        mStartLayout = findViewById(R.id.start_layout)
        mActionsLayout = findViewById(R.id.actions_layout)
        mMembersLayout = findViewById(R.id.members_list_layout)
        mInviteMember = findViewById(R.id.invite_member)
        mRefreshLayout = findViewById(R.id.swipe_refresh)
        mFamilyBenefitsHintView = findViewById(R.id.hint_family_benefits)
        mFamilyBenefitsHintText = findViewById(R.id.hint_family_benefits_text)
        mFamilyMembersInviteInfoText = findViewById(R.id.family_members_invite_info_text)

        val mMainAction = findViewById<View>(R.id.main_action)
        mMainAction.setOnClickListener { showInviteMember() }

        mInviteMember.setOnClickListener { showInviteMember() }

        // A pull gesture runs the same full reload as onResume.
        mRefreshLayout.setOnRefreshListener { refreshViews() }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "family_sharing")
    }

    /**
     * Reloads on every return to the foreground, for example after the invite screen closes, so
     * the list reflects server changes.
     */
    override fun onResume() {
        super.onResume()
        refreshViews()
    }

    fun refreshViews() {
        // Hides every section first so stale content is not shown next to the progress indicator
        // while the request is pending.
        hideStartState()
        showGlobalProgress()
        Api.getInstance()
                .getFamily(this@FamilySharingActivity, RefreshViewsCallback(this))
    }

    fun showStartState() {
        // Only a non-empty members list selects the list view. A family with an organizer but no
        // members still gets the start state.
        if (mFamily != null && mFamily?.members != null && !mFamily?.members?.isEmpty()!!) {
            mStartLayout.visibility = View.GONE
            mActionsLayout.visibility = View.GONE
            showMembers()
            // Without a non-blank invite URL, both the invite button and its label are hidden.
            if (mFamily?.inviteUrl == null || mFamily?.inviteUrl?.isBlank() == true) {
                mInviteMember.visibility = View.GONE
                findViewById<View>(R.id.invite_member_label).visibility = View.GONE
            }
            handleShowingInviteDescription()
        } else {
            mStartLayout.visibility = View.VISIBLE
            mActionsLayout.visibility = View.VISIBLE
            mRefreshLayout.visibility = View.GONE
            // The refresh layout stays hidden in this branch, so the member list area is not
            // shown.
            handleShowingBenefitsDescription()
        }
    }

    private fun handleShowingBenefitsDescription() {
        // A null or blank benefits description hides the whole hint view rather than showing empty
        // text.
        if (mFamily?.benefitsDescription == null || mFamily?.benefitsDescription?.isBlank() == true) {
            mFamilyBenefitsHintView.visibility = View.GONE
        } else {
            mFamilyBenefitsHintView.visibility = View.VISIBLE
            mFamilyBenefitsHintText.text = mFamily?.benefitsDescription
        }
    }

    private fun handleShowingInviteDescription() {
        // The invite info needs both a non-blank description and a non-blank invite URL. For
        // example, a description with a blank URL stays hidden.
        if (mFamily?.inviteDescription == null || mFamily?.inviteDescription?.isBlank() == true || mFamily?.inviteUrl == null || mFamily?.inviteUrl?.isBlank() == true) {
            mFamilyMembersInviteInfoText.visibility = View.GONE
        } else {
            mFamilyMembersInviteInfoText.visibility = View.VISIBLE
            mFamilyMembersInviteInfoText.text = mFamily?.inviteDescription
        }
    }

    private fun hideStartState() {
        mStartLayout.visibility = View.GONE
        mActionsLayout.visibility = View.GONE
        mRefreshLayout.visibility = View.GONE
    }

    private fun showInviteMember() {
        if (mFamily != null) {
            val intent = Intent(this, InviteFamilyMemberActivity::class.java)
            intent.putExtra("ARGUMENT_FAMILY", mFamily)
            // REORDER_TO_FRONT brings an existing invite screen instance forward instead of
            // stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
            overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
        } else {
            refreshViews()
        }
    }

    private fun showMembers() {
        // The organizer goes first, then the members. An organizer plus two members gives three
        // rows in that order.
        val members = ArrayList<FamilyMember>()
        if (mFamily?.organizer != null) {
            members.add(mFamily!!.organizer!!)
        }
        if (mFamily?.members != null) {
            members.addAll(mFamily!!.members!!)
        }

        mRefreshLayout.visibility = View.VISIBLE
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        mMembersLayout.visibility = View.VISIBLE
        recyclerView.visibility = View.VISIBLE
        // The adapter, layout manager and divider are set up only on the first call. Later
        // refreshes reuse the adapter, so dividers are not added again.
        var adapter = recyclerView.adapter as? FamilyMembersAdapter
        if (adapter == null) {
            recyclerView.itemAnimator = DefaultItemAnimator()

            val mLayoutManager = LinearLayoutManager(this)
            recyclerView.addItemDecoration(DividerItemDecoration(this, mLayoutManager.orientation))
            recyclerView.layoutManager = mLayoutManager

            // The adapter receives the organizer's userId, or null when there is no organizer.
            adapter = FamilyMembersAdapter(if (mFamily?.organizer != null) mFamily?.organizer?.userId else null)
            adapter.applyEmptyState(recyclerView, findViewById(R.id.empty))
            recyclerView.adapter = adapter
        }

        // The listener is reassigned on every refresh. Each row tap inflates a fresh options menu
        // anchored to the tapped view.
        adapter.setOnItemClickListener { view, familyMember ->
            popupMenu = PopupMenu(this@FamilySharingActivity, view)
            val inflater = popupMenu!!.menuInflater
            if (inflater != null) {
                inflater.inflate(R.menu.menu_family_sharing_options, popupMenu!!.menu)
            }
            popupMenu!!.setOnMenuItemClickListener { item ->
                if (familyMember != null) {
                    onMenuItemSelected(item, familyMember)
                }
                // The selection is always reported as handled, even when the member is null and
                // nothing happens.
                true
            }
            popupMenu!!.show()
        }

        adapter.setEntries(members)
        adapter.reload(this, false)
    }

    private fun onMenuItemSelected(item: MenuItem, familyMember: FamilyMember) {
        // Only the delete item is acted on. It asks for confirmation, naming the member by
        // fullName, before removing.
        when (item.itemId) {
            R.id.delete -> {
                val finalFamilyMember = familyMember

                MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
                        .setTitle(getString(R.string.family_sharing_remove_family_member_confirmation_title))
                        .setMessage(getString(R.string.family_sharing_remove_family_member_confirmation_text, familyMember.fullName))
                        .setPositiveButton(getString(R.string.common_remove)) { _, _ -> removeFamilyMember(finalFamilyMember) }
                        .setNegativeButton(getString(R.string.common_cancel)) { dialog, _ -> dialog.cancel() }
                        .show()
            }
        }
    }

    private fun removeFamilyMember(familyMember: FamilyMember) {
        // Members without an id are ignored silently. The id's string form is what the Api
        // receives.
        if (familyMember.id != null) {
            @Suppress("UNUSED_VARIABLE") val familyMemberId = familyMember.id!!.toInt()
            Api.getInstance()
                    .removeFamilyMember(this@FamilySharingActivity, familyMember.id.toString(),
                            object : BasicCallback<EmptyHash>(this) {
                                override fun success(t: EmptyHash) {
                                    super.success(t)
                                    // On success the list is reloaded first, and then a success
                                    // acknowledgement is shown.
                                    refreshViews()
                                    AcknowledgementHelper.showAcknowledgement(
                                            this@FamilySharingActivity, getString(R.string.family_sharing_remove_family_member_acknowledgement_text),
                                            3000, AcknowledgementHelper.EnumAlertContext.SUCCESS)
                                }
                            })
        }
    }

    /**
     * Closes the screen via overridePendingTransitionAndFinish instead of the default up
     * navigation.
     */
    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }
}
