/*
 * Holds the UUIDs of the box's two GATT services, each followed by the characteristics listed
 * under it. Step.find looks a characteristic up only inside the service it is given, so every
 * characteristic must be paired with its own service.
 */
package de.alrilor.devices.ble.cloudboxx;

import java.util.UUID;

/**
 * The GATT services and characteristics of a CloudBoxx.
 */
final class UUIDS {
    static final UUID CAR_INFORMATION_SERVICE = UUID.fromString("6c8a1000-2b4e-4f6a-9c31-7e0b1d2c3a40");
    static final UUID COMMAND_CHALLENGE = UUID.fromString("6c8a1001-2b4e-4f6a-9c31-7e0b1d2c3a40");
    static final UUID DRIVING_INFORMATION_1 = UUID.fromString("6c8a1002-2b4e-4f6a-9c31-7e0b1d2c3a40");
    static final UUID STATUS_1 = UUID.fromString("6c8a1003-2b4e-4f6a-9c31-7e0b1d2c3a40");
    static final UUID CARD_MONITORING = UUID.fromString("6c8a1004-2b4e-4f6a-9c31-7e0b1d2c3a40");
    static final UUID GPS_1 = UUID.fromString("6c8a1005-2b4e-4f6a-9c31-7e0b1d2c3a40");
    static final UUID CAR_CONTROL_SERVICE = UUID.fromString("6c8a2000-2b4e-4f6a-9c31-7e0b1d2c3a40");
    static final UUID AUTHORIZE_PHONE = UUID.fromString("6c8a2001-2b4e-4f6a-9c31-7e0b1d2c3a40");
    static final UUID COMMAND_PHONE = UUID.fromString("6c8a2002-2b4e-4f6a-9c31-7e0b1d2c3a40");

    /**
     * Private, so this constant holder is never instantiated.
     */
    private UUIDS() {
    }
}
