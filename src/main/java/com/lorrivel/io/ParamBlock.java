/*
 * Mutable holder of five public ints and two public chars, with no methods.
 */
package com.lorrivel.io;

public final class ParamBlock {
    public int intA;
    public int intB;
    public char charA;
    public char charB;
    public int intC;
    public int intD;
    public int intE;
}
