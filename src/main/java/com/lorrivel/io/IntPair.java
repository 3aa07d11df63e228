/*
 * Mutable pair of public int fields with no methods or checks.
 */
package com.lorrivel.io;

public final class IntPair {
    public int first;
    public int second;
}
