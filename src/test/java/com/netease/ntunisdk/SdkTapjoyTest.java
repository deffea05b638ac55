/*
 * Tests the SdkTapjoy channel against the Tapjoy class, whose state is static, and the AdvUtil ad
 * dispatch. Before each test, a connect with an empty key resets Tapjoy, content is made available
 * and the Game listener is set. The first test covers init and the initSdk and setBelowConsentAge
 * calls. The second follows an ad flow: nothing before init, load failures before the game's
 * login, then load, show and their callbacks, plus the user id, user level and start/stop
 * forwarding. Every reply is read back from Game.calls.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.ntunisdk.base.SdkMgr;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkTapjoyTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SdkTapjoy sdk = new SdkTapjoy(activity);
    private final Game game = new Game();
    /**
     * The init code is written through the array; -1 marks a callback that has not run.
     */
    private final int[] initCode = {-1};

    @Before
    public void disconnect() {
        // Tapjoy's state is static: each test starts from a stand-in that is not connected.
        Tapjoy.connect(activity, "", new Hashtable<String, Object>(), new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
            }

            @Override
            public void onConnectFailure() {
            }
        });
        Tapjoy.setContentAvailable(true);
        sdk.setGameListener(game);
    }

    /**
     * The values are pasted into the JSON unescaped, so ids and types passed here must not contain
     * quotes.
     */
    private void ad(String methodId, String adType, String adUnitId) {
        sdk.extendFunc("{\"methodId\":\"" + methodId + "\",\"channel\":\"tapjoy\",\"adType\":\""
                + adType + "\",\"adUnitId\":\"" + adUnitId + "\"}");
    }

    @Test
    public void initConnectsUnlessTheKeyIsZero() throws Exception {
        sdk.setPropStr("APP_KEY", "0");
        sdk.init(c -> initCode[0] = c);
        // init reports 2 both here, with key "0", and later with "k1", so the code alone does not
        // tell whether it connected. isConnected does.
        assertEquals(2, initCode[0]);
        assertFalse(Tapjoy.isConnected());

        // Both an empty appKey and "0" are refused with "appKey invalid" and leave Tapjoy
        // unconnected.
        sdk.extendFunc("{\"methodId\":\"initSdk\",\"channel\":\"tapjoy\",\"appKey\":\"\"}");
        sdk.extendFunc("{\"methodId\":\"initSdk\",\"channel\":\"tapjoy\",\"appKey\":\"0\"}");
        assertFalse(Tapjoy.isConnected());
        for (JSONObject reply : game.calls) {
            assertEquals("initSdk", reply.getString("methodId"));
            assertFalse(reply.getBoolean("result"));
            assertEquals("appKey invalid", reply.getString("message"));
        }
        assertEquals(2, game.calls.size());
        game.calls.clear();

        sdk.setPropStr("APP_KEY", "k1");
        initCode[0] = -1;
        sdk.init(c -> initCode[0] = c);
        assertEquals(2, initCode[0]);
        assertTrue(Tapjoy.isConnected());
        // Connecting records the very activity the channel was built with.
        assertSame(activity, Tapjoy.getActivity());

        sdk.extendFunc("{\"methodId\":\"initSdk\",\"channel\":\"tapjoy\",\"appKey\":\"k2\",\"extra\":5}");
        JSONObject reply = game.calls.get(0);
        assertTrue(reply.getBoolean("result"));
        assertEquals("suc", reply.getString("message"));
        // Fields beyond methodId and appKey, such as "extra", are echoed back in the reply.
        assertEquals(5, reply.getInt("extra"));

        sdk.extendFunc("{\"methodId\":\"setBelowConsentAge\",\"channel\":\"tapjoy\",\"belowConsentAge\":true}");
        assertTrue(Tapjoy.getPrivacyPolicy().isBelowConsentAge());
    }

    @Test
    public void adsAfterTheGamesLogin() throws Exception {
        // The uid is cleared because SdkMgr props persist from earlier tests.
        SdkMgr.getInst().setPropStr("USERINFO_UID", "");
        sdk.setPropStr("APP_KEY", "k1");
        ad("loadAd", "offerWall", "ow1");
        // Before init, loadAd gives no callback at all.
        assertEquals(Collections.emptyList(), game.takeMethodIds());

        sdk.init(c -> initCode[0] = c);
        ad("loadAd", "offerWall", "ow1");
        // After init but before gameLoginSuccess, a load fails.
        assertEquals(Arrays.asList("onAdFailedToLoad"), game.takeMethodIds());

        SdkMgr.getInst().setPropStr("USERINFO_AID", "a1");
        SdkMgr.getInst().setPropStr("USERINFO_HOSTID", "7");
        SdkMgr.getInst().setPropStr("USERINFO_UID", "u9");
        sdk.gameLoginSuccess();
        // The Tapjoy user id joins AID, HOSTID and UID with hyphens: a1, 7, u9 give "a1-7-u9".
        assertEquals("a1-7-u9", Tapjoy.getUserID());

        ad("showAd", "rewardedVideo", "rv1");
        JSONObject failed = game.calls.get(0);
        // Showing a unit that was never loaded fails with code -1 and "ad not load".
        assertEquals("onAdFailedToShow", failed.getString("methodId"));
        assertEquals(-1, failed.getInt("code"));
        assertEquals("ad not load", failed.getString("message"));
        // calls is cleared directly here because the reply was read with get rather than
        // takeMethodIds.
        game.calls.clear();

        ad("loadAd", "offerWall", "ow1");
        assertEquals(Arrays.asList("onAdLoaded"), game.takeMethodIds());
        ad("showAd", "offerWall", "ow1");
        JSONObject opened = game.calls.get(0);
        assertEquals("tapjoy", opened.getString("channel"));
        assertEquals("offerWall", opened.getString("adType"));
        assertEquals("ow1", opened.getString("adUnitId"));
        // showTime is present and positive once the unit has been shown.
        assertTrue(opened.getLong("showTime") > 0);
        // One offerWall show produces these four callbacks in this order.
        assertEquals(Arrays.asList("onAdOpened", "onVideoStarted", "onVideoComplete", "onAdClosed"),
                game.takeMethodIds());

        Tapjoy.setContentAvailable(false);
        ad("loadAd", "interstitial", "i1");
        // With content unavailable, a load fails.
        assertEquals(Arrays.asList("onAdFailedToLoad"), game.takeMethodIds());

        ad("loadAd", "offerWall", "");
        ad("loadAd", "banner", "b1");
        // Neither an empty adUnitId nor the banner type gets any callback.
        assertEquals(Collections.emptyList(), game.takeMethodIds());

        SdkMgr.getInst().setPropStr("USERINFO_GRADE", null);
        sdk.upLoadUserInfo();
        // With no grade set, the user level falls back to 1; a grade of 12 is passed on as 12.
        assertEquals(1, Tapjoy.getUserLevel());
        SdkMgr.getInst().setPropInt("USERINFO_GRADE", 12);
        sdk.upLoadUserInfo();
        assertEquals(12, Tapjoy.getUserLevel());

        sdk.sdkOnStart();
        // sdkOnStart and sdkOnStop set and clear Tapjoy's started-activity flag.
        assertTrue(Tapjoy.isActivityStarted());
        sdk.sdkOnStop();
        assertFalse(Tapjoy.isActivityStarted());
    }
}
