/*
 * Adapts the Tapjoy ad library to the SdkBase channel framework as a secondary channel that
 * handles no login and no payment. Tapjoy is connected with an app key, either by init or by an
 * "initSdk" extendFunc request. After a game login, setUserID registers a combined user id, and a
 * static flag records whether Tapjoy accepted it. Other extendFunc requests go to AdvUtil.process,
 * which gets TapjoyOwImpl objects through newAdv. Each of those requests a Tapjoy placement in
 * load, shows it in show, and forwards placement and video events to AdvUtil.onAdCallback. Loading
 * is refused until the user id flag is set.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.adv.AdCommonInterface;
import com.netease.ntunisdk.adv.AdUnit;
import com.netease.ntunisdk.adv.AdvUtil;
import com.netease.ntunisdk.adv.NewAdListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

import org.json.JSONObject;

public class SdkTapjoy extends SdkBase implements NewAdListener {

    /**
     * Returned by getChannel and compared with the "channel" field of extendFunc requests, so
     * "initSdk" and "setBelowConsentAge" only act when that field is exactly "tapjoy".
     */
    private static final String CHANNEL = "tapjoy";
    /**
     * getUniSDKVersion appends "(1)" to this, giving "12.4.3(1)".
     */
    private static final String VERSION = "12.4.3";
    private static final String TAG = "SdkTapjoy";

    /**
     * Static, so it is shared by every TapjoyOwImpl; written only by the listener in setUserID,
     * and load refuses to request content while it is false.
     */
    private static boolean sSetUserIDSuc = false;

    public SdkTapjoy(Context context) {
        super(context);

        setFeature("INNER_MODE_SECOND_CHANNEL", true); //表示这个渠道作为二级渠道使用
        setFeature("INNER_MODE_NO_PAY", true);//不需要完成支付功能的sdk扩展
    }

    @Override
    public void init(final OnFinishInitListener cb) {
        UniSdkUtils.i(TAG, "init");

        AdvUtil.init(super.myCtx);

        String platformKey = getPropStr("APP_KEY");

        UniSdkUtils.i(TAG, "tapjoy platform SDK Key: " + platformKey);
        if ("0".equals(platformKey)) {
            if (cb != null) {
                cb.finishInit(2);
            }
            return;
        }

        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        // Logging is on for debug builds, or when a file named tapjoy_ad exists in the app's
        // external files directory.
        final boolean debugOn = UniSdkUtils.isDebug ||
                new File(myCtx.getExternalFilesDir(null), "tapjoy_ad").exists();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", debugOn);

        Tapjoy.connect(super.myCtx.getApplicationContext(), platformKey, connectFlags,
                new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        UniSdkUtils.i(TAG, "onConnectSuccess");
                        UniSdkUtils.i(TAG, "onConnectSuccess debugOn=" + debugOn);
                        // Debug mode is applied only after a successful connect; a failed connect
                        // only logs.
                        Tapjoy.setDebugEnabled(debugOn);

                        // Tapjoy gets an activity only when the SDK context is an Activity.
                        if (myCtx instanceof Activity) {
                            Tapjoy.setActivity((Activity)myCtx);
                        }
                    }

                    @Override
                    public void onConnectFailure() {
                        UniSdkUtils.e(TAG, "onConnectFailure");
                    }
                });

        // Reached right after connect is started, not from the listener above.
        if (cb != null) {
            cb.finishInit(2);
        }
    }

    /**
     * Serves the "initSdk" request; unlike init, the connect outcome is sent back to the caller
     * through initSdkCallback. An empty or "0" appKey fails at once, without connecting.
     */
    private void initTapjoyForExtendFunc(final JSONObject jsonObject) {

        String appKey = jsonObject.optString("appKey");
        UniSdkUtils.i(TAG, "initTapjoyForExtendFunc - appKey: " + appKey);
        // 如果appKey无效
        if (TextUtils.isEmpty(appKey) || "0".equals(appKey)) {
            this.initSdkCallback(jsonObject, false, "appKey invalid");
            return;
        }

        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        final boolean debugOn = UniSdkUtils.isDebug ||
                new File(myCtx.getExternalFilesDir(null), "tapjoy_ad").exists();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", debugOn);

        Tapjoy.connect(super.myCtx.getApplicationContext(), appKey, connectFlags,
                new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        UniSdkUtils.i(TAG, "onConnectSuccess");
                        UniSdkUtils.i(TAG, "onConnectSuccess debugOn=" + debugOn);
                        Tapjoy.setDebugEnabled(debugOn);

                        if (myCtx instanceof Activity) {
                            Tapjoy.setActivity((Activity)myCtx);
                        }

                        initSdkCallback(jsonObject, true, "suc" );
                    }

                    @Override
                    public void onConnectFailure() {
                        UniSdkUtils.e(TAG, "onConnectFailure");
                        initSdkCallback(jsonObject, false, "init failure");
                    }
                });
    }

    /**
     * Adds "result" and "message" to the request object itself and sends it back through
     * extendFuncCall. For example, a request with appKey "k" comes back with
     * "result":true,"message":"suc" on success. If this throws, the trace is printed and the
     * caller gets no reply.
     */
    private void initSdkCallback(JSONObject jsonObject, boolean isSuc, String message) {
        try {
            jsonObject.putOpt("result", isSuc);
            jsonObject.putOpt("message", message);
            extendFuncCall(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion() + "(1)";
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    public void login() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void upLoadUserInfo() {
        UniSdkUtils.i(TAG, "upLoadUserInfo");

        // The level is read from USERINFO_GRADE with default 1, and is dropped when Tapjoy is not
        // connected.
        int levelInt = SdkMgr.getInst().getPropInt("USERINFO_GRADE", 1);
        if (Tapjoy.isConnected()) {
            Tapjoy.setUserLevel(levelInt);
        }
    }

    /**
     * Builds the id as aid-hostid-uid; aid "a1", hostid "7" and uid "u9" give "a1-7-u9". If any
     * part is empty or Tapjoy is not connected, nothing is sent and sSetUserIDSuc keeps its value.
     * It is static so that load can retry it.
     */
    public static void setUserID() {
        String userIDPre = SdkMgr.getInst().getPropStr("USERINFO_AID");
        String userIDPost = SdkMgr.getInst().getPropStr("USERINFO_UID");
        String hostID = SdkMgr.getInst().getPropStr("USERINFO_HOSTID");
        UniSdkUtils.i(TAG, "setUserID" +
                ", aid=" + userIDPre +
                ", hostid=" + hostID +
                ", uid=" + userIDPost +
                ", connected=" + Tapjoy.isConnected());
        if (!(TextUtils.isEmpty(userIDPre) ||
                TextUtils.isEmpty(userIDPost) ||
                TextUtils.isEmpty(hostID) ||
                !Tapjoy.isConnected())) {
            Tapjoy.setUserID(userIDPre + "-" + hostID + "-" + userIDPost, new TJSetUserIDListener() {

                @Override
                public void onSetUserIDSuccess() {
                    sSetUserIDSuc = true;
                    UniSdkUtils.i(TAG, "setUserID [onSetUserIDSuccess]");
                }

                @Override
                public void onSetUserIDFailure(String error) {
                    sSetUserIDSuc = false;
                    UniSdkUtils.i(TAG, "setUserID [onSetUserIDFailure]");
                }
            });
        }
    }

    @Override
    protected void gameLoginSuccess() {
        UniSdkUtils.i(TAG, "gameLoginSuccess");
        // Registers the user id so that later ad loads pass the sSetUserIDSuc check.
        setUserID();
    }

    @Override
    public void extendFunc(String json) {
        UniSdkUtils.i(TAG, "extendFunc: " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String methodId = jsonObject.optString("methodId");
            String methodChannel = jsonObject.optString("channel");
            String adUnitId = jsonObject.optString("adUnitId");

            // Requests without a methodId are dropped before reaching AdvUtil.
            if (TextUtils.isEmpty(methodId)) {
                UniSdkUtils.i(TAG, "methodId not found");
                return;
            }
            // These two methods are handled here even before Tapjoy is connected; every other
            // method needs a connection and a non-empty adUnitId, or it returns with no reply.
            if ("initSdk".equalsIgnoreCase(methodId) && getChannel().equals(methodChannel)) {
                this.initTapjoyForExtendFunc(jsonObject);
                return;
            }
            if ("setBelowConsentAge".equalsIgnoreCase(methodId) && getChannel().equals(methodChannel)) {
                boolean belowConsentAge = jsonObject.optBoolean("belowConsentAge");
                Tapjoy.getPrivacyPolicy().setBelowConsentAge(belowConsentAge);
                return;
            }
            if (!Tapjoy.isConnected()) {
                UniSdkUtils.w(TAG, "not init suc...");
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                UniSdkUtils.e(TAG, "adUnitId not found");
                return;
            }

        } catch (Exception e) {
            // When parsing or a check throws, the error is logged and the request still falls
            // through to AdvUtil.process.
            UniSdkUtils.e(TAG, "pre process Exception=" + e.toString());
            e.printStackTrace();
        }

        // Only the three ad types named here are handled, with this object as both the SDK and the
        // ad factory.
        AdvUtil.process(json, this, this, "offerWall", "rewardedVideo", "interstitial");
    }

    @Override
    public AdCommonInterface newAdv(String adapterId, String adType) {
        // The same implementation serves every ad type; the adapter id is used as the Tapjoy
        // placement name.
        return new TapjoyOwImpl(this, adapterId);
    }

    @Override
    public void sdkOnStart() {
        super.sdkOnStart();

        if (myCtx instanceof Activity) {
            // The Tapjoy start runs after the base start, and the stop below runs before the base
            // stop, so the two nest.
            Tapjoy.onActivityStart((Activity) myCtx);
        }
    }

    @Override
    public void sdkOnStop() {

        if (myCtx instanceof Activity) {
            Tapjoy.onActivityStop((Activity) myCtx);
        }

        super.sdkOnStop();
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    /**
     * Holds the SDK only weakly, so an ad object does not keep it alive; ref.get() may then be
     * null in callbacks. tjPlacement is set by load and read by show, so show before any load
     * fails with "ad not load".
     */
    static class TapjoyOwImpl implements AdCommonInterface {
        private WeakReference<SdkTapjoy> ref;
        private String adUnitId;
        private TJPlacement tjPlacement;

        TapjoyOwImpl(SdkTapjoy sdk, String adapterId) {
            this.ref = new WeakReference<SdkTapjoy>(sdk);
            this.adUnitId = adapterId;
        }

        // 加载广告
        @Override
        public void load(final AdUnit adUnit) {
            UniSdkUtils.i(TAG, "load adUnit: " + adUnit.toString());

            UniSdkUtils.i(TAG, "load mSetUserIDSuc=" + sSetUserIDSuc);
            // When the user id is not yet accepted, setUserID is retried and onAdFailedToLoad with
            // -999 is reported at once; a successful retry only helps a later load.
            if (!sSetUserIDSuc) {
                UniSdkUtils.w(TAG, "load SetUserIDFailure");
                SdkTapjoy.setUserID();
                AdvUtil.onAdCallback(ref.get(), "onAdFailedToLoad", adUnitId, adUnit, -999, "");
                return;
            }

            // With no connection, load returns without any callback.
            if (!Tapjoy.isConnected()) {
                UniSdkUtils.w(TAG, "not init suc...");
                return;
            }

            // Maps placement events onto AdvUtil callback names; events that are not errors pass
            // code -999 and an empty message.
            final TJPlacementListener tjPlacementListener = new TJPlacementListener() {

                @Override
                public void onRequestSuccess(TJPlacement placement) {
                    UniSdkUtils.i(TAG, "onRequestSuccess isContentAvailable: " + placement.isContentAvailable());
                    // With no ad to fill the request, onContentReady never follows.
                    if (!placement.isContentAvailable()) {
                        AdvUtil.onAdCallback(ref.get(), "onAdFailedToLoad", adUnitId, adUnit, -1, "no content");
                    }
                }

                @Override
                public void onRequestFailure(TJPlacement placement, TJError error) {
                    UniSdkUtils.e(TAG, "onRequestFailure: " + placement + ", " + error);
                    AdvUtil.onAdCallback(ref.get(),
                            "onAdFailedToLoad", adUnitId, adUnit, error.code, error.message);
                }

                @Override
                public void onContentReady(TJPlacement placement) {
                    UniSdkUtils.i(TAG, "onContentReady: " + placement);

                    AdvUtil.onAdCallback(ref.get(), "onAdLoaded", adUnitId, adUnit, -999, "" );
                }

                @Override
                public void onContentShow(TJPlacement placement) {
                    UniSdkUtils.i(TAG, "onContentShow: " + placement);
                    adUnit.markShowTime();
                    AdvUtil.onAdCallback(ref.get(), "onAdOpened", adUnitId, adUnit, -999, "");
                }

                @Override
                public void onContentDismiss(TJPlacement placement) {
                    UniSdkUtils.i(TAG, "onContentDismiss: " + placement);
                    AdvUtil.onAdCallback(ref.get(), "onAdClosed", adUnitId, adUnit, -999, "");
                }

                @Override
                public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                    UniSdkUtils.i(TAG, "onPurchaseRequest: " + placement + ", " + request + ", " + productId);
                    // Purchase and reward requests are only marked completed; no item is granted
                    // here.
                    request.completed();
                }

                @Override
                public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
                    UniSdkUtils.i(TAG, "onRewardRequest: " + placement + ", " + request + ", " + itemId + ", " + quantity);
                    request.completed();
                }

                @Override
                public void onClick(TJPlacement placement) {
                    UniSdkUtils.i(TAG, "onClick: " + placement);
                    AdvUtil.onAdCallback(ref.get(), "onAdClicked", adUnitId, adUnit, -999, "");
                }
            };

            UniSdkUtils.i(TAG, "load adUnitId: " + adUnitId);
            // Each load replaces tjPlacement, so show always uses the placement from the latest
            // load.
            tjPlacement = Tapjoy.getPlacement(adUnitId, tjPlacementListener);
            tjPlacement.setVideoListener(new TJPlacementVideoListener() {
                @Override
                public void onVideoStart(TJPlacement placement) {
                    UniSdkUtils.i(TAG, "onVideoStart: " + placement.getName());
                    // Video events pass through getCallbackMethodId, so "onVideoStart" is reported
                    // as "onVideoStarted"; the other two names pass unchanged.
                    AdvUtil.onAdCallback(ref.get(), getCallbackMethodId("onVideoStart"), adUnitId, adUnit, -999, "");
                }

                @Override
                public void onVideoError(TJPlacement placement, String message) {
                    UniSdkUtils.i(TAG, "onVideoError: " + placement.getName() + ", message=" + message);
                    AdvUtil.onAdCallback(ref.get(), getCallbackMethodId("onAdFailedToShow")
                            , adUnitId, adUnit, -999, "");
                }

                @Override
                public void onVideoComplete(TJPlacement placement) {
                    UniSdkUtils.i(TAG, "onVideoComplete: " + placement.getName());
                    AdvUtil.onAdCallback(ref.get(), getCallbackMethodId("onVideoComplete"), adUnitId, adUnit, -999, "");
                }
            });

            // The request is asynchronous: its result comes through onRequestSuccess or
            // onRequestFailure, and loaded content through onContentReady.
            tjPlacement.requestContent();
        }

        // 显示广告
        @Override
        public void show(AdUnit adUnit) {
            UniSdkUtils.i(TAG, "show adUnit: " + adUnit.toString());
            if (tjPlacement == null) {
                UniSdkUtils.i(TAG, "show tjPlacement is null");
                AdvUtil.onAdCallback(ref.get(), "onAdFailedToShow", adUnitId, adUnit, -1, "ad not load");
                return;
            }
            // isContentReady stays false until content has been loaded, so showing earlier reports
            // onAdFailedToShow with code -1.
            if (!tjPlacement.isContentReady()) {
                UniSdkUtils.i(TAG, "show tjPlacement is not ContentReady");
                AdvUtil.onAdCallback(ref.get(), "onAdFailedToShow", adUnitId, adUnit, -1, "ad not load");
                return;
            }
            UniSdkUtils.i(TAG, "show showContent");
            tjPlacement.showContent();
        }
    }

    /**
     * Case-insensitive mapping, so "ONADPRESENT" gives "onAdOpened"; empty input gives "", and
     * unknown names are returned unchanged.
     */
    private static String getCallbackMethodId(String callbackMethodId) {
        if (TextUtils.isEmpty(callbackMethodId)) {
            return "";
        }
        if (callbackMethodId.equalsIgnoreCase("onAdPresent")) {
            return "onAdOpened";
        } else if (callbackMethodId.equalsIgnoreCase("onVideoStart")) {
            return "onVideoStarted";
        } else if (callbackMethodId.equalsIgnoreCase("onAdDismissed")) {
            return "onAdClosed";
        } else if (callbackMethodId.equalsIgnoreCase("onAdFailed")) {
            return "onAdFailedToLoad";
        } else if ("onAdDismissed".equalsIgnoreCase(callbackMethodId)) {
            return "onAdClosed";
        } else {
            return callbackMethodId;
        }
    }
}
