/*
 * Parses five vehicle-type strings into constants through Jackson's creator hook, and returns each
 * constant's string through toString. OTHER is just the constant for the literal text "other" and
 * does not act as a fallback.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumVehicleType {

	BIKE("bike"),
          CAR("car"),
          KICKSCOOTER("kickscooter"),
          SCOOTER("scooter"),
          OTHER("other");

	
	private final String value;

	EnumVehicleType(String value) {
		this.value = value;
	}

	@JsonCreator
	protected static  EnumVehicleType fromStringValue(String v){
		if (v == null) {
			return null;
		}

		String vStr = String.valueOf(v);
		if(vStr.equals("bike")) {
			return BIKE;
		}
		if(vStr.equals("car")) {
			return CAR;
		}
		if(vStr.equals("kickscooter")) {
			return KICKSCOOTER;
		}
		// Each check uses equals on the whole string, so "kickscooter" can never match SCOOTER by
		// mistake.
		if(vStr.equals("scooter")) {
			return SCOOTER;
		}
		if(vStr.equals("other")) {
			return OTHER;
		}
		// An unlisted type does not fall back to OTHER: it is logged as a warning and mapped to
		// null.
		SentryLogcatAdapter.w("EnumVehicleType", "Invalid enum value \"" + v + "\"");
		return null;
	}

	@Override
	public String toString() {
		return (value == null ? "" : value);
	}
}
