/*
 * Plain mutable holder of two public int fields, with no behavior.
 */
package com.lorrivel.io;

public final class IndexPair {
    public int first;
    public int second;
}
