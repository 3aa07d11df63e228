/*
 * Plain mutable holder for a single public int value, nothing more.
 */
package com.lorrivel.io;

public final class IntBox {
    public int value;
}
