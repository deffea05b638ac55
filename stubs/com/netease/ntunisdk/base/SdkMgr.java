// Stand-in for the SDK host's game-wide manager (not served): the props that the game sets and the
// channels read.
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

public class SdkMgr {
    private static final SdkMgr INST = new SdkMgr();
    private final Map<String, String> props = new HashMap<String, String>();

    SdkMgr() {
    }

    public static SdkMgr getInst() {
        return INST;
    }

    public String getPropStr(String key) {
        return getPropStr(key, "");
    }

    public synchronized String getPropStr(String key, String defaultValue) {
        String value = props.get(key);
        return value != null ? value : defaultValue;
    }

    public int getPropInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getPropStr(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public synchronized void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public void setPropInt(String key, int value) {
        setPropStr(key, String.valueOf(value));
    }
}
