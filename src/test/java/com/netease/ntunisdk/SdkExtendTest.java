/*
 * Checks the SdkExtend channel under Robolectric. The tests cover init with its share feature, a
 * local login, which share channel it claims, and forwarding of extendFunc calls and activity
 * results to the game as JSON. They also cover how resume and restart set STARTUP_TYPE and
 * STARTUP_TIME in the shared SdkMgr props. JUnit builds a fresh test instance per method, so each
 * test gets its own sdk and Game, but SdkMgr's props carry over between tests.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkExtendTest {
    private final SdkExtend sdk = new SdkExtend(RuntimeEnvironment.getApplication());
    private final Game game = new Game();

    @Test
    public void initLoginAndShareChannel() {
        int[] code = {-1};
        sdk.init(c -> code[0] = c);
        assertEquals(0, code[0]);
        // After init the channel reports FEATURE_HAS_SHARE as 1; the 0 passed is only the
        // fallback.
        assertEquals(1, sdk.getPropInt("FEATURE_HAS_SHARE", 0));

        sdk.setGameListener(game);
        assertEquals("", sdk.getLoginUid());
        assertEquals("not_login", sdk.getLoginSession());
        sdk.login();
        assertEquals(Arrays.asList(0), game.logins);
        assertEquals("SdkExtendUid", sdk.getLoginUid());
        assertEquals("SdkExtendSession", sdk.getLoginSession());

        ShareInfo share = new ShareInfo();
        share.setShareChannel(308);
        // Channel 308 maps to "extend"; the neighbouring 309 gives an empty string.
        assertEquals("extend", sdk.specialShareChannel(share));
        share.setShareChannel(309);
        assertEquals("", sdk.specialShareChannel(share));
    }

    @Test
    public void extendFuncAndActivityResultsReachTheManager() throws Exception {
        sdk.setGameListener(game);
        sdk.extendFunc("{\"methodId\":\"openQr\",\"x\":1}");
        sdk.extendFunc("{\"methodId\":\"openQr\"}", "a", 2);
        // Malformed JSON, in both the plain and the args form, is expected to reach the game not
        // at all. That leaves three calls: two openQr calls and the activity result.
        sdk.extendFunc("{not json");
        sdk.extendFunc("{not json", "a");
        sdk.sdkOnActivityResult(7, -1, new Intent());

        assertEquals(3, game.calls.size());
        JSONObject plain = game.calls.get(0);
        assertEquals("openQr", plain.getString("methodId"));
        assertEquals(1, plain.getInt("x"));
        // A call made without extra arguments still gets an empty "args" array.
        assertEquals(0, plain.getJSONArray("args").length());
        JSONObject withArgs = game.calls.get(1);
        assertEquals("openQr", withArgs.getString("methodId"));
        // Extra arguments reach the game as strings: the int 2 arrives as "2".
        assertEquals("[\"a\",\"2\"]", withArgs.getJSONArray("args").toString());
        JSONObject result = game.calls.get(2);
        assertEquals(7, result.getInt("requestCode"));
        assertEquals(-1, result.getInt("resultCode"));
        // The activity result reaches the game with both codes and with result false.
        assertFalse(result.getBoolean("result"));
    }

    @Test
    public void resumeAfterRestartIsRecordedAsRestart() throws Exception {
        sdk.sdkOnResume();
        // A resume with no restart before it counts as a launch.
        assertEquals("launch", SdkMgr.getInst().getPropStr("STARTUP_TYPE"));
        long first = Long.parseLong(SdkMgr.getInst().getPropStr("STARTUP_TIME"));
        // The short sleep lets the clock move on, so the restart's STARTUP_TIME can be strictly
        // greater than the first.
        Thread.sleep(2);
        sdk.sdkOnRestart();
        sdk.sdkOnResume();
        assertEquals("restart", SdkMgr.getInst().getPropStr("STARTUP_TYPE"));
        assertTrue(Long.parseLong(SdkMgr.getInst().getPropStr("STARTUP_TIME")) > first);
        // The restart mark covers one resume only; the next resume is a launch again.
        sdk.sdkOnResume();
        assertEquals("launch", SdkMgr.getInst().getPropStr("STARTUP_TYPE"));
    }
}
