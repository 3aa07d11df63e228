/*
 * An ActiveAndroid row of key material tied to a Key. ApiKeyService replaces the main rows and
 * appends the token rows, and VirtualKeyFinder selects rows by the main flag.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;

/** Key material for the vehicle: the main virtual key opens the connection, the others are one-use action tokens. */
public class VirtualKey extends Model {
    private Key key;
    private String data;
    private boolean main;

    public VirtualKey() {
    }

    public VirtualKey(Key key, String data, boolean main) {
        this.key = key;
        this.data = data;
        this.main = main;
    }

    public String getData() {
        return data;
    }
}
