/*
 * Shared base for intro slides. onCreate copies the colour resource ids, the image id, the title
 * and the description from the arguments. onViewCreated paints the slide background and, when the
 * host is IntroActivity, the next button. Subclasses fill their own views from the protected
 * fields and may override canMoveFurther and cantMoveFurtherErrorMessage to keep the user on the
 * slide.
 */
package de.torralix.fleetbutler.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.torralix.fleetbutler.activities.IntroActivity;

/**
 * Base of the intro slides: reads the slide's colours, image and texts from the arguments and
 * colours its view and the intro's next button. The host moves on only when canMoveFurther() allows it.
 */
public abstract class IntroGeneralFragment extends Fragment {

    static final String ARGUMENT_BACKGROUND_COLOR = "ARGUMENT_BACKGROUND_COLOR";
    static final String ARGUMENT_BUTTON_COLOR = "ARGUMENT_BUTTON_COLOR";
    static final String ARGUMENT_IMAGE_DRAWABLE_ID = "ARGUMENT_IMAGE_DRAWABLE_ID";
    static final String ARGUMENT_TITLE = "ARGUMENT_TITLE";
    static final String ARGUMENT_DESCRIPTION = "ARGUMENT_DESCRIPTION";

    /**
     * Colour resource ids, with 0 meaning unset; getInt returns 0 for a missing key, which skips
     * the colouring.
     */
    private int mBackgroundColorId;
    private int mButtonColorId;
    protected int mImageDrawableId;
    protected String mTitle;
    protected String mDescription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, the ids stay 0 and the texts stay null.
        if (args != null) {
            mBackgroundColorId = args.getInt(ARGUMENT_BACKGROUND_COLOR);
            mButtonColorId = args.getInt(ARGUMENT_BUTTON_COLOR);
            mImageDrawableId = args.getInt(ARGUMENT_IMAGE_DRAWABLE_ID);
            mTitle = args.getString(ARGUMENT_TITLE);
            mDescription = args.getString(ARGUMENT_DESCRIPTION);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mBackgroundColorId != 0) {
            // The id is resolved as a colour resource through ContextCompat, not used as a raw
            // colour value.
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), mBackgroundColorId));
        }
        // The button is coloured only when a colour was given and the host is IntroActivity; any
        // other host is left as it is.
        if (mButtonColorId != 0 && getActivity() instanceof IntroActivity) {
            ((IntroActivity) getActivity()).setNextButtonColor(mButtonColorId);
        }
    }

    /**
     * By default, every slide can be left.
     */
    public boolean canMoveFurther() {
        return true;
    }

    /**
     * @return the text shown when the slide can't be left yet, or null to show nothing
     */
    @Nullable
    public String cantMoveFurtherErrorMessage() {
        return null;
    }
}
