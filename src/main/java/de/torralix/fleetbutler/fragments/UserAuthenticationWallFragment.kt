/*
 * Shows a sign-in wall with a title, a description, a login button and a register button, and
 * routes taps on them. Register taps go to a listener set by newInstance or, once the system
 * recreates the fragment, taken from the host activity in onAttach. Login taps write flags into
 * the host activity's own intent, then start the login screen or a method chooser with a copy of
 * that intent's extras.
 */
package de.torralix.fleetbutler.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.LoginActivity
import de.torralix.fleetbutler.activities.LoginMethodsActivity
import de.torralix.fleetbutler.databinding.FragmentUserAuthenticationWallBinding
import de.torralix.fleetbutler.extensions.addUnderline
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.LoginMethodsHelper

class UserAuthenticationWallFragment
    : Fragment(), FragmentViewBindingHolder<FragmentUserAuthenticationWallBinding> by FragmentViewBindingHolderImpl() {

    /* Listener / Callbacks. */
    interface UserAuthenticationWallListener {
        fun onRegisterClicked()
    }

    // Title and description travel in the arguments; a fragment the system recreates takes its
    // host activity as the listener.
    private var listener: UserAuthenticationWallListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener from newInstance wins; if the host activity does not implement the interface,
        // the field stays null and register taps do nothing.
        if (listener == null) listener = context as? UserAuthenticationWallListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return initBinding(FragmentUserAuthenticationWallBinding.inflate(layoutInflater), this) {
            binding?.mainTitle?.text = arguments?.getString(ARGUMENT_TITLE)
            binding?.descriptionText?.text = arguments?.getString(ARGUMENT_DESCRIPTION)
            binding?.registerButton?.addUnderline()
            binding?.loginButton?.setOnClickListener { onLoginClicked() }
            binding?.registerButton?.text = getString(
                if (resources.getBoolean(R.bool.open_team_directly_on_register)) {
                    R.string.login_register_button
                } else {
                    R.string.discovery_dashboard_authentication_wall_register_button_text
                }
            )
            binding?.registerButton?.setOnClickListener { listener?.onRegisterClicked() }
        }
    }

    private fun onLoginClicked() {
        val act = activity ?: return
        // These extras are written into the host activity's intent, so they stay on it after this
        // call and reach the new activity only through the copy made in dispatchActivity.
        act.intent.putExtra("ARGUMENT_SHOULD_SHOW_CLOSE", true)
        act.intent.putExtra("ARGUMENT_SIMPLE_UI_MODE", true)
        val loginMethods = LoginMethodsHelper.getLoginMethods(act)
        // Zero or one method, or no list, opens the login screen directly; two or more open the
        // chooser, which gets the list.
        if (loginMethods == null || loginMethods.size <= 1) {
            dispatchActivity(LoginActivity::class.java)
        } else {
            act.intent.putExtra("ARGUMENT_LOGIN_METHODS", loginMethods)
            dispatchActivity(LoginMethodsActivity::class.java)
        }
    }

    private fun dispatchActivity(intentClass: Class<*>) {
        val act = activity ?: return
        val intent = Intent(act, intentClass)
        // Every extra on the host intent is copied, including ones unrelated to login.
        act.intent.extras?.let{ bundle ->
            intent.putExtras(bundle)
        }
        startActivity(intent)
        // Called after startActivity so the slide-up animation applies to this transition.
        act.overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    companion object {
        private const val ARGUMENT_TITLE = "ARGUMENT_TITLE"
        private const val ARGUMENT_DESCRIPTION = "ARGUMENT_DESCRIPTION"

        fun newInstance(
            title: String,
            description: String,
            listener: UserAuthenticationWallListener
        ): UserAuthenticationWallFragment {
            val fragment = UserAuthenticationWallFragment()
            // The listener lives only in this field, not in the arguments, so it is lost on
            // recreation.
            fragment.listener = listener
            fragment.arguments = Bundle().apply {
                putString(ARGUMENT_TITLE, title)
                putString(ARGUMENT_DESCRIPTION, description)
            }
            return fragment
        }
    }
}
