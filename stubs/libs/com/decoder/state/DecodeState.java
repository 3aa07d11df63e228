// Stand-in for the string-hiding helper com.decoder.state used by the WAF token SDK: position in an encoded string; decodes nothing.
package com.decoder.state;

public final class DecodeState {
    public int index;
}
