// Stand-in for the string-hiding helper com.strings.decoder used by the WAF token SDK: position in an encoded string; decodes nothing.
package com.strings.decoder;

public final class DecoderState {
    public int index;
}
