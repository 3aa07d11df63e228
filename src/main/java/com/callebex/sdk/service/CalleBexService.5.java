package com.callebex.sdk.service;

import android.app.Service;
import android.content.pm.PackageManager;
import android.util.Log;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.action.callback.BleConnectCallback;
import com.callebex.sdk.action.callback.BleConnectionListener;
import com.callebex.sdk.action.callback.DisconnectCallback;
import com.callebex.sdk.action.exception.BleException;
import com.callebex.sdk.core.listener.AuthListener;
import com.callebex.sdk.core.listener.BleEventListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.dao.KeyFinder;
import com.callebex.sdk.service.ble.callback.BleConnectionCallback;
import com.callebex.sdk.service.ble.callback.BleDisconnectionCallback;
import com.callebex.sdk.service.ble.callback.BleListener;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.core.exception.CoreException;
import java.util.HashMap;

public class CalleBexService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        BleEventListener,
        AuthListener {

    // Counters shared by the methods of this service.
    static int sFlowCounter;
    static int sFlowMarker;

    Key mUsedKey;

    private HashMap<Integer, BleListener> mBleEventCallback = new HashMap<>();

    private static final String TAG = "CalleBexService";

    enum LogSource{
        CSM,
        EXTERNAL,
        INTERNAL
    }

    private boolean isTimeSet = false;

    /**
     * Connects with the notification shown.
     */
    protected void connect(final BleConnectionCallback bleConnectionCallback) {
     
        connect(true, bleConnectionCallback);

    }

    /**
     * Connects to the vehicle over BLE.
     * The SDK needs to be authenticated first.
     *
     * @param showNotification whether a notification is shown once connected.
     * @param bleConnectionCallback the callback used to propagate the result of the connection.
     */
     protected void connect(boolean showNotification, final BleConnectionCallback bleConnectionCallback) {
     
        // Throws rather than reporting through the callback, so callers must handle CoreException
        // when not authenticated.
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() == null) {
         
            if (bleConnectionCallback != null) {
            
             
                // Without a BLE manager the caller receives TOKENS_EMPTY instead of an exception,
                // and nothing is attempted.
                bleConnectionCallback.onBleError(BleError.TOKENS_EMPTY);
    
            }
       
            return;

        }

        class ConnectCallbackHandler implements BleConnectCallback, BleConnectionListener {

            private CalleBexService vehicleService;
            private boolean showNotification;
            private BleConnectionCallback callback;

            ConnectCallbackHandler(CalleBexService vehicleService
                    , boolean showNotification, BleConnectionCallback callback) {

                this.vehicleService = vehicleService;
                this.showNotification = showNotification;
                this.callback = callback;
            }
            @Override
            public void onConnectedWithRssi(final int rssi) {

                // The versions are cleared on connection so values from an earlier session are
                // never read before onVersionsReceived sets them again.
                mCsmVersion = null;
                mBleVersion = null;

                logit("connect",
                        "showNotification::" + showNotification,
                        LogSource.EXTERNAL,
                        "onConnected", "RSSI:"+rssi,
                        true);

                if (showNotification){

                    createNotification(vehicleService);

                }

                // The caller's onConnected is reported only after the versions arrive, through
                // this listener, not when the link comes up.
                getBleManager().connectListener(this);

            }

            @Override
            public void onConnectionError(int rssi, BleError error) {
      
                logit("connect",
                        "showNotification::" + showNotification,
                        LogSource.EXTERNAL,
                        "onConnectionError::"+error, "RSSI:"+rssi,
                        false);

                if (callback != null){
           
                    callback.onBleError(error);

                }
            }

            @Override
            public void onVersionsReceived(Float csmVersion, Float bleVersion) {

                mCsmVersion = csmVersion;
                mBleVersion = bleVersion;

                if (callback != null){

                    callback.onConnected();

                }

            }

            @Override
            public void onBleFailure(BleError bleError) {

                if (callback != null){

                    // A failure after the link is up still reports onConnected, without versions,
                    // so the caller is not left waiting.
                    callback.onConnected();

                }
            }
        }

   
        getBleManager().addConnectCallback(new ConnectCallbackHandler(this, showNotification ,bleConnectionCallback));
    }

    /**
     * Registers a listener that will be notified during BLE communication.
     *
     * @param id       key to map the event to a listener.
     * @param listener the listener to interact with the BLE connectivity.
     * @return status of the register.
     */
    protected boolean registerBleEvents(int id, BleListener listener) {
  
        
        try {
       
            // Devices without Bluetooth Low Energy refuse every registration, null listener or
            // not, and return false.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
              
                throw new BleException(BleError.BLE_NOT_AVAILABLE, "Bluetooth Low energy is not available");

            }

            if (listener == null) {

                OtaLogger.log(6, TAG, "BleListener can not be null");
            
                return false;

            }
            // Registering an id already in use replaces its listener; this is logged as a warning
            // but still succeeds.
            if (mBleEventCallback.get(id) != null) {

                OtaLogger.log(Log.WARN, TAG, "register BLE Event on an existing one");

            }

            OtaLogger.log(Log.DEBUG,TAG,"register BLE listener with id " + id);
          
            mBleEventCallback.put(id, listener);

            return true;

        } catch (BleException e) {

            OtaLogger.log(6, TAG, "Cannot register BLE listener because: " + e.getMessage());
         
            return false;
      
        }
    }

    /**
     * this method allow to unregister a previously registered listener.
     *
     * @param id key of the listener to unregister.
     * @return status of the unregistering
     */
    protected boolean unregisterBleEvent(int id) {

     
        // Unregistering an unknown id returns false and changes nothing.
        if(mBleEventCallback.get(id) == null) {
           
            OtaLogger.log(Log.ERROR,TAG,"no BLE listener registered with the id " + id);

            return false;

        }

        OtaLogger.log(Log.DEBUG,TAG,"unregister BLE listener with id " + id);
       

        if(mBleEventCallback.remove(id) != null){

            return true;

        }

        return false;
    }

    /**
     * Requests a BLE disconnection.
     * The SDK needs to be authenticated first.
     * @param bleDisconnectionCallback the callback used to propagate the result of the disconnection.
     */
    protected void disconnect(final BleDisconnectionCallback bleDisconnectionCallback) {


        
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");

        }

        if (getBleManager() == null) {

            if(bleDisconnectionCallback!=null){

                bleDisconnectionCallback.onBleError(BleError.TOKENS_EMPTY);
                return;

            }

            return;
        }

        // The time-set flag is reset on every disconnect request, before the disconnection is
        // confirmed.
        isTimeSet=false;

       
        getBleManager().addDisconnectCallback(new DisconnectCallback() {
            @Override
            public void onDisconnected() {

                logit("disconnect",
                        null,
                        LogSource.EXTERNAL,
                        "onDisconnected", null,
                        true);

                // The connection notification is removed only on a confirmed disconnection; on
                // failure it stays.
                destroyNotification(CalleBexService.this);

                if (bleDisconnectionCallback != null) {

                    bleDisconnectionCallback.onDisconnected();

                }

    
            }

            @Override
            public void onBleFailure(BleError bleError) {

                logit("disconnect",
                        null,
                        LogSource.EXTERNAL,
                        "onSdkBleError::"+bleError, null,
                        false);

                if (bleDisconnectionCallback != null) {

                    bleDisconnectionCallback.onBleError(bleError);

                }

            }
        });


    }

    /**
     * Merges a received synthesis into the vehicle's last synthesis and saves both. Returns null
     * when the synthesis or its vehicle is null, no key can be found, or the key has no vehicle.
     */
    private LastVehicleSynthesis saveSynthesis(final VehicleSynthesis vehicleSynthesis) {

        if (vehicleSynthesis == null) return null;
    
        if (vehicleSynthesis.getVehicle() == null) return null;

        // With no key in use, the key from KeyFinder becomes the used key; if none is found
        // nothing is saved and null is returned.
        if (mUsedKey == null) {
       
            Key key = KeyFinder.findKey();

            if (key == null) {

                OtaLogger.log(6, "CalleBexService", "No used key found ??!!");
       
                return null;

            }

            setUsedKey(key);

        }
        // The raw synthesis is saved before the key's vehicle is checked, so it is persisted even
        // when null is returned below for a key without a vehicle.
        vehicleSynthesis.save();

        syncVehicleData(null);

        if (mUsedKey.getVehicle() == null) {

            OtaLogger.log(6, "LastVehicleSynthesisService", "No vehicle found in key object, abort command");

            return null;

        }

        // An existing last synthesis is updated in place; a new one is created only for a vehicle
        // that has none yet.
        LastVehicleSynthesis synthesis = mUsedKey.getVehicle().getLastSynthesis();

        if (synthesis == null) {
            synthesis = new LastVehicleSynthesis();
        }

        // A reading of -1 means no mileage was reported; the stored mileage only ever increases,
        // so a lower reading is ignored and the mileage date stays at the last increase.
        if (vehicleSynthesis.getData().getMileageCurrent() != -1) {

            if (vehicleSynthesis.getData().getMileageCurrent() > synthesis.getMileage()) {
                synthesis.setMileage(vehicleSynthesis.getData().getMileageCurrent());
                synthesis.setMileageDate(vehicleSynthesis.getData().getDate().toDate());
                synthesis.setOdometerUnit(vehicleSynthesis.getData().getOdometerUnit());
            }

        }
        
        // The energy date moves only when the level actually changes; -1 means no energy reading
        // and keeps the stored value, so an equal reading keeps the older date.
        if (vehicleSynthesis.getData().getEnergyCurrent() != synthesis.getEnergy() && vehicleSynthesis.getData().getEnergyCurrent() != -1) {
            synthesis.setEnergy(vehicleSynthesis.getData().getEnergyCurrent());
            synthesis.setEnergyType(vehicleSynthesis.getData().getEnergyType());
            synthesis.setFuelUnit(vehicleSynthesis.getData().getFuelUnit());
            synthesis.setEnergyDate(vehicleSynthesis.getData().getDate().toDate());
        }

        if (vehicleSynthesis.getFuelLevel() != null) {

            synthesis.setFuelLevel(vehicleSynthesis.getFuelLevel());

        }

        synthesis.setEngineRunning(vehicleSynthesis.getData().isEngineRunning());

        // The fuel type and the odometer and trip units are stored only alongside an odometer
        // value, so the stored units always belong to the stored odometer.
        if (vehicleSynthesis.getOdometer() != null) {

            synthesis.setFuelType(vehicleSynthesis.getFuelType());
            synthesis.setOdometerUnitType(vehicleSynthesis.getOdometerType());
            synthesis.setTripUnit(vehicleSynthesis.getTripUnit());
            synthesis.setOdometer(vehicleSynthesis.getOdometer());

        }

        // Consumption, range and average are written together, and only when both range and
        // consumption are non-zero, so a zero in either keeps the stored trio consistent.
        if(vehicleSynthesis.getRange() != 0 && vehicleSynthesis.getConsumption()!=0){

            synthesis.setConsumption(vehicleSynthesis.getConsumption());
            synthesis.setRange(vehicleSynthesis.getRange());
            synthesis.setAverage(vehicleSynthesis.getAverage());

        }

        synthesis.setDate(vehicleSynthesis.getData().getDate().toDate());
        synthesis.setBatteryVoltage(vehicleSynthesis.getData().getBatteryVoltage());
        synthesis.setActiveDtcErrorCode(vehicleSynthesis.getData().getActiveDtcErrorCode());
        synthesis.setConnectedToLoader(vehicleSynthesis.getData().isConnectedToLoader());
        synthesis.setMalfunctionIndicatorLamp(vehicleSynthesis.getData().isMalfunctionIndicatorLamp());

        synthesis.save();

        return synthesis;

    }

    public static abstract class Task2 {
        public abstract void execute2();

    }

}
