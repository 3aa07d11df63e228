package com.callebex.sdk.service;

import android.app.Service;
import android.content.pm.PackageManager;
import android.nfc.NfcManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.activeandroid.query.Select;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.security.SecurityManager;
import com.callebex.sdk.core.listener.AuthListener;
import com.callebex.sdk.core.listener.BleEventListener;
import com.callebex.sdk.core.converter.EventDecoder;
import com.callebex.sdk.core.converter.VehicleDataConverter;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.dao.KeyFinder;
import com.callebex.sdk.nfc.exception.NfcException;
import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.nfc.callback.LastNfcDataCallback;
import com.callebex.sdk.service.nfc.enumerator.NfcError;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaVehicleData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CalleBexService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        BleEventListener,
        AuthListener {

    static int flowState = 0;
    static int flowCounter;
    private SecurityManager mOtaSecurityManager;
    /**
     * A single thread runs database work one task at a time, in the order it was queued, and keeps
     * it off the main thread.
     */
    Executor databaseExecutor = Executors.newSingleThreadExecutor();

    public abstract static class Callback {
        public abstract void execute();
    }

    enum LogSource {
        CSM,
        EXTERNAL,
        INTERNAL
    }

    private SecurityManager getSecurityManager() {
        if (mOtaSecurityManager == null)
            mOtaSecurityManager = new SecurityManager();

        return mOtaSecurityManager;
    }

    protected void closeSession() {
        getAccessDeviceToken(true);
    }

    protected String getAccessDeviceToken() {
        return getAccessDeviceToken(false);
    }

    /**
     * Passing true clears the SDK values before the token is read, so the caller gets the token as
     * it stands after the reset.
     */
    protected String getAccessDeviceToken(boolean iHasToCloseSession) {
        if (iHasToCloseSession)
            resetSdkValues();

        return getSecurityManager().getAccessToken();
    }

    protected List<OtaVehicleData> getVehicleDataHistory(OtaKey keyToBeInformed) {

        if (!getSecurityManager().isAuthenticated())
            throw new CoreException("The SDK is not authenticated.");

        if (keyToBeInformed == null)
            throw new IllegalArgumentException("OtaKey input object parameter is not supposed to be null");

        List<VehicleSynthesis> vehicleSyntheses;
        // Unlike the single-record lookup, a missing otaId, key or vehicle here yields an empty
        // history instead of an exception.
        if (keyToBeInformed.getOtaId() == null) {
            OtaLogger.log(Log.ERROR, "VehicleSynthesisService", "otaId is null in given object, abort command");
            vehicleSyntheses = new ArrayList<>();
        } else {
            Key key = KeyFinder.find(keyToBeInformed.getOtaId());
            if (key == null) {
                OtaLogger.log(Log.ERROR, "VehicleSynthesisService", "No key found with given parameter, abort command");
                vehicleSyntheses = new ArrayList<>();
            } else if (key.getVehicle() == null) {
                OtaLogger.log(Log.ERROR, "VehicleSynthesisService", "Vehicle is null in Key object");
                vehicleSyntheses = new ArrayList<>();
            } else {
                final long vehicleId = key.getVehicle().getId();
                // Newest rows come first, because the result is sorted by descending _id.
                vehicleSyntheses = new Select().from(VehicleSynthesis.class)
                        .where("Vehicle = ?", vehicleId)
                        .orderBy("_id DESC").execute();
                // An empty or null query result is turned into an empty list, so the converter
                // always receives a non-null list.
                if (vehicleSyntheses == null || vehicleSyntheses.size() == 0) {
                    OtaLogger.log(Log.WARN, "VehicleSynthesisService", "No vehicle data history found");
                    vehicleSyntheses = new ArrayList<>();
                }
            }
        }

        return VehicleDataConverter.convertVehicleDataList(vehicleSyntheses);
    }

    protected OtaLastVehicleData getLastVehicleData(final OtaKey ota) {

        if (!getSecurityManager().isAuthenticated())
            throw new CoreException("The SDK is not authenticated.");

        if (ota == null)
            throw new IllegalArgumentException("OtaKey input object parameter is not supposed to be null");

        // A null otaId throws here, while a key that is not found only logs and falls through to
        // converting null.
        if (ota.getOtaId() == null)
            throw new IllegalArgumentException("otaId is null in given object, abort command");

        Key key = KeyFinder.find(ota.getOtaId());
        LastVehicleSynthesis vehicleSynthesis = null;
        if (key == null) {
            OtaLogger.log(Log.ERROR, "LastVehicleSynthesisService", "No key found with given parameter, abort command");
        } else if (key.getVehicle() != null && key.getVehicle().getLastSynthesis() != null) {
            vehicleSynthesis = key.getVehicle().getLastSynthesis();
        } else {
            OtaLogger.log(Log.WARN, "LastVehicleSynthesisService", "Last vehicle data not available");
        }

        // vehicleSynthesis is null when no key, vehicle or last synthesis was found; the converter
        // receives that null.
        OtaLastVehicleData lastVehicleData = VehicleDataConverter.convertLastVehicleData(vehicleSynthesis);

        return lastVehicleData;
    }

    /**
     * The authentication check runs on the calling thread, so a CoreException reaches the caller
     * at once, before any work is queued.
     */
    protected void getVehicleDataHistory(final OtaKey ota, final DataLoader<List<OtaVehicleData>> callback) {
        if (!getSecurityManager().isAuthenticated())
            throw new CoreException("The SDK is not authenticated.");

        // Loads the history off the main thread and hands the result back on it
        databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The history is loaded only when a callback exists, so a null callback still
                // costs one executor turn but no database query; the loader's own checks can throw
                // here, on the executor thread, where the caller cannot catch them.
                final List<OtaVehicleData> result = callback == null ? null : getVehicleDataHistory(ota);
                if (callback != null)
                    new Handler(Looper.getMainLooper()).post(() -> callback.onDataLoaded(result));
            }
        });
    }

    public boolean isDeviceSupportBle() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isDeviceSupportNfc() {
        // A device with no NFC adapter returns null from getDefaultAdapter, which is read here as
        // no NFC support.
        return ((NfcManager) getSystemService(NFC_SERVICE)).getDefaultAdapter() != null;
    }

    protected void getLastNfcData(LastNfcDataCallback lastNfcDataCallback) {

        if (!getSecurityManager().isAuthenticated())
            throw new CoreException("The SDK is not authenticated.");

        try {
            if (!isDeviceSupportNfc())
                throw new NfcException("Device does not support NFC", NfcError.FEATURE_NOT_AVAILABLE);

            // Only the raw synthesis is copied into a new VehicleSynthesis, so the converter sees
            // that field alone.
            Synthesis vehicleSynthesis = getLastNfcVehicleData();

            VehicleSynthesis finalVehicleSynthesis = new VehicleSynthesis();
            if (vehicleSynthesis != null)
                finalVehicleSynthesis.setSynthesis(vehicleSynthesis.getRawSynthesis());
            else
                finalVehicleSynthesis = null;

            List<EventValue> eventValues = getLastNfcEvents();
            // Data counts as present only when both a synthesis and at least one event exist;
            // otherwise the callback gets NO_OPERATION.
            if (finalVehicleSynthesis == null || eventValues == null || eventValues.isEmpty())
                throw new NfcException("No NFC operation occurred", NfcError.NO_OPERATION);

            if (lastNfcDataCallback != null) {
                // Only the first event in the list is decoded and reported.
                lastNfcDataCallback.onNfcLastData(
                        EventDecoder.decode(eventValues.get(0).getEventByte()),
                        VehicleDataConverter.convertSynthesis(finalVehicleSynthesis));
            }
        } catch (NfcException e) {
            if (lastNfcDataCallback != null)
                lastNfcDataCallback.onNfcError(e.getError());
        }
    }

}
