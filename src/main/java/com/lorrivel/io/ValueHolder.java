/*
 * Mutable holder for one public int value, with no methods.
 */
package com.lorrivel.io;

public final class ValueHolder {
    public int value;
}
