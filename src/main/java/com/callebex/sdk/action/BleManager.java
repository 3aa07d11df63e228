/*
 * addConnectCallback opens the link, and each connection event reaches onGattEvent through the
 * dispatcher. Service discovery queues the notification setup and only then marks the link
 * CONNECTED. Reads and writes share one FIFO queue, with operationRunning as the busy flag; the
 * event that ends an operation clears the flag and starts the next one. Only one vehicle action,
 * synthesis request, RTC callback, connect callback and version listener are held at a time, each
 * cleared once answered. onDisconnected fails or resets all of them.
 */
package com.callebex.sdk.action;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.callebex.sdk.action.callback.BleConnectCallback;
import com.callebex.sdk.action.callback.BleConnectionListener;
import com.callebex.sdk.action.callback.BleManagerEventListener;
import com.callebex.sdk.action.callback.DisconnectCallback;
import com.callebex.sdk.action.callback.RssiListener;
import com.callebex.sdk.action.callback.RtcCallback;
import com.callebex.sdk.action.callback.VehicleActionListener;
import com.callebex.sdk.action.callback.VehicleDataListener;
import com.callebex.sdk.core.codec.HexUtil;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.RtcTime;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.security.SecurityManager;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.uuids.ServiceUuids;
import com.google.android.gms.common.api.GoogleApiClient;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.UUID;

/**
 * The BLE link to the vehicle box named by the main virtual key (its first 6 bytes are the box address).
 * GATT operations run one at a time; what the box sends comes back through {@link CallbackHolder} and
 * {@link DispatchRunnable} on the main thread.
 */
public class BleManager {
    /**
     * Ids passed to dispatch. In onGattEvent, CONNECTED, SERVICES, DISCONNECTED and EVENT return
     * before the queue step, SYNTHESIS and GPS skip it, and every other id ends the running
     * operation.
     */
    static final int CONNECTED = 0, DISCONNECTED = 1, SERVICES = 2, EVENT = 3, SYNTHESIS = 4, GPS = 5, RTC = 6,
            VERSIONS = 7, WRITTEN = 8, FAILED = 9, RSSI = 10, OTHER = 11;
    /**
     * Standard Client Characteristic Configuration descriptor; writing it asks the box to send
     * notifications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Hands an event id and its bytes to onGattEvent; the bytes are null for some FAILED events.
     */
    interface Dispatcher {
        void dispatch(int id, byte[] payload);
    }

    /**
     * Main-looper handler that schedules the RSSI poll.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * volatile, so a value stored on one thread is seen by another thread that reads it through
     * getPayload.
     */
    volatile byte[] payload;
    private final Dispatcher dispatcher = this::onGattEvent;
    private final Context context;
    private final byte[] mainKey;
    private final GoogleApiClient googleApiClient;
    /**
     * Pending GATT operations run one at a time, because BluetoothGatt accepts only one
     * outstanding request. operationRunning stays true from an operation's start until its result
     * event.
     */
    private final ArrayDeque<Runnable> operations = new ArrayDeque<>();
    private boolean operationRunning;
    private BluetoothGatt gatt;
    private BluetoothState state = BluetoothState.DISCONNECTED;
    private BleManagerEventListener eventListener;
    private BleConnectCallback connectCallback;
    private BleConnectionListener connectionListener;
    private DisconnectCallback disconnectCallback;
    private VehicleActionCallback action;
    private VehicleSynthesisHandler synthesis;
    private RtcCallback rtcCallback;
    private RssiListener rssiListener;
    /**
     * Each poll queues an RSSI read behind the other operations instead of reading at once.
     */
    private final Runnable rssiPoll = () -> enqueue(this::readRemoteRssi);

    public BleManager(Context context, String mainVirtualKey, GoogleApiClient googleApiClient) {
        this.context = context;
        // fromHex may give null, which addConnectCallback reports as TOKENS_EMPTY when the adapter
        // is on.
        this.mainKey = HexUtil.fromHex(mainVirtualKey);
        this.googleApiClient = googleApiClient;
    }

    static Dispatcher getDispatcher(BleManager manager) {
        return manager.dispatcher;
    }

    static byte[] getPayload(BleManager manager) {
        return manager.payload;
    }

    /**
     * Maps a characteristic UUID to its event id. Any other UUID gives OTHER, which onGattEvent
     * uses only to end the running operation.
     */
    int idOf(UUID uuid) {
        if (uuid.equals(ServiceUuids.THIRD_UUID)) return EVENT;
        if (uuid.equals(ServiceUuids.FIFTH_UUID)) return SYNTHESIS;
        if (uuid.equals(ServiceUuids.SIXTH_UUID)) return GPS;
        if (uuid.equals(ServiceUuids.SEVENTH_UUID)) return RTC;
        if (uuid.equals(ServiceUuids.EIGHTH_UUID)) return VERSIONS;
        return OTHER;
    }

    public void setEventListener(BleManagerEventListener listener) {
        eventListener = listener;
    }

    public BluetoothState getState() {
        return state;
    }

    /**
     * Busy while an action or synthesis is held, even between its GATT operations, or while an
     * operation awaits its result.
     */
    public boolean isBusy() {
        return action != null || synthesis != null || operationRunning;
    }

    /**
     * The listener hears (new, old) only on a real change, so setting DISCONNECTED twice stays
     * silent.
     */
    private void setState(BluetoothState newState) {
        BluetoothState old = state;
        state = newState;
        if (eventListener != null && old != newState) eventListener.onBluetoothStateChanged(newState, old);
    }

    /** Connects to the box; the callback hears the RSSI once the link is ready, or the error. */
    public void addConnectCallback(BleConnectCallback callback) {
        // When already connected, the callback is answered by a fresh RSSI read queued behind the
        // other operations.
        if (state == BluetoothState.CONNECTED) {
            connectCallback = callback;
            enqueue(this::readRemoteRssi);
            return;
        }
        // A second connect while one is pending is refused, and the stored callback is not
        // replaced.
        if (state == BluetoothState.CONNECTING) {
            callback.onConnectionError(0, BleError.OPERATION_IN_PROGRESS);
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A key shorter than 6 bytes has no address. With the adapter off, BLUETOOTH_OFF is
        // reported even when the key is also bad.
        if (adapter == null || !adapter.isEnabled() || mainKey == null || mainKey.length < 6) {
            callback.onConnectionError(0, adapter == null ? BleError.BLE_NOT_AVAILABLE : adapter.isEnabled() ? BleError.TOKENS_EMPTY : BleError.BLUETOOTH_OFF);
            return;
        }
        connectCallback = callback;
        // The state turns CONNECTING before connectGatt, so a second call in the meantime is
        // refused.
        setState(BluetoothState.CONNECTING);
        try {
            // Colons go between hex pairs but not after the last one, e.g. bytes AA BB CC DD EE FF
            // give AA:BB:CC:DD:EE:FF.
            String address = HexUtil.toHex(Arrays.copyOf(mainKey, 6)).replaceAll("(..)(?!$)", "$1:");
            // autoConnect false makes a direct connection attempt instead of waiting in the
            // background.
            gatt = adapter.getRemoteDevice(address).connectGatt(context, false, new CallbackHolder(this));
        } catch (RuntimeException e) {
            OtaLogger.log(Log.ERROR, "BleManager", "connect failed: " + e.getMessage());
            connectCallback = null;
            setState(BluetoothState.DISCONNECTED);
            callback.onConnectionError(0, BleError.CONNECTION_FAILED);
        }
    }

    /** Reads the firmware versions for the listener. */
    public void connectListener(BleConnectionListener listener) {
        // The listener is answered by the VERSIONS event, or by the first failure reported while
        // it is set.
        connectionListener = listener;
        read(ServiceUuids.EIGHTH_UUID);
    }

    public void addDisconnectCallback(DisconnectCallback callback) {
        // With nothing to close, the callback is answered at once instead of waiting for a
        // disconnect event.
        if (gatt == null || state == BluetoothState.DISCONNECTED) {
            callback.onDisconnected();
            return;
        }
        // Answered from onDisconnected once the link is down.
        disconnectCallback = callback;
        disconnect();
    }

    public void disconnect() {
        // RSSI polling stops first, so no poll queues a read on a closing link.
        stopReadRssi();
        if (gatt == null) return;
        setState(BluetoothState.DISCONNECTING);
        // Only requests the disconnect; the gatt is closed and waiting callbacks fail in
        // onDisconnected.
        gatt.disconnect();
    }

    /** Sends the action with one action token of the key; the token is spent once sent. With forceScan it connects first. */
    public void sendVehicleAction(boolean forceScan, String sessionToken, VehicleAction vehicleAction, Key key,
                                  VirtualKey token, VehicleActionListener listener) {
        // One action at a time; a refused call leaves the running action untouched.
        if (action != null) {
            listener.onBleFailure(BleError.OPERATION_IN_PROGRESS, false);
            return;
        }
        if (state != BluetoothState.CONNECTED) {
            if (!forceScan) {
                listener.onBleFailure(BleError.NOT_CONNECTED, false);
                return;
            }
            // Connects, then retries once with forceScan false, so a failed connect cannot loop.
            addConnectCallback(new BleConnectCallback() {
                @Override
                public void onConnectedWithRssi(int rssi) {
                    sendVehicleAction(false, sessionToken, vehicleAction, key, token, listener);
                }

                @Override
                public void onConnectionError(int rssi, BleError error) {
                    listener.onBleFailure(error, false);
                }
            });
            return;
        }
        // Door actions keep action set after onStateChange, so later events still reach them;
        // other actions release it there.
        boolean doors = vehicleAction == VehicleAction.LOCK_DOORS || vehicleAction == VehicleAction.UNLOCK_DOORS
                || vehicleAction == VehicleAction.UNLOCK_DOORS_NO_AUTH_START;
        action = new VehicleActionCallback(doors, vehicleAction) {
            @Override
            public void onOtherOperationEvent(EventValue value) {
                listener.onOtherOperationEvent(value);
            }

            @Override
            public void onSynthesisUpdated(VehicleSynthesis synthesis, boolean canProceed) {
                listener.onSynthesisUpdated(synthesis, canProceed);
            }

            @Override
            public void onStateChange(boolean canProceed) {
                if (!doors) action = null;
                listener.onStateChange(canProceed);
                // After every state change, a phone-GPS synthesis is requested and fed to this
                // callback. If another synthesis is running or the link is down, synthesisFor only
                // logs the refusal.
                requestVehicleData(key, true, new SecurityManager().getSessionKey(), synthesisFor(this));
            }

            @Override
            public void onFinished(boolean success, boolean canProceed) {
                // Cleared before the listener runs, so the listener may start the next action.
                action = null;
                listener.onFinished(success, canProceed);
            }

            @Override
            public void onBleFailure(BleError error, boolean canProceed) {
                action = null;
                listener.onBleFailure(error, canProceed);
            }
        };
        // Command layout: the action code byte, the token bytes, then the session token in UTF-8.
        // For example, 4 token bytes and a 6-character ASCII session give 11 bytes; null token
        // bytes add nothing.
        byte[] tokenBytes = HexUtil.fromHex(token.getData());
        byte[] session = sessionToken == null ? new byte[0] : sessionToken.getBytes(StandardCharsets.UTF_8);
        ByteBuffer command = ByteBuffer.allocate(1 + (tokenBytes == null ? 0 : tokenBytes.length) + session.length);
        command.put(vehicleAction.code);
        if (tokenBytes != null) command.put(tokenBytes);
        write(ServiceUuids.FOURTH_UUID, command.put(session).array());
        // The token is deleted as soon as the write is queued, before any answer, so it is never
        // offered twice, even if the write fails.
        token.delete();
    }

    /**
     * Passes synthesis data to setVehicleSynthesis; errors are only logged, so the action goes on
     * without data.
     */
    private VehicleDataListener synthesisFor(VehicleActionCallback callback) {
        return new VehicleDataListener() {
            @Override
            public void onVehicleData(VehicleSynthesis vehicleSynthesis) {
                callback.setVehicleSynthesis(vehicleSynthesis);
            }

            @Override
            public void onBleError(BleError error) {
                OtaLogger.log(Log.WARN, "BleManager", "no synthesis after action: " + error);
            }
        };
    }

    /** Asks the box for its synthesis (two parts and the GPS fix, see {@link VehicleSynthesisHandler}). */
    public void requestVehicleData(Key key, boolean usePhoneGps, String sessionKey, VehicleDataListener listener) {
        // One synthesis at a time, and only on an established link.
        if (synthesis != null) {
            listener.onBleError(BleError.OPERATION_IN_PROGRESS);
            return;
        }
        if (state != BluetoothState.CONNECTED) {
            listener.onBleError(BleError.NOT_CONNECTED);
            return;
        }
        // Phone GPS is used only when the caller asks for it and SecurityManager reports GPS
        // enabled.
        synthesis = new VehicleSynthesisHandler(key, usePhoneGps && new SecurityManager().isGpsEnabled(), googleApiClient) {
            @Override
            public void onSynthesisReady(VehicleSynthesis vehicleSynthesis) {
                finishSynthesis(this);
                listener.onVehicleData(vehicleSynthesis);
            }

            @Override
            public void onError(BleError error) {
                finishSynthesis(this);
                listener.onBleError(error);
            }
        };
        // The handler is set and started before the request is queued, so the first SYNTHESIS or
        // GPS notification finds it.
        synthesis.startRead();
        // A null session key is sent as a single zero byte.
        write(ServiceUuids.FIFTH_UUID, sessionKey == null ? new byte[]{0} : sessionKey.getBytes(StandardCharsets.UTF_8));
    }

    private void finishSynthesis(VehicleSynthesisHandler handler) {
        // A late callback from a replaced handler leaves the current handler in place.
        if (synthesis == handler) {
            synthesis.stopTimeouts();
            synthesis = null;
        }
    }

    /** Reads the clock state of the box for the callback, which then decides whether to set it. */
    public void setRtcCallback(RtcCallback callback) {
        rtcCallback = callback;
        // Set, then cleared, so a call while disconnected also drops any earlier RTC callback.
        if (state != BluetoothState.CONNECTED) {
            rtcCallback = null;
            callback.onBleError(BleError.NOT_CONNECTED);
            return;
        }
        // The answer to this read arrives as RTC and goes to onRtcRevoked once.
        read(ServiceUuids.SEVENTH_UUID);
    }

    /** Sets the box clock to now, answering its random challenge; the callback hears onRtcConfigured. */
    public void configureRtc(RtcTime time, RtcCallback callback) {
        rtcCallback = callback;
        // Eight big-endian bytes: the box's random value, then Unix time in whole seconds cut to
        // an int. The WRITTEN event for SEVENTH_UUID answers the callback.
        write(ServiceUuids.SEVENTH_UUID, ByteBuffer.allocate(8).putInt(time.getRandom())
                .putInt((int) (System.currentTimeMillis() / 1000L)).array());
    }

    public void readRssi(RssiListener listener) {
        if (state != BluetoothState.CONNECTED) {
            listener.onBleError(BleError.NOT_CONNECTED);
            return;
        }
        rssiListener = listener;
        // Removing before posting keeps a repeated call from starting a second poll chain.
        handler.removeCallbacks(rssiPoll);
        handler.post(rssiPoll);
    }

    public void stopReadRssi() {
        // Clearing the listener ends the chain, because onRssi reschedules only while a listener
        // is set.
        rssiListener = null;
        handler.removeCallbacks(rssiPoll);
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        // All characteristics are looked up in the FIRST_UUID service; the result is null when
        // there is no link or the box lacks the characteristic.
        BluetoothGattService service = gatt == null ? null : gatt.getService(ServiceUuids.FIRST_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private void read(UUID uuid) {
        enqueue(() -> {
            BluetoothGattCharacteristic c = characteristic(uuid);
            // A missing characteristic or a refused read is reported as FAILED at once, which also
            // frees the queue for the next operation.
            if (c == null || !gatt.readCharacteristic(c)) onGattEvent(FAILED, null);
        });
    }

    private void write(UUID uuid, byte[] value) {
        enqueue(() -> {
            BluetoothGattCharacteristic c = characteristic(uuid);
            // Here the FAILED data is the UUID text, which onFailure logs.
            if (c == null || !c.setValue(value) || !gatt.writeCharacteristic(c)) {
                onGattEvent(FAILED, uuid.toString().getBytes());
            }
        });
    }

    private void enableNotifications(UUID uuid) {
        enqueue(() -> {
            BluetoothGattCharacteristic c = characteristic(uuid);
            BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CCCD);
            // Both steps are needed: setCharacteristicNotification only enables delivery on the
            // phone, and the CCCD write asks the box to send.
            if (d == null || !gatt.setCharacteristicNotification(c, true)
                    || !d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) || !gatt.writeDescriptor(d)) {
                onGattEvent(FAILED, null);
            }
        });
    }

    private void readRemoteRssi() {
        // A refused read still produces an RSSI event with rssi 0, so the waiting connect callback
        // is answered and the queue moves on.
        if (!gatt.readRemoteRssi()) onGattEvent(RSSI, new byte[]{0, (byte) BluetoothGatt.GATT_FAILURE});
    }

    private void enqueue(Runnable operation) {
        operations.add(operation);
        // Runs at once when idle; otherwise it waits until the running operation's result event
        // calls next.
        if (!operationRunning) next();
    }

    private void next() {
        Runnable operation = operations.poll();
        // With no gatt, the polled operation is dropped without running and the flag stays false.
        operationRunning = operation != null && gatt != null;
        if (operationRunning) operation.run();
    }

    private void onGattEvent(int id, byte[] data) {
        switch (id) {
            // Discovery is not queued; it starts as soon as the link comes up.
            case CONNECTED:
                gatt.discoverServices();
                return;
            case SERVICES:
                // data[0] carries the discovery status. A failure drops the link, which
                // onDisconnected reports as CONNECTION_FAILED while still connecting.
                if (data[0] != BluetoothGatt.GATT_SUCCESS) {
                    gatt.disconnect();
                    return;
                }
                // Notifications for the event, synthesis and GPS characteristics are enabled
                // first. CONNECTED is set only after all three setups have finished, and the RSSI
                // read that follows answers the connect callback.
                for (UUID uuid : new UUID[]{ServiceUuids.THIRD_UUID, ServiceUuids.FIFTH_UUID, ServiceUuids.SIXTH_UUID}) enableNotifications(uuid);
                enqueue(() -> {
                    setState(BluetoothState.CONNECTED);
                    readRemoteRssi();
                });
                return;
            case DISCONNECTED:
                onDisconnected();
                return;
            case EVENT:
                EventValue value = EventValue.fromBytes(data);
                // When fromBytes gives null, the event is ignored.
                if (value == null) return;
                // A running action takes events ahead of the general listener, which hears only
                // events that arrive outside an action.
                if (action != null) action.onEvent(value);
                else if (eventListener != null) eventListener.onEvent(value);
                return;
            case SYNTHESIS:
                // SYNTHESIS and GPS are notifications, so they break out without ending the
                // running operation.
                if (synthesis != null) synthesis.handleSynthesisData(data);
                break;
            case GPS:
                if (synthesis != null) synthesis.handleGpsData(data);
                break;
            case RTC:
                // One-shot: cleared before the call, so the callback can register again.
                if (rtcCallback != null) {
                    RtcCallback callback = rtcCallback;
                    rtcCallback = null;
                    callback.onRtcRevoked(new RtcTime(data));
                }
                break;
            case VERSIONS:
                // Needs four bytes; e.g. 1 2 0 9 gives versions 1.2 and 0.9. Shorter data leaves
                // the listener waiting.
                if (connectionListener != null && data != null && data.length >= 4) {
                    connectionListener.onVersionsReceived(Float.parseFloat(data[0] + "." + data[1]), Float.parseFloat(data[2] + "." + data[3]));
                    connectionListener = null;
                }
                break;
            case WRITTEN:
                // The UUID text of the written characteristic identifies an RTC write; other
                // writes only end the operation.
                if (rtcCallback != null && ServiceUuids.SEVENTH_UUID.toString().equals(new String(data))) {
                    RtcCallback callback = rtcCallback;
                    rtcCallback = null;
                    callback.onRtcConfigured();
                }
                break;
            case RSSI:
                // data holds the signed RSSI byte and the status; e.g. BA 00 gives -70 dBm with
                // status 0.
                onRssi(data[0], data[1] & 0xFF);
                break;
            case FAILED:
                onFailure(data);
                break;
            default:
                break;
        }
        // Every id that reaches this point is the result of the running operation, so the next
        // operation may start.
        if (id != SYNTHESIS && id != GPS) {
            operationRunning = false;
            next();
        }
    }

    /**
     * The connect callback is answered once, by the first RSSI result. A polling listener gets
     * every result and schedules the next read a second later.
     */
    private void onRssi(int rssi, int status) {
        if (connectCallback != null) {
            BleConnectCallback callback = connectCallback;
            connectCallback = null;
            callback.onConnectedWithRssi(rssi);
        }
        if (rssiListener != null) {
            rssiListener.onRssiRead(rssi, status);
            handler.postDelayed(rssiPoll, 1000L);
        }
    }

    /**
     * Only the first waiting party in this order hears the failure, whichever operation caused it;
     * a synthesis clears itself through its onError.
     */
    private void onFailure(byte[] data) {
        OtaLogger.log(Log.WARN, "BleManager", "GATT operation failed " + (data == null ? "" : new String(data)));
        if (connectionListener != null) {
            connectionListener.onBleFailure(BleError.UNKNOWN);
            connectionListener = null;
        } else if (rtcCallback != null) {
            RtcCallback callback = rtcCallback;
            rtcCallback = null;
            callback.onBleError(BleError.UNKNOWN);
        } else if (action != null) {
            action.onBleError(BleError.UNKNOWN);
        } else if (synthesis != null) {
            synthesis.onError(BleError.UNKNOWN);
        }
    }

    private void onDisconnected() {
        // Read before setState, because only a drop during connecting fails the connect callback;
        // a callback still waiting after CONNECTED is dropped without an answer.
        boolean wasConnecting = state == BluetoothState.CONNECTING;
        // Queued operations are discarded rather than run on a closed link.
        operations.clear();
        operationRunning = false;
        stopReadRssi();
        // close releases the client, and the next connect opens a new gatt.
        if (gatt != null) gatt.close();
        gatt = null;
        setState(BluetoothState.DISCONNECTED);
        // The held action and synthesis fail with NOT_CONNECTED after the state is already
        // DISCONNECTED, so any retry sees the true state.
        if (action != null) action.onBleError(BleError.NOT_CONNECTED);
        if (synthesis != null) synthesis.onError(BleError.NOT_CONNECTED);
        if (connectCallback != null && wasConnecting) connectCallback.onConnectionError(0, BleError.CONNECTION_FAILED);
        connectCallback = null;
        if (disconnectCallback != null) {
            DisconnectCallback callback = disconnectCallback;
            disconnectCallback = null;
            callback.onDisconnected();
        }
    }
}
