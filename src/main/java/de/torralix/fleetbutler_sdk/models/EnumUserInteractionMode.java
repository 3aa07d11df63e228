/*
 * Reads the strings vehicle and booking into two interaction-mode constants through a Jackson
 * creator. toString returns the same lowercase text, so a constant and its string convert into
 * each other.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumUserInteractionMode {

	VEHICLE("vehicle"),
          BOOKING("booking");

	
	private final String value;

	EnumUserInteractionMode(String value) {
		this.value = value;
	}

	@JsonCreator
	protected static  EnumUserInteractionMode fromStringValue(String v){
		if (v == null) {
			return null;
		}

		String vStr = String.valueOf(v);
		if(vStr.equals("vehicle")) {
			return VEHICLE;
		}
		if(vStr.equals("booking")) {
			return BOOKING;
		}
		// Every other string, for example "Vehicle", is logged as a warning and mapped to null, so
		// the caller must handle a null mode.
		SentryLogcatAdapter.w("EnumUserInteractionMode", "Invalid enum value \"" + v + "\"");
		return null;
	}

	@Override
	public String toString() {
		// Both constants pass a literal string, so this always returns "vehicle" or "booking" and
		// never takes the empty-string branch.
		return (value == null ? "" : value);
	}
}
