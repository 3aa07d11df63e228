/*
 * An ActiveAndroid row for one log line; the five-argument constructor stamps the current time and
 * sync state NEW.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.callebex.sdk.service.object.SyncState;
import java.util.Date;

/** One SDK log line kept until it is uploaded. */
public class LogAction extends Model {
    private String tag;
    private String message;
    private String source;
    private String action;
    private String details;
    private Date date;
    private SyncState syncState;

    /**
     * A no-argument constructor lets ActiveAndroid build the rows it loads; such an object has no
     * date until it is loaded.
     */
    public LogAction() {
    }

    public LogAction(String tag, String message, String source, String action, String details) {
        this.tag = tag;
        this.message = message;
        this.source = source;
        this.action = action;
        this.details = details;
        this.date = new Date();
        this.syncState = SyncState.NEW;
    }

    public void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }

    public String toString() {
        // The date prints as epoch milliseconds and a null field prints as "null"; date must be
        // non-null here.
        return date.getTime() + " " + source + " " + tag + " " + action + " " + message + " " + details;
    }
}
