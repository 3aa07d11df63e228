/*
 * Decides from a vehicle's device data whether only the phone can talk to it, over Bluetooth.
 */
package de.torralix.fleetbutler.helper

import de.torralix.fleetbutler_sdk.models.DeviceData

class DeviceDataHelper {

    companion object {

        /**
         * True when the vehicle can only be reached from the phone over Bluetooth: it supports the
         * BLE connection but neither remote lock nor remote unlock.
         */
        @JvmStatic
        fun isClientOnlyCommunications(deviceData: DeviceData?): Boolean {
            if (deviceData == null) return false
            // Flags count only when exactly true: a null BLE flag means no Bluetooth, and null
            // remote flags mean those actions are unsupported.
            return deviceData.supportsBleConnection == true
                    && deviceData.supportsRemoteLock != true && deviceData.supportsRemoteUnlock != true
        }
    }
}
