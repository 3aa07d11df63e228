/*
 * Shows user feedback in several forms: a colored top alert, a snackbar with a toast fallback, a
 * plain toast, an OK dialog, a success dialog that closes itself, and an indefinite snackbar with
 * an action. Most entry points accept a null activity or context, then show nothing and return
 * null where a result is expected. Snackbars need a view with id coordinator_layout in the
 * activity. Without it, showSnackbar falls back to showToast, and showSnackbarAction passes the
 * message to ErrorHelper.onApiError.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.tapadoo.alerter.Alert
import com.tapadoo.alerter.Alerter
import de.torralix.fleetbutler.R

class AcknowledgementHelper {
    /**
     * Chooses the background color and icon used by showAcknowledgement; NO_CONTEXT is the only
     * value that hides the icon.
     */
    enum class EnumAlertContext {
        SUCCESS, WARNING, FAILURE, NOTICE, NO_CONTEXT
    }

    companion object {

        @JvmStatic
        fun showAcknowledgement(activity: Activity?, message: String, duration: Int?, alertContext: EnumAlertContext): Alert? {
            activity?.let {
                if (!activity.isFinishing) {
                    val alert = Alerter.create(activity)
                            .setText(message)
                            .enableSwipeToDismiss()
                            .setTextAppearance(R.style.AlertTextAppearance_Text_Custom)
                            .enableIconPulse(false)

                    // WARNING, FAILURE and NOTICE share the same outline icon and differ only in
                    // background color.
                    when (alertContext) {
                        EnumAlertContext.SUCCESS -> {
                            alert.setBackgroundColorRes(R.color.successBackground)
                            alert.setIcon(R.drawable.ic_check_white)
                        }
                        EnumAlertContext.WARNING -> {
                            alert.setBackgroundColorRes(R.color.warningBackground)
                            alert.setIcon(R.drawable.ic_error_outline_white_24dp)
                        }
                        EnumAlertContext.FAILURE -> {
                            alert.setBackgroundColorRes(R.color.errorBackground)
                            alert.setIcon(R.drawable.ic_error_outline_white_24dp)
                        }
                        EnumAlertContext.NOTICE -> {
                            alert.setBackgroundColorRes(R.color.colorAccent)
                            alert.setIcon(R.drawable.ic_error_outline_white_24dp)
                        }
                        EnumAlertContext.NO_CONTEXT -> {
                            alert.setBackgroundColorRes(R.color.colorTextDark)
                            alert.hideIcon()
                        }
                    }

                    duration?.let { alert.setDuration(it) }
                    return alert.show()
                }
            }
            return null
        }

        @JvmStatic
        fun showSnackbar(activity: Activity?, message: String, duration: Int): Snackbar? {
            activity?.let {
                activity.findViewById<CoordinatorLayout?>(R.id.coordinator_layout)?.let { coordinatorLayout ->
                    val snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                    snackbar.view.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorTextDark))

                    // Unlimited lines and no ellipsis let long messages show in full instead of
                    // being cut after the snackbar's default line count.
                    snackbar.view.findViewById<TextView>(R.id.snackbar_text)?.let { textView ->
                        textView.maxLines = Integer.MAX_VALUE
                        textView.ellipsize = null
                        textView.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                    }

                    // This replaces the LENGTH_LONG given to make with the caller's duration,
                    // which Snackbar accepts as one of its LENGTH constants or as milliseconds.
                    snackbar.duration = duration
                    snackbar.show()
                    return snackbar
                }
            }

            // If this code is executed a snackbar could not be shown. Display a toast instead:
            showToast(activity, message, duration)
            return null
        }

        @JvmStatic
        fun showToast(context: Context?, message: String, duration: Int) {
            context?.let {
                // Posting to the main looper lets callers use this from any thread, because the
                // toast is then created on the main thread. The toast uses the application
                // context, not the passed one.
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(context.applicationContext, message, Toast.LENGTH_LONG).apply {
                        this.duration = duration
                        show()
                    }
                }
            }
        }

        @JvmStatic
        fun showAlertDialog(context: Activity?, titleText: String, contentText: String): AlertDialog? {
            // An empty content text shows no dialog and returns null, as does a null or finishing
            // activity; the OK button only dismisses.
            if (contentText != "") {
                context?.let {
                    if (!it.isFinishing) {
                        return MaterialAlertDialogBuilder(it, R.style.WhiteLabelAlertDialog)
                                .setTitle(titleText)
                                .setMessage(contentText)
                                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                                    dialog.dismiss()
                                }
                                .show()
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun showSuccessDialog(context: Activity?, successText: String, dismissListener: DialogInterface.OnDismissListener?): MaterialDialog? {
            context?.let {
                if (!it.isFinishing) {
                    // The layout is inflated with a null parent, so its root layout params are not
                    // applied; the view then becomes the dialog's custom view.
                    val checkmarkAnimationView = LayoutInflater.from(context).inflate(R.layout.layout_feedback_checkmark, null)

                    // Set text from argument
                    checkmarkAnimationView?.findViewById<TextView>(R.id.text)?.text = successText

                    // Play provided animation
                    val imageView = checkmarkAnimationView?.findViewById<ImageView>(R.id.image)
                    // The drawable is set as the background so the next line can read it back and
                    // start it; the cast assumes animated_check_mark inflates to an
                    // AnimatedVectorDrawable.
                    imageView?.setBackgroundResource(R.drawable.animated_check_mark)
                    ((imageView?.background) as AnimatedVectorDrawable).start()

                    val dialog = MaterialDialog(context)
                            .customView(view = checkmarkAnimationView)
                    dialog.show()
                    // noAutoDismiss keeps action-button clicks from closing the dialog, which
                    // leaves closing to the timer below; its result is what the caller receives.
                    val shownDialog = dialog.noAutoDismiss()

                    // Dismisses after 2000 ms, but only if the activity is neither finishing nor
                    // destroyed by then, so no dismiss is attempted on a window that is going
                    // away.
                    Handler(Looper.getMainLooper()).postDelayed({ if (!context.isFinishing && !context.isDestroyed) dialog.dismiss() }, 2000)

                    // The dismiss listener is registered after the dialog has been shown
                    dialog.onDismiss { materialDialog ->
                        dismissListener?.onDismiss(materialDialog)
                    }
                    return shownDialog
                }
            }

            return null
        }

        @JvmStatic
        fun showSnackbarAction(activity: Activity, message: String, action: String, onClickListener: View.OnClickListener) {
            // LENGTH_INDEFINITE keeps the snackbar visible until its action is tapped or it is
            // dismissed another way; the text is set to unlimited lines like in showSnackbar.
            activity.findViewById<CoordinatorLayout>(R.id.coordinator_layout)?.let { coordinatorLayout ->
                Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE).setAction(action, onClickListener).also { snackbar ->
                    snackbar.view.findViewById<TextView>(R.id.snackbar_text)?.let { textView ->
                        textView.maxLines = Integer.MAX_VALUE
                        textView.ellipsize = null
                    }
                    snackbar.show()
                }
            } ?: run {
                ErrorHelper.onApiError(activity.applicationContext, message)
            }
        }
    }
}
