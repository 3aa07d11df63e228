// Stand-in for the string-hiding helper com.shared.util used by the WAF token SDK: position in an encoded table; decodes nothing.
package com.shared.util;

public final class IndexCounter {
    public int index;
}
