// Stand-in for the ad service SDK (not served): a plain stand-in with no network and no server.
// It connects when the key is not empty, and keeps what the channel sets (user id, level,
// privacy policy, activity) so that the game and tests can see it arrived.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.Hashtable;

public class Tapjoy {
    private static boolean connected;
    private static Activity activity;
    private static boolean activityStarted;
    private static int userLevel;
    private static String userId;
    private static TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();
    private static boolean contentAvailable = true;

    public static void connect(Context context, String key, Hashtable<String, ?> flags,
                               TJConnectListener listener) {
        connected = !TextUtils.isEmpty(key);
        if (connected) {
            listener.onConnectSuccess();
        } else {
            listener.onConnectFailure();
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setDebugEnabled(boolean enabled) {
        // the stand-in writes no log of its own
    }

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void onActivityStart(Activity act) {
        activityStarted = true;
    }

    public static void onActivityStop(Activity act) {
        activityStarted = false;
    }

    public static boolean isActivityStarted() {
        return activityStarted;
    }

    public static void setUserLevel(int level) {
        userLevel = level;
    }

    public static int getUserLevel() {
        return userLevel;
    }

    public static void setUserID(String id, TJSetUserIDListener listener) {
        if (!connected) {
            listener.onSetUserIDFailure("not connected");
        } else if (TextUtils.isEmpty(id)) {
            listener.onSetUserIDFailure("empty user id");
        } else {
            userId = id;
            listener.onSetUserIDSuccess();
        }
    }

    public static String getUserID() {
        return userId;
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    /** Whether the ad network has an ad to fill a request; tests clear it to see a request go unfilled. */
    public static void setContentAvailable(boolean available) {
        contentAvailable = available;
    }

    static boolean isContentAvailable() {
        return contentAvailable;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }
}
