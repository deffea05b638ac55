/*
 * Each tracked API call is kept as a flat string map in which the call's type and timestamp sit
 * under reserved keys beside its request parameters. toJsonAsString serialises that whole map, and
 * from rebuilds a concrete call from such JSON by matching the stored type. makeRequest hands the
 * URL, the parameters with the reserved keys removed, the timestamp and the callback to
 * SyleVikRequestHandler.
 */
package com.sylevik.sdk.internal;

import java.io.IOException;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseApi extends SyleVikMap implements Api {
    static final String TYPE_KEY = "__TYPE__";
    static final String TIMESTAMP_KEY = "__TIMESTAMP__";
    private static final SyleVikLog logger = SyleVikLog.getLogger(BaseApi.class.getSimpleName());

    /**
     * @param type type of the api event
     * @param timestamp tracked timestamp
     */
    public BaseApi(String type, long timestamp) {
        put(TYPE_KEY, type);
        put(TIMESTAMP_KEY, String.valueOf(timestamp));
    }

    /**
     * Works on a copy, so removing the two reserved keys leaves this map unchanged.
     */
    Map<String, String> getParams() {
        final HashMap<String, String> map = new HashMap<>(this);
        map.remove(BaseApi.TYPE_KEY);
        map.remove(BaseApi.TIMESTAMP_KEY);
        return map;
    }

    void addParams(Map<String, String> params) {
        if (params != null) {
            // Keys that are already present are overwritten, including TYPE_KEY or TIMESTAMP_KEY
            // if params contains them.
            putAll(params);
        }
    }

    @Override
    public String getType() {
        return get(BaseApi.TYPE_KEY);
    }

    @Override
    public long getTimestamp() {
        final String ts = get(BaseApi.TIMESTAMP_KEY);
        // A missing or empty timestamp gives -1; text that is not a number throws
        // NumberFormatException.
        return !Utils.isEmptyOrNull(ts) ? Long.parseLong(ts) : -1;
    }

    public String getUrl() {
        // The system property sylevik.url, when set, replaces the default base, and the call's
        // path is appended to either one.
        return System.getProperty("sylevik.url", "https://in.data.metrics.example/api/v1") + getPath();
    }

    @Override
    public boolean makeRequest(SyleVikInstance sylevik) throws IOException {
        return  SyleVikRequestHandler.makeRequest(
                sylevik,
                getUrl(),
                getParams(),
                getTimestamp(),
                getOnApiCallback()
        );
    }

    @Override
    public String toJsonAsString() {
        // The JSON object holds every entry, reserved keys included, so the from method can read
        // it back.
        return new JSONObject(this).toString();
    }

    public static BaseApi from(String jsonAsString) throws IOException, NullPointerException {
        if (jsonAsString == null)
            throw new NullPointerException("api string cannot be null");
        final Map<String, String> map = fromString(jsonAsString);
        final String type = map.get(BaseApi.TYPE_KEY);
        final String ts = map.get(BaseApi.TIMESTAMP_KEY);
        long timestamp;
        if (!Utils.isEmptyOrNull(ts)) {
            timestamp = Long.parseLong(ts);
        } else {
            timestamp = -1L;
        }
        // pick the concrete api by its stored type
        BaseApi api;
        // The match ignores case, so "event" and "EVENT" both give ApiSubmitEvent.
        if ("EVENT".equalsIgnoreCase(type)) {
            api = new ApiSubmitEvent(timestamp);
        } else if ("SESSION_START".equalsIgnoreCase(type)) {
            api = new ApiStartSession(timestamp);
        } else if ("GDPR_CONSENT".equalsIgnoreCase(type)) {
            api = new ApiGDPRConsent(timestamp);
        } else if ("GDPR_UNDER_13".equalsIgnoreCase(type)) {
            api = new ApiGDPRUnder13(timestamp);
        } else if ("CUSTOM_USER_ID".equalsIgnoreCase(type)) {
            api = new ApiCustomUserId(timestamp);
        } else {
            throw new InvalidPropertiesFormatException(String.format("Unknown type = %s", type));
        }
        // All stored entries are copied in, the reserved type and timestamp keys too, so their
        // stored strings replace the ones the constructor set.
        api.addParams(map);
        return api;
    }

    private static Map<String, String> fromString(String source) throws IOException {
        final JSONObject json;
        try {
            json = new JSONObject(source);
            final Map<String, String> map = new HashMap<>();
            final Iterator<String> keysItr = json.keys(); // iterator to traverse all the keys
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                // A value that is not a JSON string fails this cast with ClassCastException, which
                // is not wrapped in IOException.
                String value = (String)json.get(key);
                map.put(key, value);
            }
            return map;
        } catch (JSONException je) {
            throw new IOException(je);
        }
    }
}
