package com.sylevik.sdk.internal;

import android.util.Log;

/**
 * Logs via android.util.Log as the config's logging switch and level allow. Until a config is
 * applied, errors are logged (so calls made before init can say so).
 */
public class SyleVikLog {
    private static boolean enabled = true;
    private static int level = Log.ERROR;
    private final String tag;

    private SyleVikLog(String tag) {
        this.tag = tag;
    }

    public static SyleVikLog getLogger(String name) {
        return new SyleVikLog("SyleVik/" + name);
    }

    static void configure(boolean loggingEnabled, int logLevel) {
        enabled = loggingEnabled;
        level = logLevel;
    }

    private static boolean allows(int priority) {
        return enabled && priority >= level;
    }

    public void debug(String msg) {
        if (allows(Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public void error(String msg) {
        if (allows(Log.ERROR)) {
            Log.e(tag, msg);
        }
    }
}
