/*
 * Immutable value handed to SyleVikLinkHandler: a deeplink, its passthrough, and whether it came
 * from a server answer (deferred) rather than the launch intent.
 */
package com.sylevik.sdk;

public class SyleVikLinkParams {
    private final String deeplink;
    private final String passthrough;
    private final boolean deferred;

    public SyleVikLinkParams(String deeplink, String passthrough, boolean deferred) {
        this.deeplink = deeplink;
        this.passthrough = passthrough;
        this.deferred = deferred;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getPassthrough() {
        return passthrough;
    }

    public boolean isDeferred() {
        return deferred;
    }
}
