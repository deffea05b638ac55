/*
 * Drives the game's SDK host under Robolectric the way a game would. Game-wide SdkMgr props are
 * set first. Then each channel is built, taken through init and login by channel(), and given
 * extendFunc JSON and lifecycle calls in turn. Alert dialog clicks and the static Segment and
 * Singular entry points follow. Results are printed, not checked. Two props point HTTP traffic at
 * the RecordingServer, and at the end the run waits for four requests, prints them, idles the main
 * looper and prints the Segment traits.
 */
package com.netease.ntunisdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.netease.advertSdk.SdkSegment;
import com.netease.advertSdk.SdkSingular;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.segment.analytics.Analytics;
import com.tapjoy.Tapjoy;
import com.wb.goog.tomjerrychase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.RecordingServer;

/**
 * The start: plays the game and its SDK host around the channels and adapters, calls each job
 * once as the game would, and prints what comes back. Not a test: it asserts nothing.
 * Run it with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private static void print(String line) {
        System.out.println(line);
    }

    /**
     * Sets a listener that prints each loginDone code and extendFuncCall JSON with the channel
     * name. It then calls init and login in that order and prints the uid and session read
     * straight after login. It returns the same object so the caller can keep using it.
     */
    private static SdkBase channel(final SdkBase sdk) {
        sdk.setGameListener(new SdkBase.GameListener() {
            @Override
            public void loginDone(int code) {
                print("[game] " + sdk.getChannel() + " loginDone " + code);
            }

            @Override
            public void extendFuncCall(String json) {
                print("[game] " + sdk.getChannel() + " extendFuncCall " + json);
            }
        });
        sdk.init(code -> print("[game] " + sdk.getChannel() + " finishInit " + code));
        sdk.login();
        print("[game] " + sdk.getChannel() + " uid=" + sdk.getLoginUid() + " session=" + sdk.getLoginSession());
        return sdk;
    }

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to standard out, so SDK log lines appear between the
        // printed lines.
        ShadowLog.stream = System.out;
        RecordingServer server = new RecordingServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // setup() takes the activity through create, start and resume before any channel gets it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr mgr = SdkMgr.getInst();
        // The event URL prop and the sylevik.url system property both point at the recording
        // server, under different paths.
        mgr.setPropStr("WBA_EVENT_URL", server.url() + "/tomjerry/v1/event");
        System.setProperty("sylevik.url", server.url() + "/api/v1");
        mgr.setPropStr("USERINFO_AID", "aid1");
        mgr.setPropStr("USERINFO_HOSTID", "42");
        mgr.setPropStr("USERINFO_UID", "uid7");
        mgr.setPropInt("USERINFO_GRADE", 12);
        mgr.setPropStr("START_INTENT_URI", "https://game.example/open?deeplink=game%3A%2F%2Fshop&passthrough=p1");

        print("== ngwba");
        SdkBase ngwba = channel(new SdkAvro(activity));
        ngwba.extendFunc("{\"methodId\":\"wbaLoadSchema\",\"eventName\":\"levelUp\",\"fingerprint\":\"1001\",\"schema\":"
                + "{\"type\":\"record\",\"name\":\"LevelUp\",\"fields\":[{\"name\":\"level\",\"type\":\"int\"},"
                + "{\"name\":\"hero\",\"type\":\"string\"}]}}");
        ngwba.extendFunc("{\"methodId\":\"wbaTrackEvent\",\"eventName\":\"levelUp\",\"uid\":\"uid7\","
                + "\"eventParams\":{\"level\":13,\"hero\":\"Tom\"}}");

        print("== extend");
        SdkBase extend = channel(new SdkExtend(activity));
        extend.extendFunc("{\"methodId\":\"scanQrCode\"}");
        // The same method again, through the overload that also takes a string and an int.
        extend.extendFunc("{\"methodId\":\"scanQrCode\"}", "camera", 1);
        // Delivers an activity result with request code 9, RESULT_OK and a null data intent.
        extend.sdkOnActivityResult(9, Activity.RESULT_OK, null);
        extend.sdkOnResume();
        // STARTUP_TYPE and STARTUP_TIME are printed after a plain resume and again after a restart
        // and resume, so the two lines can be compared.
        print("[game] startup " + mgr.getPropStr("STARTUP_TYPE") + " at " + mgr.getPropStr("STARTUP_TIME"));
        extend.sdkOnRestart();
        extend.sdkOnResume();
        print("[game] startup " + mgr.getPropStr("STARTUP_TYPE") + " at " + mgr.getPropStr("STARTUP_TIME"));

        print("== tapjoy");
        SdkTapjoy tapjoy = new SdkTapjoy(activity);
        // The app key is set on the channel before channel() calls init on it.
        tapjoy.setPropStr("APP_KEY", "example-app-key");
        channel(tapjoy);
        tapjoy.extendFunc("{\"methodId\":\"initSdk\",\"channel\":\"tapjoy\",\"appKey\":\"example-app-key\"}");
        tapjoy.extendFunc("{\"methodId\":\"setBelowConsentAge\",\"channel\":\"tapjoy\",\"belowConsentAge\":true}");
        tapjoy.gameLoginSuccess();
        tapjoy.extendFunc("{\"methodId\":\"loadAd\",\"channel\":\"tapjoy\",\"adType\":\"rewardedVideo\",\"adUnitId\":\"video1\"}");
        tapjoy.extendFunc("{\"methodId\":\"showAd\",\"channel\":\"tapjoy\",\"adType\":\"rewardedVideo\",\"adUnitId\":\"video1\"}");
        tapjoy.upLoadUserInfo();
        tapjoy.sdkOnStart();
        // Reads back Tapjoy's static state between sdkOnStart and sdkOnStop.
        print("[game] tapjoy user=" + Tapjoy.getUserID() + " level=" + Tapjoy.getUserLevel()
                + " belowConsentAge=" + Tapjoy.getPrivacyPolicy().isBelowConsentAge()
                + " activityStarted=" + Tapjoy.isActivityStarted());
        tapjoy.sdkOnStop();

        print("== dialog");
        DialogInterface.OnClickListener clicked = (dialog, which) -> print("[game] dialog clicked " + which);
        // Makes one pass per button. Each pass builds and shows a new dialog, then clicks that
        // button on the latest dialog, so the listener prints the which value for positive and for
        // negative.
        for (int button : new int[] {R.id.ntunisdk_scanner_alert_btn_positive, R.id.ntunisdk_scanner_alert_btn_negative}) {
            new UniAlertDialog(activity).alert("Open the camera?", "Yes", "No", clicked, clicked, true);
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
        }

        print("== segment");
        SdkSegment.segmentInit(app);
        SdkSegment.handleCustomerUserId("uid7");
        SdkSegment.handleCustomEvent("setCustomUserId", "{\"userId\":\"uid7\",\"traits\":{\"level\":13}}");
        SdkSegment.handleCustomEvent("purchase", "{\"orderId\":\"o1\",\"sku\":\"gems\",\"amount\":4.99}");

        print("== attribution");
        // The install referrer broadcast reaches SdkSingular before its init.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=example");
        SdkSingular.onReceive(app, referrer);
        SdkSingular.init(app, "example-api-key", "example-secret");
        SdkSingular.handleCustomerUserId("uid7");
        SdkSingular.handleCustomEvent("purchase", "{\"currency\":\"USD\",\"amount\":4.99,\"sku\":\"gems\"}");
        SdkSingular.handleCustomEvent("bossKilled", "{\"boss\":\"Spike\"}");
        print("[game] singular props deeplink=" + AdvertMgr.getInst().getPropStr("singular_deeplink")
                + " passthrough=" + AdvertMgr.getInst().getPropStr("singular_passthrough")
                + " isDeferred=" + AdvertMgr.getInst().getPropStr("singular_isDeferred"));

        // Waits up to ten seconds for four requests. A path containing platform=ANDROID marks a
        // multipart Avro body, which is printed as a placeholder instead of as text.
        for (RecordingServer.Request request : server.await(4, 10000)) {
            print("[server got] " + request + " " + (request.pathAndQuery.contains("platform=ANDROID")
                    ? "<multipart Avro>" : request.bodyText()));
        }
        // Runs the tasks posted to the main looper before the Segment traits are read.
        ShadowLooper.idleMainLooper();
        print("[game] segment traits " + Analytics.with(app).getAnalyticsContext().traits());
        server.stop();
    }
}
