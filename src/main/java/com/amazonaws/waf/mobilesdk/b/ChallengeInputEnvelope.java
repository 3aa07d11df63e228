/*
 * Unchecked exception with no members; it adds nothing to RuntimeException.
 */
package com.amazonaws.waf.mobilesdk.b;

public final class ChallengeInputEnvelope extends RuntimeException {

}
