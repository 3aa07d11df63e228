/*
 * Maps the strings manual, semi_automatic and automatic to transmission constants when Jackson
 * deserializes JSON. toString returns the matching string, so SEMI_AUTOMATIC prints as
 * "semi_automatic" and parses back to the same constant.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumTransmissionType {

	MANUAL("manual"),
          SEMI_AUTOMATIC("semi_automatic"),
          AUTOMATIC("automatic");

	
	private final String value;

	EnumTransmissionType(String value) {
		this.value = value;
	}

	@JsonCreator
	protected static  EnumTransmissionType fromStringValue(String v){
		// Null input returns null straight away, before the warning path is reached.
		if (v == null) {
			return null;
		}

		String vStr = String.valueOf(v);
		if(vStr.equals("manual")) {
			return MANUAL;
		}
		if(vStr.equals("semi_automatic")) {
			return SEMI_AUTOMATIC;
		}
		if(vStr.equals("automatic")) {
			return AUTOMATIC;
		}
		// An unknown or wrongly cased value produces a logged warning and a null result, so
		// Jackson leaves the field empty instead of failing the whole object.
		SentryLogcatAdapter.w("EnumTransmissionType", "Invalid enum value \"" + v + "\"");
		return null;
	}

	@Override
	public String toString() {
		return (value == null ? "" : value);
	}
}
