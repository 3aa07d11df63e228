// Stand-in for the string-hiding helper com.decoder.runtime used by the WAF token SDK: position and last characters of a decode; decodes nothing.
package com.decoder.runtime;

public final class DecodeState {
    public int index;
    public int count;
    public char current;
    public char previous;
}
