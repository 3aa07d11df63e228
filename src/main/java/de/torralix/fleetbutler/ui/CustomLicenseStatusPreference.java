/*
 * A settings row that shows an extra information text, with an optional color, in the TextView
 * with id information. The setters store the values and call notifyChanged, so the row is rebound
 * and onBindViewHolder applies them. Only the (Context, AttributeSet) constructor switches to the
 * preference_license_check layout; the other constructors keep the superclass layout.
 */
package de.torralix.fleetbutler.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import de.torralix.fleetbutler.R;

public class CustomLicenseStatusPreference extends Preference {

	private String information;

	/**
	 * Passed straight to TextView.setTextColor, which expects a resolved color value; 0 counts as
	 * unset.
	 */
	private int informationColor;

	public CustomLicenseStatusPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public CustomLicenseStatusPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CustomLicenseStatusPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setLayoutResource(R.layout.preference_license_check);
	}

	public CustomLicenseStatusPreference(Context context) {
		super(context);
	}

	/**
	 * Leaves any color set earlier unchanged.
	 */
	public void setInformationText(final String information) {
		this.information = information;
		notifyChanged();
	}

	public void setInformationText(final String information, final int colorRes) {
		this.information = information;
		this.informationColor = colorRes;
		notifyChanged();
	}

	@Override
	public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		final TextView informationText = (TextView) holder.findViewById(R.id.information);
		// If no text has been set, or the layout has no information view, the view is left as it
		// is.
		if(informationText != null && this.information != null) {
			informationText.setText(this.information);
			if(this.informationColor != 0) {
				informationText.setTextColor(this.informationColor);
			}
		}
	}

}
