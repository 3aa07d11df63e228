/*
 * Shows a family's invite URL and lets the user copy it to the clipboard or share it through a
 * share sheet. The Family arrives as a Parcelable in the arguments Bundle from newInstance and is
 * read once in onCreate. The view and both actions then read its inviteUrl. Sharing also needs the
 * team currently selected in the Api singleton, whose name goes into the shared text.
 */
package de.torralix.fleetbutler.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.SharingHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Family

class InviteFamilyMemberFragment : Fragment() {
    private var mFamily: Family? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            mFamily = it.getParcelable(ARGUMENT_FAMILY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_invite_family_member, container, false)

        // Views are looked up as nullable, so a layout without one of these ids simply skips that
        // text or click handler.
        val copySubtitleTextView = root.findViewById<TextView?>(R.id.copy_subtitle)
        copySubtitleTextView?.text = mFamily?.inviteUrl

        root.findViewById<View?>(R.id.invitation_frame)?.setOnClickListener { copyInvitationLink() }
        root.findViewById<View?>(R.id.main_action)?.setOnClickListener { shareInvitationLink() }

        return root
    }

    private fun copyInvitationLink() {
        // try copying link
        val url = mFamily?.inviteUrl ?: return
        val activity = activity ?: return
        val clipboard: ClipboardManager? = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(activity.getString(R.string.family_sharing_screen_title), url)
        if (clipboard == null) return
        clipboard.setPrimaryClip(clip)
        val message = activity.getString(R.string.invite_family_link_copied_success_message)
        // The success acknowledgement appears only after the clip has been set, with a duration
        // argument of 3000.
        AcknowledgementHelper.showAcknowledgement(activity, message, 3000, AcknowledgementHelper.EnumAlertContext.SUCCESS)
    }

    private fun shareInvitationLink() {
        val team = Api.getInstance().selectedTeam
        val url = mFamily?.inviteUrl
        // Both the selected team and the URL are required, since the share text embeds the team
        // name and the URL.
        if (team == null || url == null) return

        // try to open share sheet
        val context = this.context ?: return
        val intent = SharingHelper.getShareSheetIntent(context.getString(R.string.invite_family_sharing_invitation_text, team.name, url))
        // The intent is started only when SharingHelper returns one.
        intent?.let { context.startActivity(it) }
    }

    companion object {
        const val ARGUMENT_FAMILY = "ARGUMENT_FAMILY"

        /**
         * Use this factory method to create a new instance of this fragment using the provided
         * parameters.
         *
         * @param family family
         * @return A new instance of fragment InviteFamilyMemberFragment.
         */
        fun newInstance(
            family: Family?
        ): InviteFamilyMemberFragment {
            val fragment = InviteFamilyMemberFragment()
            val args = Bundle()
            args.putParcelable(ARGUMENT_FAMILY, family)
            fragment.arguments = args
            return fragment
        }
    }
}
