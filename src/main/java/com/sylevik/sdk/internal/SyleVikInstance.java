package com.sylevik.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.sylevik.sdk.SyleVikConfig;
import com.sylevik.sdk.SyleVikLinkParams;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Made by SyleVik.init. Requests queue in the "sylevik" SharedPreferences under "queue", one
 * toJsonAsString() a line, and go out in order on one background thread. Each enqueue (so init
 * too) drains the queue; a failed request ends the drain and stays first.
 */
public class SyleVikInstance {
    private static final SyleVikLog logger = SyleVikLog.getLogger(SyleVikInstance.class.getSimpleName());
    static final String PREFS = "sylevik";
    private static final String REFERRER_KEY = "install_referrer";

    private final SharedPreferences prefs;
    private final SyleVikConfig config;
    private final Map<String, String> deviceParams = new HashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String customUserId;
    private String fcmToken;
    private long lastActivity;
    private boolean linkResolved;

    /** Resolves the config's link, if any, and starts a session. */
    public SyleVikInstance(Context context, SyleVikConfig config) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.config = config;
        this.customUserId = config.customUserId;
        SyleVikLog.configure(config.loggingEnabled, config.logLevel);
        if (!prefs.contains("device_id")) {
            prefs.edit().putString("device_id", UUID.randomUUID().toString()).commit();
        }
        deviceParams.put("api_key", config.apiKey);
        deviceParams.put("platform", "Android");
        deviceParams.put("package", context.getPackageName());
        deviceParams.put("device_id", prefs.getString("device_id", null));
        if (config.linkIntent != null && config.linkIntent.getData() != null && config.linkHandler != null) {
            final Uri uri = config.linkIntent.getData();
            final String deeplink = uri.getQueryParameter("deeplink");
            linkResolved = true;
            config.linkHandler.onResolved(new SyleVikLinkParams(deeplink != null ? deeplink : uri.toString(),
                    uri.getQueryParameter("passthrough"), false));
        }
        startSession();
    }

    /** Kept until the next session start sends it. */
    public static void saveReferrer(Context context, String referrer) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(REFERRER_KEY, referrer).commit();
    }

    public synchronized void setCustomUserId(String id) {
        customUserId = id;
        enqueue(new ApiCustomUserId(System.currentTimeMillis()));
    }

    public synchronized void unsetCustomUserId() {
        customUserId = null;
    }

    public synchronized void setFCMDeviceToken(String token) {
        fcmToken = token;
    }

    public void revenue(String currency, double amount, Map<String, Object> attributes) {
        final ApiSubmitEvent api = new ApiSubmitEvent(System.currentTimeMillis());
        api.put("currency", currency);
        api.put("amount", String.valueOf(amount));
        api.put("attributes", new JSONObject(attributes).toString());
        event("__revenue__", api);
    }

    /** @param attributes may be null */
    public void event(String name, JSONObject attributes) {
        final ApiSubmitEvent api = new ApiSubmitEvent(System.currentTimeMillis());
        if (attributes != null) {
            api.put("attributes", attributes.toString());
        }
        event(name, api);
    }

    private synchronized void event(String name, ApiSubmitEvent api) {
        if (SystemClock.elapsedRealtime() - lastActivity > config.sessionTimeoutSec * 1000) {
            startSession();
        }
        api.put("name", name);
        enqueue(api);
    }

    private void startSession() {
        final ApiStartSession api = new ApiStartSession(System.currentTimeMillis());
        final String referrer = prefs.getString(REFERRER_KEY, null);
        if (referrer != null) {
            api.put(REFERRER_KEY, referrer);
            prefs.edit().remove(REFERRER_KEY).commit();
        }
        enqueue(api);
    }

    /** Adds the custom user id and the FCM token as they are now; queues the request and drains. */
    synchronized void enqueue(BaseApi api) {
        lastActivity = SystemClock.elapsedRealtime();
        if (customUserId != null) {
            api.put("custom_user_id", customUserId);
        }
        if (fcmToken != null) {
            api.put("fcm_token", fcmToken);
        }
        final String queue = prefs.getString("queue", "");
        final String json = api.toJsonAsString(); // JSON text has no raw line breaks
        prefs.edit().putString("queue", queue.isEmpty() ? json : queue + "\n" + json).commit();
        flush();
    }

    /** Queues a drain on the request thread. */
    Future<?> flush() {
        return executor.submit(this::drain);
    }

    private void drain() {
        try {
            String queue;
            while (!(queue = prefs.getString("queue", "")).isEmpty()
                    && BaseApi.from(queue.split("\n", 2)[0]).makeRequest(this)) {
                synchronized (this) {
                    // Only this thread removes and enqueue only appends: the first is still first.
                    queue = prefs.getString("queue", "");
                    final int end = queue.indexOf('\n');
                    prefs.edit().putString("queue", end < 0 ? "" : queue.substring(end + 1)).commit();
                }
            }
        } catch (IOException e) {
            logger.error("request failed, kept for the next try: " + e);
        }
    }

    void onDeferredDeeplink(String deeplink, String passthrough) {
        if (!linkResolved && config.linkHandler != null) {
            linkResolved = true;
            new Handler(Looper.getMainLooper()).post(() ->
                    config.linkHandler.onResolved(new SyleVikLinkParams(deeplink, passthrough, true)));
        }
    }

    /** The api key, platform, package name and device id, sent with every request. */
    Map<String, String> getDeviceParams() {
        return deviceParams;
    }

    String getSecret() {
        return config.secret;
    }
}
