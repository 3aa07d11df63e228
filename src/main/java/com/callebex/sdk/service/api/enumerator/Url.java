/*
 * Each constant carries its base URL with a trailing slash; only PRODUCTION is defined.
 */
package com.callebex.sdk.service.api.enumerator;

/** Key server environments. */
public enum Url {
    PRODUCTION("https://api.callebex.com/");

    private final String url;

    Url(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
