/*
 * Runs on a worker thread. It saves one LogAction row. When forceUpload is set and the service
 * grants the single sync slot, it marks every NEW row SYNC_IN_PROGRESS and uploads all of them as
 * one JSON array. ServiceSyncTask handles the answer and must release the slot through
 * resetLogSync.
 */
package com.callebex.sdk.service;

import com.activeandroid.query.Select;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.service.LogActionRepository;
import com.callebex.sdk.service.object.SyncState;
import java.util.List;
import org.json.JSONArray;

/** Stores one log line; when asked, uploads the stored lines not yet sent (one upload at a time). */
final class LogRunnable implements Runnable {
    /**
     * Package-visible so that ServiceSyncTask can reach the service's database executor and the
     * sync slot.
     */
    final CalleBexService service;
    private final String message;
    private final CalleBexService.LogSource source;
    private final String details;
    private final String tag;
    private final String action;
    private final boolean forceUpload;

    LogRunnable(CalleBexService service, String message, CalleBexService.LogSource source, String details, String tag,
                String action, boolean forceUpload) {
        this.service = service;
        this.message = message;
        this.source = source;
        this.details = details;
        this.tag = tag;
        this.action = action;
        this.forceUpload = forceUpload;
    }

    @Override
    public void run() {
        // The row is saved before any upload check, so the line is kept even when no upload
        // follows.
        new LogAction(tag, message, source.name(), action, details).save();
        // A false result from startLogSync means another upload holds the slot; the new row stays
        // NEW and waits for a later upload.
        if (!forceUpload || !service.startLogSync()) return;
        List<LogAction> logs = new Select().from(LogAction.class).where("SyncState = ?", SyncState.NEW).execute();
        if (logs.isEmpty()) {
            // The slot must be released here, or no later upload could ever start.
            service.resetLogSync();
            return;
        }
        // Rows are marked before the upload, so lines saved in the meantime stay NEW and are not
        // touched when the upload ends.
        LogActionRepository.updateSyncState(logs, SyncState.SYNC_IN_PROGRESS);
        JSONArray lines = new JSONArray();
        // Each row is sent as its toString text.
        for (LogAction log : logs) lines.put(log.toString());
        service.mApi.upload("logs", lines, new ServiceSyncTask(this));
    }
}
