// Stand-in for the BLE library blessed (com.welie.blessed): the HCI status a connection change reports.
package com.welie.blessed;

public enum HciStatus {
    SUCCESS(0),
    CONNECTION_TIMEOUT(8),
    REMOTE_USER_TERMINATED_CONNECTION(19),
    LOCAL_HOST_TERMINATED_CONNECTION(22),
    CONNECTION_FAILED_ESTABLISHMENT(62),
    ERROR(133),
    UNKNOWN_STATUS(-1);

    final int value;

    HciStatus(int value) {
        this.value = value;
    }

    static HciStatus fromValue(int value) {
        for (HciStatus status : values()) {
            if (status.value == value) return status;
        }
        // This has fewer values than blessed, so other codes come back as UNKNOWN_STATUS.
        return UNKNOWN_STATUS;
    }
}
