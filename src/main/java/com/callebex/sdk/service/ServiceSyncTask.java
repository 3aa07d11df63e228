/*
 * Handles the answer to a log upload started by LogRunnable. Both outcomes move to the service's
 * database executor before touching rows, which keeps database work off the network callback
 * thread. Success hands over to ClearSyncingLogsRunnable. Failure puts every SYNC_IN_PROGRESS row
 * back to NEW and then releases the sync slot.
 */
package com.callebex.sdk.service;

import com.activeandroid.query.Select;
import com.callebex.sdk.api.ResultCallback;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.service.LogActionRepository;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.SyncState;
import java.util.List;

/** Ends a log upload: sent lines are dropped, unsent ones go back to NEW. */
final class ServiceSyncTask implements ResultCallback {
    final LogRunnable task;

    ServiceSyncTask(LogRunnable task) {
        this.task = task;
    }

    @Override
    public void success(Object response) {
        task.service.databaseExecutor.execute(new ClearSyncingLogsRunnable(this));
    }

    @Override
    public void failure(HttpStatus status, ApiCode code) {
        task.service.databaseExecutor.execute(() -> {
            // Selects by state instead of reusing the list that was sent, so any row left
            // SYNC_IN_PROGRESS is put back.
            List<LogAction> logs = new Select().from(LogAction.class).where("SyncState = ?", SyncState.SYNC_IN_PROGRESS).execute();
            LogActionRepository.updateSyncState(logs, SyncState.NEW);
            // Released only after the rows are NEW again, so the next upload picks them up.
            task.service.resetLogSync();
        });
    }
}
