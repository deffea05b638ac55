/*
 * Static facade over a single SyleVikInstance. init creates it, and every other method forwards to
 * it only when isInitialized finds it set.
 */
package com.sylevik.sdk;

import android.content.Context;

import com.sylevik.sdk.internal.SyleVikInstance;
import com.sylevik.sdk.internal.SyleVikLog;

import org.json.JSONObject;

import java.util.Map;

/**
 * Static entry point. Before {@link #init} every other call only logs an error.
 */
public class SyleVik {
    private static final SyleVikLog logger = SyleVikLog.getLogger(SyleVik.class.getSimpleName());
    private static SyleVikInstance instance;

    /**
     * A second call replaces the instance, and the new constructor starts another session.
     */
    public static void init(Context context, SyleVikConfig config) {
        instance = new SyleVikInstance(context, config);
    }

    public static void setCustomUserId(String customUserId) {
        if (isInitialized()) {
            instance.setCustomUserId(customUserId);
        }
    }

    public static void unsetCustomUserId() {
        if (isInitialized()) {
            instance.unsetCustomUserId();
        }
    }

    public static void setFCMDeviceToken(String token) {
        if (isInitialized()) {
            instance.setFCMDeviceToken(token);
        }
    }

    public static void revenue(String currency, double amount, Map<String, Object> attributes) {
        if (isInitialized()) {
            instance.revenue(currency, amount, attributes);
        }
    }

    /**
     * Same as eventJSON with null attributes, so the request carries no attributes param.
     */
    public static void event(String name) {
        if (isInitialized()) {
            instance.event(name, null);
        }
    }

    public static void eventJSON(String name, JSONObject args) {
        if (isInitialized()) {
            instance.event(name, args);
        }
    }

    /**
     * Logs on every call while instance is null. SyleVikLog lets errors through by default, so
     * calls made before init are reported.
     */
    private static boolean isInitialized() {
        if (instance == null) {
            logger.error("SyleVik.init has not been called");
        }
        return instance != null;
    }
}
