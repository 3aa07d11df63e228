/*
 * Maps four status strings (scheduled, cancelled, active, past) to enum constants when Jackson
 * reads JSON. toString gives each constant's string back, so CANCELLED prints as "cancelled".
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumVehicleMaintenanceStatus {

	SCHEDULED("scheduled"),
          CANCELLED("cancelled"),
          ACTIVE("active"),
          PAST("past");

	
	private final String value;

	EnumVehicleMaintenanceStatus(String value) {
		this.value = value;
	}

	@JsonCreator
	protected static  EnumVehicleMaintenanceStatus fromStringValue(String v){
		if (v == null) {
			return null;
		}

		// The checks run in order and the first exact match returns; the four strings differ, so
		// the order does not change the result.
		String vStr = String.valueOf(v);
		if(vStr.equals("scheduled")) {
			return SCHEDULED;
		}
		if(vStr.equals("cancelled")) {
			return CANCELLED;
		}
		if(vStr.equals("active")) {
			return ACTIVE;
		}
		if(vStr.equals("past")) {
			return PAST;
		}
		// A status outside these four, or one cased differently such as "Active", is logged as a
		// warning and becomes null rather than causing an error.
		SentryLogcatAdapter.w("EnumVehicleMaintenanceStatus", "Invalid enum value \"" + v + "\"");
		return null;
	}

	@Override
	public String toString() {
		return (value == null ? "" : value);
	}
}
