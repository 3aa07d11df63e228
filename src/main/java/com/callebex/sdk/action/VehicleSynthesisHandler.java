/*
 * Reads a vehicle synthesis in up to three steps: a first synthesis chunk, then a GPS position,
 * then an optional second synthesis chunk. Each step is guarded by a 3000 ms timer. The caller
 * feeds raw bytes to handleSynthesisData and handleGpsData, and the fields synthesis, gpsPosition
 * and secondPartPending decide which step the bytes belong to. Once every part has arrived, the
 * parts are merged into a VehicleSynthesis and passed to onSynthesisReady. Bad data and timeouts
 * go to onError, and the phone's last real location can override the vehicle coordinates.
 */
package com.callebex.sdk.action;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.callebex.sdk.core.converter.EventDecoder;
import com.callebex.sdk.core.codec.HexUtil;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.GpsPosition;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.CalleBexService;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.object.SyncState;

import java.util.Arrays;

import org.joda.time.DateTime;

abstract class VehicleSynthesisHandler extends LoggedCallback {
	private final GoogleApiClient googleApiClient;
	private final boolean usePhoneGps;
	private final int timeoutMillis = 3000;
	/**
	 * Bound to the main looper so that timeout errors reach subclasses on the main thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Key key;
	private Location phoneLocation;
	/**
	 * Set from the trailing flag byte of the first chunk and read after GPS arrives to choose
	 * between waiting for part two and finishing.
	 */
	private boolean secondPartPending = false;
	private Synthesis synthesis;
	private GpsPosition gpsPosition;
	
	public VehicleSynthesisHandler(Key key) {
		super("Synthesis");
		this.key = key;
		this.googleApiClient = null;
		this.usePhoneGps = false;
	}
	
	public VehicleSynthesisHandler(Key key, boolean usePhoneGpsFlag, GoogleApiClient googleApiClient) {
		super("Synthesis");
		this.key = key;
		this.googleApiClient = googleApiClient;
		this.usePhoneGps = usePhoneGpsFlag;
	}
	
	// Steps / timer ids: 0 = first synthesis part, 1 = GPS position, 2 = second synthesis part
	public final void startRead() {
		startTimer(0, timeoutMillis);
	}
	
	final void handleSynthesisData(byte[] data) {
		OtaLogger.log(Log.VERBOSE, "Synthesis", "decode Synthesis: " + HexUtil.toHex(data));
		// A null synthesis means no chunk has been accepted yet, so these bytes are the first part
		// (step 0); otherwise they are the second part (step 2).
		if (synthesis == null) {
			setStep(0);
		} else {
			setStep(2);
		}
		if (data == null) {
			onError(BleError.UNKNOWN);
		}
		else if (data.length == 0 || key == null) {
			onError(BleError.UNKNOWN);
		}
		else {
			if (synthesis == null) {
				// The last byte is a flag, not payload: with 5 bytes, only bytes 0 to 3 are
				// hex-encoded into the synthesis.
				synthesis = new Synthesis(HexUtil.toHex(Arrays.copyOfRange(data, 0, data.length - 1)));
				if (!synthesis.isSynthesisValid()) {
					onError(BleError.UNKNOWN);
				} else {
					// the last byte tells whether a second synthesis part follows
					secondPartPending = (data[data.length - 1] == 1);
					// The GPS position is requested next, even when a second synthesis part is
					// pending.
					startTimer(1, timeoutMillis);
				}
			} else {
				StringBuilder builder = new StringBuilder();
				// The second chunk, also stripped of its trailing byte, is hex-appended to the
				// first so that validity is checked on the whole.
				builder.append(synthesis.getRawSynthesis()).append(HexUtil.toHex(Arrays.copyOfRange(data, 0, data.length - 1)));
				String rawSynthesis = builder.toString();
				synthesis.setRawSynthesis(rawSynthesis);
				if (!synthesis.isSynthesisValid()) {
					onError(BleError.UNKNOWN);
				}
				else {
					// In the expected order, GPS has already arrived before part two. Without a
					// GPS position, nothing is reported here.
					if (gpsPosition != null) {
						onSynthesisReady(buildVehicleSynthesis());
					}
				}
			}
		}
	}
	
	final void handleGpsData(byte[] data) {
		OtaLogger.log(Log.VERBOSE, "Synthesis", "decode GPS position: " + HexUtil.toHex(data));
		setStep(1);
		if (data != null && 0 != data.length) {
			gpsPosition = new GpsPosition(data);
			// Each failed phone-GPS check only logs. The vehicle position is still used and the
			// flow continues below.
			if (!usePhoneGps) {
				OtaLogger.log(Log.DEBUG, "Synthesis", "GPS Phone reading has been deactivated");
			}
			else if ((ActivityCompat.checkSelfPermission(CalleBexService.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(CalleBexService.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
				OtaLogger.log(Log.DEBUG, "Synthesis", "GPS Permission not granted");
			}
			else if (googleApiClient == null || !googleApiClient.isConnected()) {
				OtaLogger.log(Log.DEBUG, "Synthesis", "GPS Google API Client is not connected");
			}
			else {
				Location lastLocation;
				try {
					lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
				} catch (Exception e) {
					OtaLogger.log(Log.WARN, "Synthesis", "GPS permission is not present");
					lastLocation = null;
				}
				// Mock-provider locations are rejected so that a faked phone position never
				// overrides the vehicle data.
				if ((lastLocation != null) && (!lastLocation.isFromMockProvider())) {
					OtaLogger
							.log(Log.INFO, "Synthesis", "GPS captured from phone GPS");
					phoneLocation = lastLocation;
				} else {
					OtaLogger.log(Log.DEBUG, "Synthesis", "GPS position from phone is " +
							((lastLocation == null) ? "not available" : "mocked"));
				}
			}
			// Finishes now unless the first chunk's flag asked for a second synthesis part.
			if (secondPartPending) {
				startTimer(2, timeoutMillis);
			} else {
				onSynthesisReady(buildVehicleSynthesis());
			}
		}
		else {
			onError(BleError.UNKNOWN);
		}
	}
	
	public abstract void onSynthesisReady(VehicleSynthesis vehicleSynthesis);
	
	public abstract void onError(BleError error);
	
	/**
	 * Returns null when there is no key, so onSynthesisReady can receive null.
	 */
	private VehicleSynthesis buildVehicleSynthesis() {
		if (key == null) {
			OtaLogger.log(Log.ERROR, "Synthesis", "build final synthesis aborted!");
			return null;
		}
		VehicleSynthesis vehicleSynthesis = EventDecoder.createSynthesis(synthesis, gpsPosition);
		vehicleSynthesis.reset();
		vehicleSynthesis.setKey(key);
		vehicleSynthesis.setSyncState(SyncState.NEW);
		vehicleSynthesis.setVehicleId(key.getVehicleId());
		// A captured phone location replaces the accuracy, date and coordinates decoded from the
		// vehicle data. Latitude and longitude are narrowed from double to float.
		if (phoneLocation != null) {
			vehicleSynthesis.setAccuracy(phoneLocation.getAccuracy());
			vehicleSynthesis.setDate(new DateTime(this.phoneLocation.getTime()).toDate());
			vehicleSynthesis.setLatitude((float) phoneLocation.getLatitude());
			vehicleSynthesis.setLongitude((float) phoneLocation.getLongitude());
		}
		return vehicleSynthesis;
	}
	
	final boolean getSecondPartPending() {
		return secondPartPending;
	}
	
	@Override
	public final void onTimeout(int callId) {
		switch (callId) {
			case 0:
				OtaLogger.log(Log.ERROR, "Synthesis", "Time out when reading first synthesis part");
				break;
			
			case 1:
				OtaLogger.log(Log.ERROR, "Synthesis", "Time out when reading gps position");
				break;
			
			case 2:
				OtaLogger.log(Log.ERROR, "Synthesis", "Time out when reading second synthesis part");
				break;
			
			default:
				OtaLogger.log(Log.ERROR, "Synthesis", "onTimeOutReached ID#" + callId);
				break;
		}
		// Whatever the timer id, the subclass gets TIME_OUT_VEHICLE_DATA, posted to the main
		// thread.
		mainHandler.post(new Runnable() {
			public final void run() {
				VehicleSynthesisHandler.this.onError(BleError.TIME_OUT_VEHICLE_DATA);
			}
		});
	}
}
