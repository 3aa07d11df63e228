/*
 * Mutable box around one public int field, with no methods.
 */
package com.lorrivel.io;

public final class IntHolder {
    public int value;
}
