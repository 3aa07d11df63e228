/*
 * Resets log sync on the service reached through the sync task, then deletes every LogAction row
 * still marked SYNC_IN_PROGRESS.
 */
package com.callebex.sdk.service;

import com.activeandroid.query.Delete;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.service.object.SyncState;

final class ClearSyncingLogsRunnable implements Runnable {
    private ServiceSyncTask outer;

    ClearSyncingLogsRunnable(ServiceSyncTask syncTask) {
        this.outer = syncTask;
    }

    @Override
    public final void run() {
        this.outer.task.service.resetLogSync();
        (new Delete()).from(LogAction.class).where("SyncState = ?", SyncState.SYNC_IN_PROGRESS).execute();
    }
}
