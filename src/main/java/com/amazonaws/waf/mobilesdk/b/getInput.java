package com.amazonaws.waf.mobilesdk.b;

public final class getInput extends RuntimeException {

    /**
     * constructor with parameterized reason message
     * @param reason reason message
     */
    public getInput(final String reason) {
        super(reason);
    }
}
