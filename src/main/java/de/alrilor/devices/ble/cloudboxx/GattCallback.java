/*
 * Controls a vehicle box over BLE and decodes its telemetry. initialize queues a challenge
 * subscription, writes the auth token in chunks, subscribes to the driving, status, card and GPS
 * characteristics, and then marks the connection ready. Each notification handler decodes its
 * frame, caches the result in a last* field and reports it through an empty, overridable hook.
 * requestCurrentStatus replays those caches. lock, unlock and the disconnect handshake all go
 * through writeCommand, which needs the latest challenge and the session bytes to build the bytes
 * it writes. clear resets every cache, the pending disconnect and the challenge.
 */
package de.alrilor.devices.ble.cloudboxx;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Base64;

import de.alrilor.devices.ble.BasicGattCallback;
import de.alrilor.devices.ble.cloudboxx.states.Card;
import de.alrilor.devices.ble.cloudboxx.states.ClosedOpen;
import de.alrilor.devices.ble.cloudboxx.states.LockedUnlocked;
import de.alrilor.devices.ble.cloudboxx.states.OffOn;
import de.alrilor.devices.ble.cloudboxx.states.OutIn;
import de.alrilor.devices.ble.cloudboxx.states.Status;
import de.alrilor.devices.ble.cloudboxx.utils.Tools;
import de.alrilor.devices.ble.sequencer.Eventually;
import de.alrilor.devices.ble.sequencer.Notify;
import de.alrilor.devices.ble.sequencer.Write;
import de.alrilor.devices.common.ConnectionState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

public class GattCallback extends BasicGattCallback {

    /**
     * Auth token bytes, already split by Tools.divideArray; initialize writes the chunks in list
     * order.
     */
    private final List<byte[]> token;
    /**
     * Decoded session token, passed to Tools.generateSafeCommand with each command.
     */
    private final byte[] session;

    private Float lastMileage;
    private Integer lastFuelLevel, lastSpeed;
    private Status lastStatus;
    private Card[] lastCards;
    private Float lastLat, lastLng;
    /**
     * True between the first disconnect call and the second one that commandWritten makes.
     */
    private boolean wantsToDisconnect;
    /**
     * Latest value from the COMMAND_CHALLENGE notification, replaced by each new one; while it is
     * null, writeCommand builds nothing.
     */
    private byte[] lastChallenge;

    public void onDriveUpdate(int fuellevel, int speed, double mileage) {
    }

    public void onPositionUpdate(float lat, float lng) {
    }

    public void onStatusUpdate(Status status) {
    }

    public void onCardUpdate(Card... cards) {
    }

    /**
     * Both tokens are decoded as Base64 with default flags.
     */
    public GattCallback(String authToken, String sessionToken) {
        this.token = Tools.divideArray(Base64.decode(authToken, Base64.DEFAULT));
        this.session = Base64.decode(sessionToken, Base64.DEFAULT);
    }

    public void lock() {
        writeCommand(5);
    }

    public void unlock() {
        writeCommand(10);
    }

    @Override
    protected void requestCurrentStatus() {
        // Fuel, speed and mileage are set together and cleared together, so either all three are
        // cached or none is.
        if (lastFuelLevel != null && lastSpeed != null && lastMileage != null) {
            onDriveUpdate(lastFuelLevel, lastSpeed, lastMileage);
        }
        if (lastStatus != null) {
            onStatusUpdate(lastStatus);
        }
        if (lastCards != null) {
            onCardUpdate(lastCards);
        }
        if (lastLat != null && lastLng != null) {
            onPositionUpdate(lastLat, lastLng);
        }
    }

    @Override
    protected void initialize(BluetoothGatt gatt) {
        // Queued before authorisation, so a challenge sent at any later step is captured in
        // lastChallenge.
        enqueue(gatt, new Notify(UUIDS.CAR_INFORMATION_SERVICE, UUIDS.COMMAND_CHALLENGE)
                .with((g, v) -> {
                    log("New challenge is received.");
                    lastChallenge = v;
                })
                .annotate("Listen for command challenges"));
        for (int i = 0; i < token.size(); i++) {
            final byte[] value = token.get(i);
            // Each chunk is its own Write; the second of three chunks is labelled "Write
            // authentication byte (2/3)".
            enqueue(gatt, new Write(UUIDS.CAR_CONTROL_SERVICE, UUIDS.AUTHORIZE_PHONE, value)
                    .annotate("Write authentication byte (" + (i + 1) + "/" + token.size() + ")"));
        }

        enqueue(gatt, new Notify(UUIDS.CAR_INFORMATION_SERVICE, UUIDS.DRIVING_INFORMATION_1)
                .with(this::interpretDrivingInformationUpdate)
                .annotate("Listen for driving updates"));
        enqueue(gatt, new Notify(UUIDS.CAR_INFORMATION_SERVICE, UUIDS.STATUS_1)
                .with(this::interpretStatusUpdate)
                .annotate("Listen for status updates"));
        enqueue(gatt, new Notify(UUIDS.CAR_INFORMATION_SERVICE, UUIDS.CARD_MONITORING)
                .with(this::interpretCardUpdate)
                .annotate("Listen for card updates"));
        enqueue(gatt, new Notify(UUIDS.CAR_INFORMATION_SERVICE, UUIDS.GPS_1)
                .with(this::interpretGpsUpdate)
                .annotate("Listen for GPS updates"));
        // Queued last; its handler calls connectionReady.
        enqueue(gatt, new Eventually().with((g, v) -> connectionReady(g)));
    }

    @Override
    protected void clear() {
        // The base class is cleared first, then the cached values and flags here.
        super.clear();
        log("clear()");

        lastSpeed = null;
        lastFuelLevel = null;
        lastMileage = null;
        lastStatus = null;
        lastLng = null;
        lastLat = null;
        lastCards = null;
        // Resetting this lets a later disconnect send the command again instead of closing at
        // once.
        wantsToDisconnect = false;
        // Until the device sends a fresh challenge, lock, unlock and the disconnect command are
        // dropped.
        lastChallenge = null;
    }

    @Override
    public void disconnect() {
        // The first disconnect sends command 0x400 and waits. commandWritten then calls disconnect
        // again, which takes the super path because wantsToDisconnect is now true. If the command
        // cannot be sent, the second call happens at once.
        if (state == ConnectionState.CONNECTED && !wantsToDisconnect) {
            wantsToDisconnect = true;
            writeCommand(0x400);
        } else {
            // Also taken when not connected, so the command is skipped then.
            super.disconnect();
        }
    }

    private void commandWritten() {
        // Runs after a command write completes, or directly when a command was dropped; it acts
        // only while a disconnect is pending.
        if (wantsToDisconnect) {
            disconnect();
        }
    }

    private void writeCommand(int command) {
        // Without a challenge the command is dropped with a log entry, and a pending disconnect
        // goes ahead.
        if (lastChallenge == null) {
            log("Challenge is empty, unable to write command " + command);
            commandWritten();
            return;
        }
        // The command int becomes four little-endian bytes: 5 gives {5,0,0,0}, and 0x400 gives
        // {0,4,0,0}.
        byte[] commandBytes = ByteBuffer.allocate(4)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(command).array();
        // The challenge is used but not consumed; it stays until a new notification or clear.
        byte[] commandToWrite = Tools.generateSafeCommand(commandBytes, lastChallenge, session);
        // A null result from generateSafeCommand drops the command; a pending disconnect goes ahead.
        if (commandToWrite != null) {
            // The write's handler calls commandWritten, which completes a pending disconnect.
            enqueue(new Write(UUIDS.CAR_CONTROL_SERVICE, UUIDS.COMMAND_PHONE, commandToWrite)
                    .with((g, v) -> commandWritten())
                    .annotate("Write command " + command));
        } else {
            commandWritten();
        }
    }

    private void interpretDrivingInformationUpdate(BluetoothGatt gatt, byte[] value) {
        // A throwaway characteristic is used only to parse the bytes with getIntValue. That method
        // reads little-endian and returns null when a field runs past the end of the array.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUIDS.DRIVING_INFORMATION_1, 0, 0);
        characteristic.setValue(value);

        // Fuel level is 2 bytes at offset 0, and speed and mileage are 4 bytes at offsets 2 and 6.
        // A frame shorter than 10 bytes therefore gives a null and is dropped.
        Integer fuelLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
        Integer speed = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 2);
        Integer mileage = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 6);

        if (fuelLevel == null || speed == null || mileage == null) return;

        lastFuelLevel = fuelLevel;
        lastSpeed = speed;
        // Mileage arrives in tenths: a raw 123456 is stored and reported as 12345.6.
        lastMileage = ((float)mileage)/10;

        onDriveUpdate(fuelLevel, speed, lastMileage);
    }

    private void interpretStatusUpdate(BluetoothGatt gatt, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUIDS.STATUS_1, 0, 0);
        characteristic.setValue(value);

        Status status = new Status();
        // Bytes 0 to 7 are single flags, each mapped by its own state enum.
        status.ignition = OffOn.fromByte(value[0]);
        status.central_lock_last_command = LockedUnlocked.fromByte(value[1]);
        status.immobilizer = LockedUnlocked.fromByte(value[2]);
        status.doors = ClosedOpen.fromByte(value[3]);
        status.windows = ClosedOpen.fromByte(value[4]);
        status.lights = OffOn.fromByte(value[5]);
        status.handbrake = LockedUnlocked.fromByte(value[6]);
        status.central_lock_can = LockedUnlocked.fromByte(value[7]);
        // Bytes 8 and 9 hold the board voltage in tenths, so a raw 125 becomes 12.5; a null leaves
        // the field unset.
        Integer boardVoltage = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 8);
        if (boardVoltage != null) {
            status.boardVoltage = ((float) boardVoltage) / 10;
        }
        status.charge = OffOn.fromByte(value[10]);
        status.quickCharge = OffOn.fromByte(value[11]);
        status.chargeAdapter = OutIn.fromByte(value[12]);
        // Bytes 13 and 14 hold the cruising range; 0xFFFF (65535) counts as no value and leaves it
        // unset.
        Integer cruisingRange = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 13);
        if (cruisingRange != null && cruisingRange != 0xFFFF) {
            status.cruisingRange = cruisingRange;
        }

        // The Status object is cached whole and replaced on each frame.
        lastStatus = status;
        onStatusUpdate(status);
    }

    private void interpretCardUpdate(BluetoothGatt gatt, byte[] value) {
        // Only the first three bytes are read, one Card each.
        lastCards = new Card[] {
                Card.fromByte(value[0]),
                Card.fromByte(value[1]),
                Card.fromByte(value[2])
        };
        onCardUpdate(lastCards);
    }

    private void interpretGpsUpdate(BluetoothGatt gatt, byte[] value) {
        // Latitude and longitude are two little-endian 32-bit floats, in bytes 0 to 3 and 4 to 7.
        final byte[] lat = Arrays.copyOfRange(value, 0, 4);
        final byte[] lng = Arrays.copyOfRange(value, 4, 8);

        final float fLat = ByteBuffer.wrap(lat).order(ByteOrder.LITTLE_ENDIAN).getFloat();
        final float fLng = ByteBuffer.wrap(lng).order(ByteOrder.LITTLE_ENDIAN).getFloat();

        // A NaN or infinite coordinate drops the whole frame, so the previous position stays
        // cached.
        if (Float.isInfinite(fLat) || Float.isNaN(fLat) || Float.isInfinite(fLng) || Float.isNaN(fLng)) {
            log("Ignored invalid lat/lng values");
            return;
        }

        lastLat = fLat;
        lastLng = fLng;

        onPositionUpdate(lastLat, lastLng);
    }
}
