/*
 * Runnable that, when run, has the dispatcher for the holder's owner dispatch the stored id along
 * with that owner's payload.
 */
package com.callebex.sdk.action;

final class DispatchRunnable
implements Runnable {
    private CallbackHolder holder;
    private int id;

    DispatchRunnable(CallbackHolder holder, int id) {
        this.holder = holder;this.id = id;
    }

    @Override
    public final void run() {
        BleManager.getDispatcher(this.holder.owner).dispatch(this.id, BleManager.getPayload(this.holder.owner));
    }
}
