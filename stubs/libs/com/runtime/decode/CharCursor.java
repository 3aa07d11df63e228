// Stand-in for the string-hiding helper com.runtime.decode used by the WAF token SDK: cursor over an encoded string; decodes nothing.
package com.runtime.decode;

public final class CharCursor {
    public int length;
    public int index;
}
