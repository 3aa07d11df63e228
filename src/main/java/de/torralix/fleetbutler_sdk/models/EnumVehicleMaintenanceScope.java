/*
 * Parses the strings global and team into maintenance-scope constants when Jackson reads JSON.
 * toString returns the string a constant was built from, so the two directions match.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumVehicleMaintenanceScope {

	GLOBAL("global"),
          TEAM("team");

	
	private final String value;

	EnumVehicleMaintenanceScope(String value) {
		this.value = value;
	}

	@JsonCreator
	protected static  EnumVehicleMaintenanceScope fromStringValue(String v){
		// A null value returns null and nothing is logged.
		if (v == null) {
			return null;
		}

		String vStr = String.valueOf(v);
		if(vStr.equals("global")) {
			return GLOBAL;
		}
		if(vStr.equals("team")) {
			return TEAM;
		}
		// Matching is exact, so " team" with a leading space fails here: a warning is logged and
		// null is returned without throwing.
		SentryLogcatAdapter.w("EnumVehicleMaintenanceScope", "Invalid enum value \"" + v + "\"");
		return null;
	}

	@Override
	public String toString() {
		return (value == null ? "" : value);
	}
}
