/*
 * Upload state of a stored log line: NEW, being sent, or SYNCED.
 */
package com.callebex.sdk.service.object;

public enum SyncState {
    NEW, SYNC_IN_PROGRESS, SYNCED
}
