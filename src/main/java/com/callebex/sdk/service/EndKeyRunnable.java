/*
 * Ends a virtual key on a worker thread. It looks the key up locally, drops the live connection if
 * that key is the one in use, and sends an end-key request to the API with the key's vehicle
 * syntheses still in state NEW. When a caller callback is given, it hears the outcome first. The
 * service's onEndKeyDone then runs on both success and failure. The service's endingBooking flag
 * is set before the disconnect and the request.
 */
package com.callebex.sdk.service;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.callebex.sdk.api.dto.request.SdkKeyRequest;
import com.callebex.sdk.core.converter.SynthesisListConverter;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.finder.VirtualKeyFinder;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.response.KeyResponse;

import java.util.List;

final class EndKeyRunnable implements Runnable {
    private OtaKeyRequest request;
    final CalleBexService service;
    /**
     * May be null; each use in the API callback is guarded, and the not-found path passes it on to
     * notifyFailure.
     */
    final EndKeyCallback callback;

    EndKeyRunnable(CalleBexService service, OtaKeyRequest request, EndKeyCallback callback) {
        this.service = service;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Checked first, before the key lookup touches the database.
        this.service.checkInitialized();
        // The key must match both the OTA id and the external id from the request.
        Key key = VirtualKeyFinder.findKey(this.request.getOtaId(), this.request.getExtId());
        if (key == null) {
            OtaLogger.log(6, "CalleBexService", "You are trying to end a key which is not anymore in the SDK");
            // The failure pairs HTTP_OK with ERROR_SDK_OBJECT_NOT_FOUND, marking a local miss
            // rather than a server reply; no request is sent and onEndKeyDone is not called on
            // this path.
            CalleBexService.notifyFailure(this.service, this.callback, HttpStatus.HTTP_OK, ApiCode.ERROR_SDK_OBJECT_NOT_FOUND);
        } else {
            this.service.endingBooking = true;
            // the key being ended is the connected one
            if (this.service.mUsedKey != null && this.service.mUsedKey.getOtaId().equals(key.getOtaId())) {
                // Keys are compared by OTA id, so a different connected key stays connected.
                this.service.disconnectKey();
            }

            SdkKeyRequest sdkRequest = new SdkKeyRequest(this.request);
            // Runs before the query below, which reads syntheses in state NEW.
            this.service.prepareSynthesis();
            List<VehicleSynthesis> synthesisList;
            // Without a vehicle no query runs, and a null list goes to the converter.
            if (key.getVehicle() == null) {
                OtaLogger.log(6, "VehicleSynthesisService", "Vehicle is null in Key object");
                synthesisList = null;
            } else {
                long keyId = key.getId();
                long vehicleId = key.getVehicle().getId();
                From from = new Select().from(VehicleSynthesis.class);
                // Only rows for this vehicle and this key that are still NEW are sent. For
                // example, with key id 7 and vehicle id 3 the query binds 3, NEW, 7 in that order.
                synthesisList = from.where("Vehicle = ? AND SyncState = ? AND Key = ?", vehicleId, SyncState.NEW, keyId).execute();
            }
            sdkRequest.setVehicleSynthesisList(SynthesisListConverter.convert(synthesisList));
            // The anonymous callback wraps the caller's callback. It forwards each outcome when a
            // callback exists, then calls onEndKeyDone, so the service finishes the end-key step
            // whether or not the server accepted it.
            this.service.mApi.endKey(sdkRequest, new EndKeyCallback() {
                public final void onSuccess(KeyResponse response) {
                    if (EndKeyRunnable.this.callback != null) {
                        EndKeyRunnable.this.callback.onSuccess(response);
                    }

                    EndKeyRunnable.this.service.onEndKeyDone();
                }

                public final void onFailure(HttpStatus httpStatus, ApiCode apiCode) {
                    if (EndKeyRunnable.this.callback != null) {
                        EndKeyRunnable.this.callback.onFailure(httpStatus, apiCode);
                    }

                    EndKeyRunnable.this.service.onEndKeyDone();
                }
            });
        }

    }
}
