/*
 * Robolectric test of SdkSingular against a RecordingServer that sylevik.url points at. Static
 * state in SdkSingular and SyleVik forces one long sequence. Calls made before the first non-empty
 * user id must send nothing. The test then checks the exact order of the seven requests that
 * follow, and the params of each, including custom user id and FCM token changes and a second
 * session start after the timeout.
 */
package com.netease.advertSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.netease.advertSdk.base.AdvertMgr;
import com.netease.ntunisdk.base.SdkMgr;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.RecordingServer;

@RunWith(RobolectricTestRunner.class)
public class SdkSingularTest {

    /**
     * Extracts the "params" object, the part that is signed, from the JSON body.
     */
    private static JSONObject params(RecordingServer.Request request) throws Exception {
        return new JSONObject(request.bodyText()).getJSONObject("params");
    }

    /** SdkSingular and SyleVik keep static state, so the whole flow runs as one sequence. */
    @Test
    public void eachCallReachesTheServerFromTheFirstUserIdOn() throws Exception {
        RecordingServer server = new RecordingServer();
        // The base URL is the server root, so the recorded paths are /start, /event and so on.
        System.setProperty("sylevik.url", server.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            SdkSingular.init(app, "key1", "secret1");
            // The URI is set after init. The asserts below find its link resolved once the first
            // non-empty user id arrives.
            SdkMgr.getInst().setPropStr("START_INTENT_URI",
                    "sylapp://open?deeplink=sylapp%3A%2F%2Fitem%2F7&passthrough=pt1");

            // Neither an event nor an empty user id sends anything before the first real user id.
            SdkSingular.handleCustomEvent("early", "");
            SdkSingular.handleCustomerUserId("");
            assertTrue(server.requests().isEmpty());
            // The first /start carries u1, and no /custom_user_id request appears for u1; the
            // early event is never among the seven.
            SdkSingular.handleCustomerUserId("u1");
            assertEquals("sylapp://item/7", AdvertMgr.getInst().getPropStr("singular_deeplink"));
            assertEquals("pt1", AdvertMgr.getInst().getPropStr("singular_passthrough"));
            assertEquals("0", AdvertMgr.getInst().getPropStr("singular_isDeferred"));

            // Only u2 produces a /custom_user_id request, the second of the seven.
            SdkSingular.handleCustomerUserId("u2");
            // After the unset the purchase carries no custom_user_id. The token set next appears
            // on the purchase and on the later /start.
            SdkSingular.handleCustomEvent("unsetCustomUserId", "");
            SdkSingular.handleCustomEvent("setFCMDeviceToken", "tok1");
            SdkSingular.handleCustomEvent("purchase", "{\"currency\":\"USD\",\"amount\":1.99,\"sku\":\"a\"}");
            // An empty user id here sends no request; none appears in the seven.
            SdkSingular.handleCustomerUserId("");
            SdkSingular.handleCustomEvent("level_up", "");
            SdkSingular.handleCustomEvent("json_ev", "{\"k\":\"v\"}");
            // A referrer, then an event after the 600 s session timeout: a new session start carries it.
            SdkSingular.onReceive(app, new Intent().putExtra("referrer", "utm_source=test"));
            // Idling the main looper moves the Robolectric clock that SystemClock.elapsedRealtime
            // reads, so "back" finds the session expired.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
            SdkSingular.handleCustomEvent("back", "");

            // Waits up to ten seconds for seven requests.
            List<RecordingServer.Request> got = server.await(7, 10000);
            List<String> paths = new ArrayList<>();
            for (RecordingServer.Request request : got) {
                paths.add(request.method + " " + request.pathAndQuery);
            }
            // The second /start comes before "back" because the session is started before the
            // event is queued.
            assertEquals(Arrays.asList("POST /start", "POST /custom_user_id", "POST /event", "POST /event",
                    "POST /event", "POST /start", "POST /event"), paths);

            JSONObject start = params(got.get(0));
            assertEquals("u1", start.getString("custom_user_id"));
            assertEquals("key1", start.getString("api_key"));
            assertEquals("Android", start.getString("platform"));
            assertEquals(app.getPackageName(), start.getString("package"));
            assertFalse(start.getString("device_id").isEmpty());
            // The first start has no referrer and no token, since both come later.
            assertFalse(start.has("install_referrer") || start.has("fcm_token"));
            // The hex HmacSHA256 signature is 32 bytes, so 64 characters.
            assertEquals(64, new JSONObject(got.get(0).bodyText()).getString("signature").length());
            assertEquals("u2", params(got.get(1)).getString("custom_user_id"));

            JSONObject purchase = params(got.get(2));
            assertFalse(purchase.has("custom_user_id"));
            assertEquals("tok1", purchase.getString("fcm_token"));
            assertEquals("USD", purchase.getString("currency"));
            assertEquals(1.99, Double.parseDouble(purchase.getString("amount")), 0);
            // Currency and amount are taken out as their own params, and the remaining keys become
            // the attributes JSON text, sent as a string.
            assertEquals("{\"sku\":\"a\"}", purchase.getString("attributes"));
            assertEquals("level_up", params(got.get(3)).getString("name"));
            // An empty payload yields no attributes param.
            assertFalse(params(got.get(3)).has("attributes"));
            assertEquals("json_ev", params(got.get(4)).getString("name"));
            assertEquals("v", new JSONObject(params(got.get(4)).getString("attributes")).getString("k"));
            // The referrer saved by onReceive rides on the second start, along with the token that
            // is still set.
            assertEquals("utm_source=test", params(got.get(5)).getString("install_referrer"));
            assertEquals("tok1", params(got.get(5)).getString("fcm_token"));
            assertEquals("back", params(got.get(6)).getString("name"));
        } finally {
            server.stop();
            System.clearProperty("sylevik.url");
        }
    }
}
