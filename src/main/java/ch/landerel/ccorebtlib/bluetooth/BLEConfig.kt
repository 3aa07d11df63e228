/*
 * Names the CCore service and its five characteristics by fixed UUIDs, and turns a characteristic
 * back into a name by comparing UUIDs.
 */
package ch.landerel.ccorebtlib.bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import java.util.UUID

/**
 * The GATT layout of a CCore device.
 */
object BLEConfig {
    enum class CCoreUUID(val uuid: UUID) {
        SERVICE(UUID.fromString("5c2d0001-4b1e-8f3a-1d0c-cb1e4c414e44")),
        STATUS_CCORE_BT(UUID.fromString("5c2d0002-4b1e-8f3a-1d0c-cb1e4c414e44")),
        COMMAND_FROM_CAR_READY(UUID.fromString("5c2d0003-4b1e-8f3a-1d0c-cb1e4c414e44")),
        COMMAND_TO_CAR_READY(UUID.fromString("5c2d0004-4b1e-8f3a-1d0c-cb1e4c414e44")),
        COMMAND_TO_CAR(UUID.fromString("5c2d0005-4b1e-8f3a-1d0c-cb1e4c414e44")),
        COMMAND_FROM_CAR(UUID.fromString("5c2d0006-4b1e-8f3a-1d0c-cb1e4c414e44"));

        companion object {
            /**
             * Checks all six entries in declaration order, so SERVICE can match too; a UUID
             * outside the table gives null, which readableName replaces with the raw UUID text.
             */
            fun of(characteristic: BluetoothGattCharacteristic): CCoreUUID? =
                values().firstOrNull { it.uuid == characteristic.uuid }

            /**
             * Readable name of a characteristic for the log: its CCore name, else its UUID.
             */
            fun readableName(characteristic: BluetoothGattCharacteristic): String =
                of(characteristic)?.name ?: characteristic.uuid.toString()
        }
    }
}
