// Stand-in for the BLE library blessed (com.welie.blessed): the status of a GATT operation.
package com.welie.blessed;

public enum GattStatus {
    SUCCESS(0),
    READ_NOT_PERMITTED(2),
    WRITE_NOT_PERMITTED(3),
    INSUFFICIENT_AUTHENTICATION(5),
    REQUEST_NOT_SUPPORTED(6),
    INSUFFICIENT_ENCRYPTION(15),
    ERROR(133),
    FAILURE(257),
    UNKNOWN_STATUS(-1);

    final int value;

    GattStatus(int value) {
        this.value = value;
    }

    static GattStatus fromValue(int value) {
        for (GattStatus status : values()) {
            if (status.value == value) return status;
        }
        // This has fewer values than blessed, so other codes come back as UNKNOWN_STATUS.
        return UNKNOWN_STATUS;
    }
}
