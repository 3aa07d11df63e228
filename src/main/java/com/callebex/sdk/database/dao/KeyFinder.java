/*
 * Static ActiveAndroid lookups of Key rows; each returns the first matching row, or null when none
 * matches.
 */
package com.callebex.sdk.database.dao;

import com.activeandroid.query.Select;
import com.callebex.sdk.database.Key;

/** Looks up stored keys. */
public final class KeyFinder {
    private KeyFinder() {
    }

    public static Key find(Long otaId) {
        // A null id returns null without a query.
        return otaId == null ? null : new Select().from(Key.class).where("OtaId = ?", otaId).executeSingle();
    }

    public static Key findUsedKey() {
        return new Select().from(Key.class).where("Used = ?", true).executeSingle();
    }

    /**
     * Like findUsedKey, but a used key that is disabled gives null.
     */
    public static Key findEnabledUsedKey() {
        return new Select().from(Key.class).where("Used = ? AND Enabled = ?", true, true).executeSingle();
    }
}
