/*
 * Static-only helper that removes VirtualKey rows with an ActiveAndroid delete query; the private
 * constructor prevents instances.
 */
package com.callebex.sdk.database.token;

import com.activeandroid.query.Delete;
import com.callebex.sdk.database.VirtualKey;

public final class VirtualKeyRepository {
    private VirtualKeyRepository() {
    }

    /** Deletes the action tokens of the key; its main virtual key stays. */
    public static void deleteTokensForKey(long keyId) {
        // Rows must match both the key id and a false Main column, so when no row matches the call
        // deletes nothing.
        new Delete().from(VirtualKey.class).where("Key = ? AND Main = ?", keyId, false).execute();
    }
}
