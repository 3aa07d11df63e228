/*
 * Holds the UUIDs of the lock's one GATT service and of three characteristics under it. A step can
 * only find a characteristic through the service it names.
 */
package de.alrilor.devices.ble.axa;

import java.util.UUID;

/**
 * The GATT service and characteristics of an AXA lock.
 */
final class UUIDS {
    static final UUID SERVICE = UUID.fromString("4a7f0000-91c2-4d3e-8b5a-2f6e0c1d9b70");
    static final UUID WRITE = UUID.fromString("4a7f0001-91c2-4d3e-8b5a-2f6e0c1d9b70");
    static final UUID NOTIFY = UUID.fromString("4a7f0002-91c2-4d3e-8b5a-2f6e0c1d9b70");
    static final UUID READ_TRIGGER = UUID.fromString("4a7f0003-91c2-4d3e-8b5a-2f6e0c1d9b70");

    /**
     * Private, so this constant holder is never instantiated.
     */
    private UUIDS() {
    }
}
