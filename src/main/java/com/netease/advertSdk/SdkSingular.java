/*
 * Passes user ids, events, purchases and install broadcasts to the SyleVik attribution SDK. The
 * static fields set by init are read later when the SDK config is built, so init has to run before
 * any id or event arrives. The config field also serves as the started marker: it is null until
 * the first custom user id builds it and starts SyleVik, and later ids only replace the current
 * one.
 */
package com.netease.advertSdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.netease.advertSdk.base.AdvertMgr;
import com.netease.advertSdk.base.JsonUtils;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.sylevik.sdk.SyleVik;
import com.sylevik.sdk.SyleVikConfig;
import com.sylevik.sdk.SyleVikInstallReceiver;
import com.sylevik.sdk.SyleVikLinkHandler;
import com.sylevik.sdk.SyleVikLinkParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * init only stores keys and the debug flag. SyleVik itself starts on the first custom user id,
 * from either handleCustomerUserId or the "setCustomUserId" event.
 */
public class SdkSingular {
    private static final String TAG = "SdkSingular";
    private static String apiKey;
    private static String secretKey;
    private static String isDebug;
    private static Context ctx;
    private static SyleVikConfig config;

    public static void init(Context context, String key, String secretKey) {
        ctx = context;
        apiKey = key;
        SdkSingular.secretKey = secretKey;
        // DEBUG_MODE is read once here, so changing the property afterwards does not affect the
        // config built later.
        isDebug = AdvertMgr.getInst().getPropStr("DEBUG_MODE");
        UniSdkUtils.d(TAG, "apiKey=" + apiKey + ", isDebug=" + isDebug);
    }

    private static void initOrSetCustomUserId(final String userId) {
        // The first call builds config and starts SyleVik with this id. Later calls only
        // replace the id, and config is never cleared, so its settings stay fixed after that.
        if (config == null) {
            config = new SyleVikConfig(apiKey, secretKey).withCustomUserId(userId);
            // Sessions time out after 10 * 60 = 600 seconds, which is ten minutes.
            config.withSessionTimeoutInSec(10 * 60);
            if ("1".equals(isDebug)) {
                config.withLoggingEnabled();
                config.withLogLevel(Log.DEBUG);
            }
            // This comes from SdkMgr, not AdvertMgr, and deep-link handling is attached only when
            // the property is non-empty.
            String startIntenStr = SdkMgr.getInst().getPropStr("START_INTENT_URI");
            if (!TextUtils.isEmpty(startIntenStr)) {
                try {
                    // A malformed URI throws and is caught below, so SyleVik still starts, just
                    // without link handling.
                    Intent intent = Intent.parseUri(startIntenStr, 0);
                    config.withSyleVikLink(intent, new SyleVikLinkHandler() {
                        @Override
                        public void onResolved(SyleVikLinkParams params) {
                            String deeplink = params.getDeeplink();
                            String passthrough = params.getPassthrough();
                            boolean isDeferred = params.isDeferred();
                            UniSdkUtils.d(TAG, "deeplink=" + deeplink + ", passthrough=" + passthrough + ", isDeferred=" + isDeferred);

                            // The resolved link is published as AdvertMgr properties for other
                            // code to read, with isDeferred stored as "1" or "0".
                            AdvertMgr.getInst().setPropStr("singular_deeplink", deeplink);
                            AdvertMgr.getInst().setPropStr("singular_passthrough", passthrough);
                            AdvertMgr.getInst().setPropStr("singular_isDeferred", isDeferred ? "1" : "0");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SyleVik.init(ctx, config);
        } else {
            SyleVik.setCustomUserId(userId);
        }
    }

    public static void handleCustomerUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            UniSdkUtils.e(TAG, "userId is null");
        } else {
            initOrSetCustomUserId(userId);
        }
    }

    public static void handleCustomEvent(String name, String value) {
        if (TextUtils.isEmpty(name)) {
            UniSdkUtils.e(TAG, "eventName is null");
        } else if ("unsetCustomUserId".equals(name)) {
            SyleVik.unsetCustomUserId();
        } else if ("setCustomUserId".equals(name)) {
            // Unlike handleCustomerUserId, the value is passed on here without an emptiness check.
            initOrSetCustomUserId(value);
        } else if ("setFCMDeviceToken".equals(name)) {
            SyleVik.setFCMDeviceToken(value);
        } else if ("purchase".equals(name)) {
            try {
                JSONObject purchaseJson = new JSONObject(value);
                String currency = purchaseJson.optString("currency");
                double amount = purchaseJson.optDouble("amount");
                // Removing currency and amount leaves only the extra fields as attributes, so
                // {"currency":"USD","amount":4.99,"item":"gem"} becomes revenue("USD", 4.99,
                // {item=gem}).
                purchaseJson.remove("currency");
                purchaseJson.remove("amount");
                SyleVik.revenue(currency, amount, JsonUtils.jsonToMap(purchaseJson));
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            }
        } else if (TextUtils.isEmpty(value)) {
            // An empty value sends a bare event with no attributes.
            SyleVik.event(name);
        } else if (JsonUtils.isJson(value)) {
            try {
                SyleVik.eventJSON(name, new JSONObject(value));
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            }
        } else {
            // A non-empty value that is not JSON is logged and the event is not sent.
            UniSdkUtils.e(TAG, "eventValue is not json");
        }
    }

    /**
     * A new SyleVikInstallReceiver is created for each broadcast, and the context and intent are
     * handed to it unchanged.
     */
    public static void onReceive(Context context, Intent intent) {
        SyleVikInstallReceiver receiver = new SyleVikInstallReceiver();
        receiver.onReceive(context, intent);
    }

}
