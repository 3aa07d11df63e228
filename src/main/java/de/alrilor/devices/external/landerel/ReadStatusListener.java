/*
 * Callback for one vehicle state request. At most one method is called: success with the decoded
 * status, or failure with a short reason.
 */
package de.alrilor.devices.external.landerel;

import de.alrilor.devices.external.landerel.states.Status;

/**
 * Gets the answer to Connection.requestVehicleState.
 */
public interface ReadStatusListener {
    void onReadStatusSuccess(Status status);

    void onReadStatusFailure(String error);
}
