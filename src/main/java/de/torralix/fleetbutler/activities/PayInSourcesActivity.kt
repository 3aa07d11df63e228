/*
 * Lists the user's pay-in sources and lets them add one, make one primary, or delete one. When it
 * is launched in selection mode, the user instead picks a source and it is returned to the caller.
 * onCreate reads the two intent flags and wires PayInSourcesAdapter to the RecyclerView. Item taps
 * either finish with a result or open a popup menu, and each menu action calls the Api and reloads
 * the adapter on success. Adding a source asks the Api for a setup URL and opens it in a Chrome
 * tab. mShouldReloadOnResume then makes onResume refresh the list when the user comes back.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.PayInSourcesAdapter
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.EmptyHash
import de.torralix.fleetbutler_sdk.models.NewPayinSourceResponse
import de.torralix.fleetbutler_sdk.models.PayinSource

class PayInSourcesActivity : IndividualActivity() {
  var mPayInSourcesAdapter: PayInSourcesAdapter? = null
  /**
   * Set once in onCreate from ARGUMENT_PAYIN_SOURCE_SELECTION_MODE; it decides whether a tapped
   * row is returned to the caller or opens the options menu.
   */
  private var mIsInPayinSourceSelectionMode = false
  /**
   * Set to true only after a non-blank setup URL has been opened, so that onResume refreshes the
   * list after the browser returns. Every successful initiate response first resets it to false.
   */
  internal var mShouldReloadOnResume = false

  /**
   * PopupMenu with the options for the tapped pay-in source
   */
  var popupMenu: PopupMenu? = null

  /**
   * Registered as a property initializer because registerForActivityResult must be called before
   * the activity is started. Any result code other than RESULT_OK is ignored.
   */
  private val addNewPayInSourceActivityResultLauncher: ActivityResultLauncher<Intent> =
    registerForActivityResult(
      ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
      if (result.resultCode == Activity.RESULT_OK) {
        // In selection mode the child's result data is forwarded unchanged to this activity's
        // caller instead of reloading the list.
        if (mIsInPayinSourceSelectionMode) {
          this.setResult(Activity.RESULT_OK, result.data)
          overridePendingTransitionAndFinish()
        } else {
          mPayInSourcesAdapter?.reload(this, false)
        }
      }
    }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_pay_in_sources)
    setupToolbarWithHome()

    mIsInPayinSourceSelectionMode =
      intent.getBooleanExtra(ARGUMENT_PAYIN_SOURCE_SELECTION_MODE, false)
    if (mIsInPayinSourceSelectionMode) title = getString(R.string.select_payin_source_title)

    // Lets a caller open the add flow straight away; the request is asynchronous, so the list
    // setup below still runs.
    val shouldAddNewPayinSource = intent.getBooleanExtra(ARGUMENT_SHOULD_ADD_NEW_PAYIN_SOURCE, false)
    if (shouldAddNewPayinSource) addNewPayinSource()
    
    /*
     * RecyclerView
     */
    val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
    mPayInSourcesAdapter = PayInSourcesAdapter(mIsInPayinSourceSelectionMode)
    recyclerView.itemAnimator = DefaultItemAnimator()
    recyclerView.adapter = mPayInSourcesAdapter
    val recyclerViewLinearLayoutManager = LinearLayoutManager(this)
    recyclerView.addItemDecoration(
      DividerItemDecoration(this, recyclerViewLinearLayoutManager.orientation))

    val emptyContainer = findViewById<View>(R.id.empty)
    mPayInSourcesAdapter?.applyScrollListener(recyclerView, LinearLayoutManager(this))
    mPayInSourcesAdapter?.applyEmptyState(recyclerView, emptyContainer)
    // In selection mode the tapped PayinSource goes back under RESULT_SELECTED_PAYIN_SOURCE and
    // the activity finishes. Otherwise a popup anchored on the tapped row offers set-default and
    // delete.
    mPayInSourcesAdapter?.setOnItemClickListener { viewClicked, payInSource ->
      if (mIsInPayinSourceSelectionMode) {
        val intent = Intent()
        intent.putExtra(RESULT_SELECTED_PAYIN_SOURCE, payInSource)
        setResult(Activity.RESULT_OK, intent)
        overridePendingTransitionAndFinish()
      } else {
        // Each tap replaces the stored menu with a new one for the tapped row.
        popupMenu = PopupMenu(this@PayInSourcesActivity, viewClicked)
        val popupMenuInflater = popupMenu!!.menuInflater
        popupMenuInflater?.inflate(R.menu.menu_pay_in_source_options, popupMenu?.menu)
        popupMenu?.setOnMenuItemClickListener { item ->
          payInSource.id?.let { onMenuItemSelected(item, it) }
          true
        }
        popupMenu?.show()
      }
    }

    /*
     * Add button
     */
    findViewById<View>(R.id.add_pay_in_source).setOnClickListener {
      addNewPayinSource()
    }
  }

  /**
   * The global progress stays visible until finished() runs. A null or blank setup URL opens
   * nothing and schedules no reload.
   */
  private fun addNewPayinSource() {
    showGlobalProgress()
    Api.getInstance()
      .initiateNewPayinSource(this, object: BasicCallback<NewPayinSourceResponse>(this){
        override fun success(newPayinSourceResponse: NewPayinSourceResponse) {
          super.success(newPayinSourceResponse)
          mShouldReloadOnResume = false
          if (!newPayinSourceResponse.newPayinSourceSetupUrl.isNullOrBlank()) {
            mShouldReloadOnResume = true
            WebRoutesHelper.openUrlInChromeTab(this@PayInSourcesActivity,
              newPayinSourceResponse.newPayinSourceSetupUrl,
              true, true,
              true)
          }
        }

        override fun finished() {
          super.finished()
          dismissGlobalProgress()
        }
      })
  }

  /*
   * onClick methods
   */
  private fun onMenuItemSelected(item: MenuItem, payInSourceEntryId: Int) {
    when (item.itemId) {
      R.id.set_default -> {
        // Only isPrimary is set on the builder, so the update just asks for this source to become
        // the default. The reload then shows the new primary state.
        val builder = Api.ParamsForUpdatePayinSourceBuilder()
        builder.setIsPrimary(true)
        Api.getInstance()
          .updatePayinSource(this, payInSourceEntryId, builder,
            object : BasicCallback<PayinSource>(this) {
              override fun success(t: PayinSource) {
                super.success(t)
                mPayInSourcesAdapter?.reload(this@PayInSourcesActivity,
                  false)
                AcknowledgementHelper.showAcknowledgement(this@PayInSourcesActivity,
                  getString(R.string.pay_in_sources_update_acknowledgement_text),
                  3000,
                  AcknowledgementHelper.EnumAlertContext.SUCCESS)
              }
            })
      }
      // Deleting needs confirmation first; cancel only dismisses the dialog.
      R.id.delete -> MaterialAlertDialogBuilder(this,
        R.style.WhiteLabelAlertDialog)
        .setTitle(getString(R.string.pay_in_sources_delete_confirmation_title))
        .setMessage(getString(R.string.pay_in_sources_delete_confirmation_text))
        .setPositiveButton(getString(R.string.common_delete)) { _, _ ->
          deletePayInSource(payInSourceEntryId)
        }
        .setNegativeButton(getString(R.string.common_cancel)) { d, _ -> d.cancel() }
        .show()
    }
  }

  /*
   * API calls
   */
  private fun deletePayInSource(payInSourceEntryId: Int) {
    // Only the success path is overridden here: it reloads the list and shows the delete
    // acknowledgement.
    Api.getInstance()
      .deletePayinSource(this, payInSourceEntryId, object : BasicCallback<EmptyHash>(this) {
        override fun success(t: EmptyHash) {
          super.success(t)
          mPayInSourcesAdapter?.reload(this@PayInSourcesActivity,
            false)
          AcknowledgementHelper.showAcknowledgement(this@PayInSourcesActivity,
            getString(R.string.pay_in_sources_delete_acknowledgement_text),
            3000,
            AcknowledgementHelper.EnumAlertContext.SUCCESS)
        }
      })
  }

  /*
   * Boilerplate
   */
  override fun setScreenName() {
    AnalyticsHelper.trackCustomScreen(this, "pay_in_sources")
  }

  override fun onResume() {
    super.onResume()
    
    // The flag is not cleared here, so every later resume also reloads until the next initiate
    // response resets it.
    if (mShouldReloadOnResume) {
      mPayInSourcesAdapter?.reload(this, false)
    }
  }

  /**
   * Up navigation just finishes with the activity's own transition; false is returned rather than
   * deferring to the superclass.
   */
  override fun onSupportNavigateUp(): Boolean {
    overridePendingTransitionAndFinish()
    return false
  }

  /**
   * Intent extra keys shared with callers: two input flags and the key of the selected-source
   * result.
   */
  companion object {
    const val ARGUMENT_PAYIN_SOURCE_SELECTION_MODE = "ARGUMENT_PAYIN_SOURCE_SELECTION_MODE"
    const val ARGUMENT_SHOULD_ADD_NEW_PAYIN_SOURCE = "ARGUMENT_SHOULD_ADD_NEW_PAYIN_SOURCE"
    const val RESULT_SELECTED_PAYIN_SOURCE = "RESULT_SELECTED_PAYIN_SOURCE"
  }
}
