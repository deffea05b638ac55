// Stand-in for the SDK host's ad module (not served): it dispatches the game's loadAd and showAd
// to the channel's ad of each unit, and hands every ad callback to the game through the
// channel's extendFuncCall.
package com.netease.ntunisdk.adv;

import android.content.Context;
import android.util.Log;

import com.netease.ntunisdk.base.SdkBase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvUtil {
    private static final String TAG = "AdvUtil";
    private static final Map<String, AdCommonInterface> ADS = new HashMap<String, AdCommonInterface>();
    private static final Map<String, AdUnit> UNITS = new HashMap<String, AdUnit>();

    /** A new start of the ad module: the units of an earlier one are dropped. */
    public static synchronized void init(Context context) {
        ADS.clear();
        UNITS.clear();
    }

    public static void process(String json, SdkBase sdk, NewAdListener listener, String... adTypes) {
        JSONObject request;
        try {
            request = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "process: not json: " + json);
            return;
        }
        String methodId = request.optString("methodId");
        String adType = request.optString("adType");
        String adUnitId = request.optString("adUnitId");
        if (!Arrays.asList(adTypes).contains(adType)) {
            Log.e(TAG, sdk.getChannel() + " does not serve adType " + adType);
            return;
        }
        AdCommonInterface ad;
        AdUnit adUnit;
        synchronized (AdvUtil.class) {
            ad = ADS.get(adUnitId);
            if (ad == null) {
                ad = listener.newAdv(adUnitId, adType);
                ADS.put(adUnitId, ad);
                UNITS.put(adUnitId, new AdUnit(adUnitId, adType));
            }
            adUnit = UNITS.get(adUnitId);
        }
        if ("loadAd".equals(methodId)) {
            ad.load(adUnit);
        } else if ("showAd".equals(methodId)) {
            ad.show(adUnit);
        } else {
            Log.e(TAG, "unknown methodId " + methodId);
        }
    }

    public static void onAdCallback(SdkBase sdk, String methodId, String adUnitId, AdUnit adUnit,
                                    int code, String message) {
        if (sdk == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("methodId", methodId);
            json.put("channel", sdk.getChannel());
            json.put("adType", adUnit.getAdType());
            json.put("adUnitId", adUnitId);
            json.put("code", code);
            json.put("message", message);
            if (adUnit.getShowTime() > 0) {
                json.put("showTime", adUnit.getShowTime());
            }
            sdk.extendFuncCall(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
