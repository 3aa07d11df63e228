/*
 * Looks the key up by its OTA id and fails with ERROR_SDK_OBJECT_NOT_FOUND, reported with HTTP_OK,
 * when the key is missing or disabled. Otherwise it moves the used flag from the previous key to
 * this one. Then it drops the BLE link, gives the key to the service and tells the app on the main
 * thread.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.core.converter.VehicleDataConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.dao.KeyFinder;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.object.response.OtaKey;

/** Makes a stored, enabled key the one in use; the BLE link of the previous key is dropped. */
final class SwitchToKeyTask implements Runnable {
    private final CalleBexService service;
    private final OtaKey otaKey;
    private final SwitchToKeyCallback callback;

    SwitchToKeyTask(CalleBexService service, OtaKey otaKey, SwitchToKeyCallback callback) {
        this.service = service;
        this.otaKey = otaKey;
        this.callback = callback;
    }

    @Override
    public void run() {
        Key key = KeyFinder.find(otaKey.getOtaId());
        if (key == null || !key.isEnabled()) {
            // A missing key and a disabled key give the same error, and no row is changed.
            service.dispatchApiFailure(callback, HttpStatus.HTTP_OK, ApiCode.ERROR_SDK_OBJECT_NOT_FOUND);
            return;
        }
        Key previous = KeyFinder.findUsedKey();
        // Cleared first so that at most one stored key is flagged used; if the previous key is the
        // same row, it is reset here and set again below.
        if (previous != null) {
            previous.setUsed(false);
            previous.save();
        }
        key.setUsed(true);
        key.save();
        // The link of the previous key is dropped before the service takes the new key.
        service.disconnectKey();
        service.setUsedKey(key);
        // The app receives the key converted back to an OtaKey.
        if (callback != null) service.mainThread.post(() -> callback.onKeySwitched(VehicleDataConverter.convertKey(key)));
    }
}
