/*
 * Unchecked exception declaring no members, so it behaves exactly as RuntimeException.
 */
package com.amazonaws.waf.mobilesdk.b;

public final class getHmac extends RuntimeException {

}
