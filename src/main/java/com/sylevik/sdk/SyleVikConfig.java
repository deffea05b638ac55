package com.sylevik.sdk;

import android.content.Intent;
import android.util.Log;

/**
 * Settings for {@link SyleVik#init}. Each with-method changes this config and returns it.
 */
public class SyleVikConfig {
    public final String apiKey;
    public final String secret;
    public String customUserId;
    public long sessionTimeoutSec = 60;
    public boolean loggingEnabled;
    public int logLevel = Log.ERROR;
    public Intent linkIntent;
    public SyleVikLinkHandler linkHandler;

    public SyleVikConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SyleVikConfig withCustomUserId(String customUserId) {
        this.customUserId = customUserId;
        return this;
    }

    public SyleVikConfig withSessionTimeoutInSec(long seconds) {
        this.sessionTimeoutSec = seconds;
        return this;
    }

    public SyleVikConfig withLoggingEnabled() {
        this.loggingEnabled = true;
        return this;
    }

    /** @param level an android.util.Log priority; messages below it are not logged */
    public SyleVikConfig withLogLevel(int level) {
        this.logLevel = level;
        return this;
    }

    /** The intent's data URI is resolved at init and handed to the handler. */
    public SyleVikConfig withSyleVikLink(Intent intent, SyleVikLinkHandler handler) {
        this.linkIntent = intent;
        this.linkHandler = handler;
        return this;
    }
}
