/*
 * Turns the strings all_season, winter and summer into tire-type constants through Jackson's
 * creator hook. Each constant's toString gives back its own string, for example ALL_SEASON gives
 * "all_season".
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumTireType {

	ALL_SEASON("all_season"),
          WINTER("winter"),
          SUMMER("summer");

	
	private final String value;

	EnumTireType(String value) {
		this.value = value;
	}

	@JsonCreator
	protected static  EnumTireType fromStringValue(String v){
		if (v == null) {
			return null;
		}

		// For a non-null String, String.valueOf returns the same text, so the checks below compare
		// the raw input exactly.
		String vStr = String.valueOf(v);
		if(vStr.equals("all_season")) {
			return ALL_SEASON;
		}
		if(vStr.equals("winter")) {
			return WINTER;
		}
		if(vStr.equals("summer")) {
			return SUMMER;
		}
		// Any other text, including "All_Season" or "", is logged as a warning and becomes null.
		SentryLogcatAdapter.w("EnumTireType", "Invalid enum value \"" + v + "\"");
		return null;
	}

	@Override
	public String toString() {
		return (value == null ? "" : value);
	}
}
