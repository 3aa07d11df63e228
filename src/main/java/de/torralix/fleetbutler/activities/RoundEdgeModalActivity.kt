package de.torralix.fleetbutler.activities

import android.app.Activity
import android.graphics.Outline
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.github.florent37.viewanimator.ViewAnimator
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper

/**
 * Modal base class whose content sits in a panel with rounded top corners over a fading
 * background.
 */
abstract class RoundEdgeModalActivity : ModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_round_edge_modal)
        PrintHelper.setTransparentStatusBar(window)

        val container = findViewById<View>(R.id.frame_layout)
        val curveRadius = 40f
        // Round the top edges only by extending the outline below the view
        container.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The outline is drawn curveRadius pixels taller than the view, so the bottom
                // corners fall outside and are clipped away; with radius 40 a 600 px tall view
                // gets a 640 px outline.
                outline.setRoundRect(0, 0, view.width, (view.height + curveRadius).toInt(), curveRadius)
            }
        }
        // Without clipping, the outline only shapes the shadow and the content corners stay
        // square.
        container.clipToOutline = true

        findViewById<View>(R.id.close).setOnClickListener { closeActivity() }

        ViewAnimator.animate(findViewById<View>(R.id.background_view))
                .alpha(0f, 1f)
                .duration(200)
                .start()
    }

    override fun onSupportNavigateUp(): Boolean {
        finishActivity()
        return false
    }

    open fun closeActivity(){
        ViewAnimator.animate(findViewById<View>(R.id.background_view))
                .alpha(1f, 0f)
                .duration(200)
                .start()

        // Set before finishing so the caller sees a cancel when the modal is closed with the close
        // button.
        setResult(Activity.RESULT_CANCELED)
        finishActivity()
    }

    open fun finishActivity(){
        finish()
        // On API 34 and above the exit transition is skipped here.
        if(Build.VERSION.SDK_INT < 34){
            overridePendingTransitionExit()
        }
    }
    //
    // The following methods might be called from sub class
    //

    fun setAccentColorMode(){
        // Must be called after onCreate, since the views are looked up from the layout it sets.
        val container = findViewById<View>(R.id.frame_layout)
        container.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
        findViewById<ImageButton>(R.id.close).imageTintList = ContextCompat.getColorStateList(this, R.color.colorPrimary)
        findViewById<TextView>(R.id.title).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    /**
     * Set the modal title. This is an optional step, default is no title
     * The subclass might call this function to set the title
     * @param title  Title of the modal
     */
    fun setModalTitle(title: String){
        findViewById<TextView>(R.id.title).also {
            it.text = title
            it.visibility = View.VISIBLE
        }
    }

    /**
     * Set the modal subtitle. This is an optional step, default is no subtitle
     * The subclass might call this function to set the subtitle
     * @param subtitle  Subtitle of the modal
     */
    fun setModalSubtitle(subtitle: String, isEnabled: Boolean){
        findViewById<TextView>(R.id.subtitle).also {
            it.text = subtitle
            it.visibility = View.VISIBLE
            // isEnabled only changes the text color, not any view state.
            it.setTextColor(ContextCompat.getColor(this, if(isEnabled) R.color.colorTextDark else R.color.colorTextDisabled))
        }
    }

    /**
     * Add and show a secondary button.
     * @param buttonTitle   Title of the button
     * @param onClickListener   onClickListener
     */
    fun setSecondaryButton(buttonTitle: String, onClickListener: View.OnClickListener){
        findViewById<TextView>(R.id.secondary_button).also{
            it.text = buttonTitle
            it.visibility = View.VISIBLE
            it.setOnClickListener(onClickListener)
        }
    }
}
