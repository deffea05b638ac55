// Stand-in for the SDK host's log helper (not served): writes to android.util.Log.
package com.netease.ntunisdk.base;

import android.util.Log;

public class UniSdkUtils {
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
