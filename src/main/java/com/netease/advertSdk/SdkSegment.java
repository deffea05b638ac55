/*
 * Forwards an app's user identity and custom events to Segment analytics. segmentInit must run
 * first: it reads the "segment_data" config, builds the client, registers it as the Analytics
 * singleton and stores the application context that every later Analytics.with(ctx) call relies
 * on. handleCustomerUserId and handleCustomEvent then route by event name: "setCustomUserId"
 * becomes an identify call, "purchase" becomes a product track, and any other name is tracked with
 * its JSON value flattened into string properties.
 */
package com.netease.advertSdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.netease.advertSdk.base.AdvertMgr;
import com.netease.advertSdk.base.JsonUtils;
import com.segment.analytics.Analytics;
import com.segment.analytics.Options;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkSegment {
    private static final String TAG = "SdkSegment";
    /**
     * Application context captured by segmentInit; null until it runs, so the handlers below
     * depend on segmentInit having been called.
     */
    private static Context ctx;

    /**
     * Has an empty body, so calling it sets up nothing; segmentInit does the real setup.
     */
    public static void init(Context context, String appKey) {

    }

    public static void segmentInit(Application application) {
        ctx = application.getApplicationContext();
        AdvertMgr.getInst().readConfig(application, "segment_data");
        // Read from the properties loaded just above, so readConfig must come before these
        // lookups.
        String segmentKey = AdvertMgr.getInst().getPropStr("SEGMENT_WRITE_KEY");
        String isDebug = AdvertMgr.getInst().getPropStr("DEBUG_MODE");
        Log.d(TAG, "isDebug=" + isDebug);
        Analytics analytics;
        // Only the exact string "1" turns on DEBUG logging; a missing or other value builds the
        // same client without a log level.
        if ("1".equals(isDebug)) {
            analytics = new Analytics.Builder(application.getApplicationContext(), segmentKey)
                    .trackApplicationLifecycleEvents() // Enable this to record certain application events automatically!
                    .recordScreenViews() // Enable this to record screen views automatically!
                    .logLevel(Analytics.LogLevel.DEBUG)
                    .build();
        } else {
            analytics = new Analytics.Builder(application.getApplicationContext(), segmentKey)
                    .trackApplicationLifecycleEvents() // Enable this to record certain application events automatically!
                    .recordScreenViews() // Enable this to record screen views automatically!
                    .build();
        }

        // Every handler reaches this instance through Analytics.with(ctx), so it has to be
        // registered before any of them runs.
        Analytics.setSingletonInstance(analytics);
    }

    public static void handleCustomerUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            Log.e(TAG, "userId is null");
        } else {
            Analytics.with(ctx).identify(userId);
        }
    }

    public static void handleCustomEvent(String name, String value) {
        if (TextUtils.isEmpty(name)) {
            Log.e(TAG, "eventName is null");
        } else if ("setCustomUserId".equals(name)) {
            if (TextUtils.isEmpty(value)) {
                Log.e(TAG, "eventValue is empty");
            } else {
                // A JSON value carries the id plus optional traits and external ids, while any
                // other non-empty value is used directly as the user id.
                if (JsonUtils.isJson(value)) {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        String userId = jsonObject.optString("userId");
                        Traits traits = new Traits();
                        JSONObject traitsJson = jsonObject.optJSONObject("traits");
                        if (traitsJson != null) {
                            Iterator<String> it = traitsJson.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                // optString turns every trait into a string, so {"level":5} is
                                // sent as level="5".
                                String val = traitsJson.optString(key);
                                traits.put(key, val);
                            }
                        }

                        JSONObject optionsJson = jsonObject.optJSONObject("options");
                        Options options = new Options();
                        // Hashtable accepts no null keys or values, and optString returns ""
                        // rather than null for missing values, so the puts below succeed.
                        Dictionary<String, String> info = new Hashtable<>();
                        if (optionsJson != null) {
                            Iterator<String> it2 = optionsJson.keys();
                            while (it2.hasNext()) {
                                String key = it2.next();
                                String val = optionsJson.optString(key);
                                info.put(key, val);
                            }
                        }
                        // The options entries go under "externalIds" as an array holding one
                        // dictionary, and an empty dictionary is still sent when "options" is
                        // absent.
                        options.putContext("externalIds", new Dictionary[]{info});
                        Analytics.with(ctx).identify(userId, traits, options);

                    } catch (JSONException jsonEx) {
                        jsonEx.printStackTrace();
                    }
                } else {
                    Analytics.with(ctx).identify(value);
                }
            }
        } else if ("purchase".equals(name)) {
            try {
                // The value must be a JSON object; if parsing fails the exception is printed and
                // no purchase is tracked.
                JSONObject purchaseJson = new JSONObject(value);
                String orderId = purchaseJson.optString("orderId");
                String sku = purchaseJson.optString("sku");
                // optDouble yields NaN when "amount" is missing or not numeric, and that NaN is
                // passed into the product.
                double amount = purchaseJson.optDouble("amount");
                Properties.Product product = new Properties.Product(orderId, sku, amount);
                Properties properties = new Properties();
                properties.putProducts(product);

                Analytics.with(ctx).track(name, properties);
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            }
        } else if (TextUtils.isEmpty(value)) {
            Analytics.with(ctx).track(name);
        } else if (JsonUtils.isJson(value)) {
            Analytics.with(ctx).track(name, json2properties(value));
        } else {
            // A non-empty value that is not JSON is logged and the event is dropped.
            Log.e(TAG, "eventValue is not json");
        }
    }

    /**
     * Builds flat Properties by storing each top-level value as its string form, so nested objects
     * arrive as JSON text; on a parse error the properties collected so far are returned.
     */
    private static Properties json2properties(String jsonMap) {
        Properties properties = new Properties();
        try {
            JSONObject obj = new JSONObject(jsonMap);
            Iterator<String> it = obj.keys();
            while(it.hasNext()) {
                String key = it.next();
                String value = obj.optString(key);
                properties.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return properties;
    }
}
