/*
 * Immutable pair of the operation that was performed and the state it ended in.
 */
package com.callebex.sdk.service.object.response;

public final class OtaEvent {
    public final OtaOperation operation;
    public final OtaState state;

    public OtaEvent(OtaOperation operation, OtaState state) {
        this.operation = operation;
        this.state = state;
    }
}
