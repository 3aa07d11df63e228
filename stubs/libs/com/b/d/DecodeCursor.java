// Stand-in for the string-hiding helper com.b.d used by the WAF token SDK: position and last characters of a decode; decodes nothing.
package com.b.d;

public final class DecodeCursor {
    public int index;
    public int step;
    public char current;
    public char previous;
}
