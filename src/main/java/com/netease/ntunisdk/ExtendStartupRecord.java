package com.netease.ntunisdk;

import com.netease.ntunisdk.base.SdkMgr;

/**
 * The record of the current start, kept in the game-wide props where the game reads it:
 * STARTUP_TIME (ms) and STARTUP_TYPE, "restart" when the activity restarted since the last
 * rewrite, else "launch".
 */
public class ExtendStartupRecord {
    private static boolean restarted = false;

    public static synchronized void onRestart() {
        restarted = true;
    }

    public static synchronized void rewrite() {
        SdkMgr.getInst().setPropStr("STARTUP_TIME", String.valueOf(System.currentTimeMillis()));
        SdkMgr.getInst().setPropStr("STARTUP_TYPE", restarted ? "restart" : "launch");
        restarted = false;
    }
}
