// Stand-in for the analytics-adapter host's manager (not served): its props, read from a JSON
// asset by readConfig and set by the adapters.
package com.netease.advertSdk.base;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class AdvertMgr {
    private static final AdvertMgr INST = new AdvertMgr();
    private final Map<String, String> props = new HashMap<String, String>();

    public static AdvertMgr getInst() {
        return INST;
    }

    public void readConfig(Context context, String name) {
        try (InputStream in = context.getAssets().open(name);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONObject config = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
            Iterator<String> keys = config.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                setPropStr(key, config.optString(key));
            }
        } catch (Exception e) {
            Log.e("AdvertMgr", "readConfig " + name + ": " + e);
        }
    }

    public synchronized String getPropStr(String key) {
        return props.get(key);
    }

    public synchronized void setPropStr(String key, String value) {
        props.put(key, value);
    }
}
