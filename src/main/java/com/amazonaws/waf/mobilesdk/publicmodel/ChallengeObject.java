/*
 * Holds a challenge, readable through its getter, and a checksum that is set separately.
 */
package com.amazonaws.waf.mobilesdk.publicmodel;

/**
 * A challenge as fetched from the application integration URL, with the checksum of the signals
 * computed for it.
 */
public final class ChallengeObject {
    private ChallengeInputEnvelope challenge;
    private String checksum;

    /**
     * Returns the held challenge, which stays null until one is assigned.
     */
    public ChallengeInputEnvelope getChallengeInputEnvelope() {
        return challenge;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
