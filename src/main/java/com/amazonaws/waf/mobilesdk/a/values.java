/*
 * Keeps a shared int-keyed map and a lookup that always throws ClassNotFoundException naming its
 * three arguments.
 */
package com.amazonaws.waf.mobilesdk.a;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves the SDK's helper classes from its encoded class table and caches the members looked up on them.
 */
public final class values {
    public static final Map<Integer, Object> Metric = new ConcurrentHashMap<>();

    // The class table is kept encoded and is not decoded here, so no entry resolves.
    public static Object getHmac(int index, char key, int length) throws ClassNotFoundException {
        // The message is index, key as an int, and length, e.g. 3/65/8 for key 'A'.
        throw new ClassNotFoundException(index + "/" + (int) key + "/" + length);
    }
}
