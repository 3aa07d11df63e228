/*
 * Mutable holder of two public ints and two public chars, with no methods.
 */
package com.lorrivel.io;

public final class MixedParams {
    public int intA;
    public int intB;
    public char charA;
    public char charB;
}
