/*
 * Immutable settings for WAF token fetching, built through a staged builder whose interfaces force
 * the application integration URL first, then the domain name, before the optional settings and
 * build() become reachable. build() hands the builder to the private constructor, which validates
 * each value, normalizes the URL, derives the cookie domain and fills in a retry-count default.
 * The constructor throws IllegalArgumentException on the first rule broken. Once built, the
 * instance exposes its values only through getters.
 */
package com.amazonaws.waf.mobilesdk.token;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class WAFConfiguration {
    /**
     * Seconds between token refreshes; the constructor accepts 88 to 300 inclusive.
     */
    private long tokenRefreshDelaySec;
    /**
     * Upper bound in milliseconds for the delay between retries after a failed refresh; must be
     * above 0 and at most 30000.
     */
    private long maxErrorTokenRefreshDelayMSec;
    /**
     * Either the caller's value in 0 to 10, or a default of 5 with background refresh and 3
     * without.
     */
    private int maxRetryCount;
    private boolean backgroundRefreshEnabled;
    private boolean setTokenCookie;
    private String tokenCookiePath;
    private String cookieDomain;
    /**
     * Host name as given; cookieDomain is this with a leading dot.
     */
    private String domainName;
    /**
     * Integration URL as text with at most one trailing slash removed;
     * applicationIntegrationUrlObject is parsed from this same string, so the two match.
     */
    private String applicationIntegrationUrl;
    private URL applicationIntegrationUrlObject;

    public long getTokenRefreshDelaySec() {
        return this.tokenRefreshDelaySec;
    }

    public long getMaxErrorTokenRefreshDelayMSec() {
        return this.maxErrorTokenRefreshDelayMSec;
    }

    public String getApplicationIntegrationURL() {
        return this.applicationIntegrationUrl;
    }

    public URL getApplicationIntegrationURLObject() {
        return this.applicationIntegrationUrlObject;
    }

    public int getMaxRetryCount() {
        return this.maxRetryCount;
    }

    public boolean isBackgroundRefreshEnabled() {
        return this.backgroundRefreshEnabled;
    }

    public boolean isSetTokenCookie() {
        return this.setTokenCookie;
    }

    public String getDomainName() {
        return this.domainName;
    }

    public String getCookieDomain() {
        return this.cookieDomain;
    }

    public String getTokenCookiePath() {
        return this.tokenCookiePath;
    }

    /**
     * Checks run in a fixed order and the first failure throws, so a builder with several bad
     * values reports only the earliest one.
     */
    private WAFConfiguration(WAFConfigurationBuilder builder) {
        String applicationIntegrationUrl;
        URI uri;

        // Example: the builder default of 88 passes, while 60 or 301 fail.
        if (builder.tokenRefreshDelaySec > 300L ||
            builder.tokenRefreshDelaySec < 88L) {
            throw new IllegalArgumentException(String.format("Token Refresh delay must be >= %d and <= %d seconds but found %d",
                    Long.valueOf(88L), Long.valueOf(300L), Long.valueOf(builder.tokenRefreshDelaySec)));
        }

        if (builder.maxErrorTokenRefreshDelayMSec <= 0 ||
                builder.maxErrorTokenRefreshDelayMSec > 30000L) {
            throw new IllegalArgumentException(String.format("Max retry delay must be > 0 and <= %d milli seconds",
                    Long.valueOf(30000L)));
        }

        try {
             // The string form is checked first, so it wins if both forms were set.
             if (builder.applicationIntegrationUrl != null) {
                 applicationIntegrationUrl = builder.applicationIntegrationUrl;
                 applicationIntegrationUrl = applicationIntegrationUrl.endsWith("/") ? applicationIntegrationUrl.substring(0, applicationIntegrationUrl.length()-1)
                                            : applicationIntegrationUrl;
                this.applicationIntegrationUrl = applicationIntegrationUrl;
                this.applicationIntegrationUrlObject = new URL(this.applicationIntegrationUrl);

            } else if (builder.applicationIntegrationUrlObject != null){

                // A URL object is normalized the same way, by going through its string form and
                // parsing the trimmed text again.
                applicationIntegrationUrl = builder.applicationIntegrationUrlObject.toString();
                applicationIntegrationUrl = applicationIntegrationUrl.endsWith("/") ? applicationIntegrationUrl.substring(0, applicationIntegrationUrl.length()-1)
                                            : applicationIntegrationUrl;
                this.applicationIntegrationUrl = applicationIntegrationUrl;
                this.applicationIntegrationUrlObject = new URL(this.applicationIntegrationUrl);
            } else {
                throw new IllegalArgumentException("Mandatory field Application Integration URL is missing");
            }
        } catch (MalformedURLException e) {
            // Parse errors from either branch surface as IllegalArgumentException, with the
            // MalformedURLException as the cause.
            throw new IllegalArgumentException("Found malformed application integration url", e);
        }

        try {
            uri = new URI(builder.domainName);

            // Make sure domain Name doesn't have scheme, query, port or path in it.
            if (uri.getScheme() != null) {
                throw new IllegalArgumentException("Domain Name isn't valid as it contains scheme");
            }

            if (uri.getQuery() != null) {
                if (uri.getQuery().isEmpty() == false) {
                    throw new IllegalArgumentException("Domain Name isn't valid as it contains query");
                }
            }

            // Prefixing a scheme makes the text parse as an authority, so a trailing path or a
            // port becomes visible, e.g. "example.com/app" yields path "/app" and fails.
            uri = new URI("http://" + builder.domainName);

            if (uri.getPath() != null) {
                if (uri.getPath().isEmpty() == false) {
                    throw new IllegalArgumentException("Domain Name isn't valid as it contains path");
                }
            }

            if (uri.getPort() != -1) {
                throw new IllegalArgumentException("Domain Name isn't valid as it contains port");
            }
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Domain Name provided isn't a valid URI string", e);
        }


        // The builder default "/" passes; a path such as "app" must be given as "/app".
        if (builder.tokenCookiePath.startsWith("/") == false) {
            throw new IllegalArgumentException("tokenCookiePath should start with /");
        }

        this.domainName = builder.domainName;
        // Example: domain "example.com" gives cookie domain ".example.com".
        this.cookieDomain = "." + this.domainName;
        this.setTokenCookie = builder.setTokenCookie;
        this.tokenCookiePath = builder.tokenCookiePath;
        this.tokenRefreshDelaySec = builder.tokenRefreshDelaySec;

        // Explicit values are range-checked with 10 itself allowed; a null value is replaced by a
        // default written back into the builder, so a second build() from the same builder reuses
        // that number even if backgroundRefreshEnabled changed in between.
        if (builder.maxRetryCount != null) {
            if (builder.maxRetryCount < 0 || builder.maxRetryCount > 10) {
                throw new IllegalArgumentException(String.format("Max retry before return callback must be < %d and >=  0",
                        Integer.valueOf(10)));
            }
        } else {
            if (builder.backgroundRefreshEnabled) {
                builder.maxRetryCount = 5;
            } else {
                builder.maxRetryCount = 3;
            }
        }

        this.maxRetryCount = builder.maxRetryCount;
        this.maxErrorTokenRefreshDelayMSec = builder.maxErrorTokenRefreshDelayMSec;
        this.backgroundRefreshEnabled = builder.backgroundRefreshEnabled;

    }

    /**
     * Entry point of the staged chain: the returned type only offers applicationIntegrationURL,
     * whose result only offers domainName, which in turn returns the Build stage.
     */
    public static ApplicationIntegrationURL builder() {
        return new WAFConfigurationBuilder();
    }

    public interface ApplicationIntegrationURL {
        DomainName applicationIntegrationURL(String applicationIntegrationURL);

        DomainName applicationIntegrationURL(URL applicationIntegrationURL);
    }

    public interface DomainName {
        Build domainName(String domainName);
    }

    public interface Build {
        Build tokenRefreshDelaySec(long tokenRefreshDelaySec);

        Build maxErrorTokenRefreshDelayMSec(long maxErrorTokenRefreshDelayMSec);

        Build maxRetryCount(Integer maxRetryCount);

        Build backgroundRefreshEnabled(boolean backgroundRefreshEnabled);

        Build setTokenCookie(boolean setTokenCookie);

        Build tokenCookiePath(String tokenCookiePath);

        WAFConfiguration build();
    }

    /**
     * One object implements all three stages, so each step returns the same builder typed as the
     * next stage.
     */
    static class WAFConfigurationBuilder implements ApplicationIntegrationURL, Build, DomainName {

        private long tokenRefreshDelaySec;
        private long maxErrorTokenRefreshDelayMSec;

        private String applicationIntegrationUrl;
        private URL applicationIntegrationUrlObject;
        /**
         * Boxed so that null can mean not set, which triggers the default in the WAFConfiguration
         * constructor.
         */
        private Integer maxRetryCount;
        private boolean backgroundRefreshEnabled;
        private boolean setTokenCookie;
        private String tokenCookiePath;
        private String domainName;

        /**
         * Defaults for the optional settings; both URL fields, domainName and maxRetryCount start
         * as null.
         */
        private WAFConfigurationBuilder() {
            this.tokenRefreshDelaySec = 88L;
            this.maxErrorTokenRefreshDelayMSec = 5000L;
            this.backgroundRefreshEnabled = true;
            this.setTokenCookie = true;
            this.tokenCookiePath = "/";
        }

        @Override
        public WAFConfigurationBuilder tokenRefreshDelaySec(long tokenRefreshDelaySec) {
            this.tokenRefreshDelaySec = tokenRefreshDelaySec;
            return this;
        }

        @Override
        public WAFConfigurationBuilder maxErrorTokenRefreshDelayMSec(long maxErrorTokenRefreshDelayMSec){
            this.maxErrorTokenRefreshDelayMSec = maxErrorTokenRefreshDelayMSec;
            return this;
        }

        @Override
        public WAFConfigurationBuilder maxRetryCount(Integer maxRetryCount) {
            this.maxRetryCount = maxRetryCount;
            return this;
        }

        @Override
        public WAFConfigurationBuilder backgroundRefreshEnabled(boolean backgroundRefreshEnabled) {
            this.backgroundRefreshEnabled = backgroundRefreshEnabled;
            return this;
        }

        @Override
        public WAFConfigurationBuilder setTokenCookie(boolean setTokenCookie){
            this.setTokenCookie = setTokenCookie;
            return this;
        }

        @Override
        public WAFConfigurationBuilder tokenCookiePath(String tokenCookiePath) {
            this.tokenCookiePath = tokenCookiePath;
            return this;
        }

        @Override
        public DomainName applicationIntegrationURL(String applicationIntegrationURL) {
            this.applicationIntegrationUrl = applicationIntegrationURL;
            return this;
        }

        @Override
        public DomainName applicationIntegrationURL(URL applicationIntegrationURL) {
            this.applicationIntegrationUrlObject = applicationIntegrationURL;
            return this;
        }

        @Override
        public WAFConfigurationBuilder domainName(String domainName) {
            this.domainName = domainName;
            return this;
        }

        /**
         * The setters do no checking; all validation happens here through the constructor, which
         * throws IllegalArgumentException.
         */
        @Override
        public WAFConfiguration build() {
            return new WAFConfiguration(this);
        }
    }
}
