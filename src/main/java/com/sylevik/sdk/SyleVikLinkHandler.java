package com.sylevik.sdk;

public interface SyleVikLinkHandler {
    /** Called on the main thread with a resolved link, at init or from a deferred deeplink. */
    void onResolved(SyleVikLinkParams params);
}
