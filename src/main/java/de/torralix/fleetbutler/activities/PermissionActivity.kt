/*
 * Shows the intro slide for one permission type, the one the subclass passes to the constructor,
 * inside a modal. The result code tells the caller whether the permission was granted.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.IntroPermissionFragment.EnumPermissionType
import de.torralix.fleetbutler.helper.AnalyticsHelper

/**
 * A modal showing the intro slide of one permission; its fragment closes it through
 * setResultAndFinish once the permission is granted, the close button with RESULT_CANCELED.
 */
abstract class PermissionActivity(private val mPermissionType: EnumPermissionType) : ModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modal_fragment)
        // Only on first create; after recreation the restored fragment is kept rather than stacked
        // again.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.frame, IntroActivity.newPermissionSlide(this, mPermissionType))
                .commit()
        }
        findViewById<View>(R.id.close).setOnClickListener { setResultAndFinish(Activity.RESULT_CANCELED) }
    }

    fun setResultAndFinish(resultCode: Int) {
        setResult(resultCode)
        finish()
        // The exit transition is set after finish so it applies to closing this modal.
        overridePendingTransitionExit()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "${mPermissionType}_permission")
    }
}
