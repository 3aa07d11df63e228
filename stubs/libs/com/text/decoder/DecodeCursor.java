// Stand-in for the string-hiding helper com.text.decoder used by the WAF token SDK: cursor over an encoded string; decodes nothing.
package com.text.decoder;

public final class DecodeCursor {
    public int length;
    public int position;
}
