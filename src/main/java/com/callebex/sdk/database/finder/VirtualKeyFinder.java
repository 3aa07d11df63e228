/*
 * Static ActiveAndroid lookups; ApiKeyService uses findKey to match incoming keys to stored rows.
 */
package com.callebex.sdk.database.finder;

import com.activeandroid.query.Select;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VirtualKey;

/** Looks up keys by their server ids and the virtual keys stored for them. */
public class VirtualKeyFinder {
    /** The key with this OTA id, else the one with this external id; the OTA id wins when both are given. */
    public static Key findKey(Long otaId, String extId) {
        // When a non-null otaId matches nothing, null is returned without trying extId.
        if (otaId != null) return new Select().from(Key.class).where("OtaId = ?", otaId).executeSingle();
        return extId == null ? null : new Select().from(Key.class).where("ExtId = ?", extId).executeSingle();
    }

    /** An action token of the key when {@code token}, else its main virtual key; null when there is none. */
    public static VirtualKey find(Key key, boolean token) {
        // An unsaved key has no id, so null is returned without a query.
        if (key == null || key.getId() == null) return null;
        // Ordering by _id returns the oldest matching row first, which is the earliest stored
        // token.
        return new Select().from(VirtualKey.class).where("Key = ? AND Main = ?", key.getId(), !token).orderBy("_id").executeSingle();
    }
}
