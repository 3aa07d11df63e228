/*
 * Converts the exact lowercase strings home, work and plus into enum constants when Jackson reads
 * JSON. toString returns the same string, so a constant written out as text is read back as
 * itself.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumTeamContext {

	HOME("home"),
          WORK("work"),
          PLUS("plus");

	
	private final String value;

	EnumTeamContext(String value) {
		this.value = value;
	}

	@JsonCreator
	protected static  EnumTeamContext fromStringValue(String v){
		// A missing value stays null and nothing is logged.
		if (v == null) {
			return null;
		}

		String vStr = String.valueOf(v);
		if(vStr.equals("home")) {
			return HOME;
		}
		if(vStr.equals("work")) {
			return WORK;
		}
		if(vStr.equals("plus")) {
			return PLUS;
		}
		// Matching is case-sensitive, so "Home" or "HOME" ends here: a warning is logged and null
		// is returned rather than an exception being thrown.
		SentryLogcatAdapter.w("EnumTeamContext", "Invalid enum value \"" + v + "\"");
		return null;
	}

	@Override
	public String toString() {
		return (value == null ? "" : value);
	}
}
