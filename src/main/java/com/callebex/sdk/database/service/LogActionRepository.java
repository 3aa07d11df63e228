/*
 * Sets one sync state on a batch of log rows inside a single ActiveAndroid transaction: every row
 * is saved with the new state, or, if a save throws, endTransaction runs without the success mark
 * and none of the rows is kept.
 */
package com.callebex.sdk.database.service;

import com.activeandroid.ActiveAndroid;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.service.object.SyncState;
import java.util.List;

public class LogActionRepository {
    public static void updateSyncState(List<LogAction> logs, SyncState state) {
        ActiveAndroid.beginTransaction();
        try {
            for (LogAction log : logs) {
                log.setSyncState(state);
                log.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
