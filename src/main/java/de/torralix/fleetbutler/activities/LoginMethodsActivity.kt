/*
 * Shows the login options handed in through the intent and routes a tapped option either to the
 * email login screen or to a single sign-on page opened in a custom tab. onCreate reads the list
 * first and closes the screen if it is absent, then optionally reveals the close button and wires
 * the adapter's click listener. onAttachedToWindow later shifts the close button for display
 * cutouts. The exit transition is overridden to do nothing, so closing this screen uses no custom
 * animation.
 */
package de.torralix.fleetbutler.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.LoginMethodsAdapter
import de.torralix.fleetbutler.extensions.adjustToolbarMarginForNotch
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.LoginMethodsHelper.EnumLoginMethod
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.helper.LoginMethodsHelper.LoginMethod
import java.util.Locale

class LoginMethodsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_methods)
        PrintHelper.setTransparentStatusBar(window)

        val loginMethods =
            intent.getParcelableArrayListExtra<LoginMethod>(ARGUMENT_LOGIN_METHODS)
        // A missing list ends the activity before any views are wired, so the screen is never
        // shown without options.
        if (loginMethods == null) {
            finish()
            return
        }

        // Close Button
        if (intent.getBooleanExtra("ARGUMENT_SHOULD_SHOW_CLOSE", false)) {
            val closeButton: View = findViewById<View>(R.id.close_button)
            closeButton.setVisibility(View.VISIBLE)
            closeButton.setOnClickListener {
                finish()
                overridePendingTransitionExit()
            }
        }

        // setup recycler view
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val ctx: Context = this
        val adapter = LoginMethodsAdapter(ctx, loginMethods)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(ctx, DividerItemDecoration.HORIZONTAL))
        adapter.applyScrollListener(recyclerView, LinearLayoutManager(ctx))
        // The listener receives the tapped LoginMethod, and its type picks the branch below.
        adapter.setOnItemClickListener { _, method ->
            val methodType: EnumLoginMethod = method?.type ?: return@setOnItemClickListener
            when (methodType) {
                EnumLoginMethod.EMAIL -> showEmailLogin()
                EnumLoginMethod.CARLOG -> {
                    // The result is the base address followed by the SSO path, because "%s%s" just
                    // joins the two arguments.
                    val carlogUrl = String.format(
                        Locale.getDefault(), "%s%s", "https://portal.sharing.example", "/auth/sso/carlog"
                    )
                    showWebLogin(carlogUrl)
                }

                EnumLoginMethod.LOGWIEN -> {
                    // The format string has no placeholders and no arguments, so the URL passes
                    // through unchanged.
                    val loginUrl = String.format("https://portal.rental.example/auth/sso/logwien")
                    showWebLogin(loginUrl)
                }
            }
        }
    }

    internal fun showEmailLogin() {
        val loginIntent = Intent(this, LoginActivity::class.java)
        // Every extra of the incoming intent, including the login methods list and the close flag,
        // is copied to LoginActivity.
        val extras = getIntent().getExtras()
        if (extras != null) {
            loginIntent.putExtras(extras)
        }
        startActivity(loginIntent)
    }

    private fun showWebLogin(initialUrl: String) {
        // opening with custom tab
        WebRoutesHelper.openUrlInChromeTab(this, initialUrl, true, false, true)
    }

    /**
     * The close button is looked up here whether or not onCreate made it visible, so the layout
     * must always contain it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Margin Top on Toolbar for Notch phones
        val window = getWindow()
        val closeButton: View = findViewById<View>(R.id.close_button)
        adjustToolbarMarginForNotch(window, closeButton)
    }

    public override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "login_methods")
    }

    /**
     * The close handler calls this after finish(), so an empty body means no exit animation on
     * this screen.
     */
    override fun overridePendingTransitionExit() {
        // no exit transition
    }

    companion object {
        const val ARGUMENT_LOGIN_METHODS: String = "ARGUMENT_LOGIN_METHODS"
    }
}
