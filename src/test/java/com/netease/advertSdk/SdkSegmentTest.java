/*
 * Robolectric test of SdkSegment. It sends user ids and custom events through the adapter, then
 * checks the Segment client's traits for identities and its on-disk queue for the payloads that
 * were or were not queued. Both are reached asynchronously, so await idles the main looper and
 * polls until a condition holds. queued reads copies of the queue files, so the test never changes
 * the client's own files.
 */
package com.netease.advertSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import com.segment.analytics.Analytics;
import com.segment.analytics.QueueFile;
import com.segment.analytics.Traits;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SdkSegmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Idles before each check so that work posted to the main thread has run. After the
        // deadline assertTrue fails with "timed out", and polls are 20 ms apart.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private Traits traits() {
        return Analytics.with(app).getAnalyticsContext().traits();
    }

    /** The track and identify payloads that the client keeps queued on disk, by event or user id. */
    private Map<String, JSONObject> queued() {
        Map<String, JSONObject> payloads = new HashMap<String, JSONObject>();
        try {
            for (File file : app.getDir("segment-disk-queue", Context.MODE_PRIVATE).listFiles()) {
                // Reading and removing entries happens on a temporary copy, never on the client's
                // file.
                File copy = File.createTempFile("queue", null);
                Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                QueueFile queue = new QueueFile(copy);
                while (!queue.isEmpty()) {
                    JSONObject payload = new JSONObject(new String(queue.peek(), "UTF-8"));
                    queue.remove();
                    String type = payload.getString("type");
                    // Track payloads are keyed by event and others by userId. For example, a track
                    // of bossKilled becomes "track:bossKilled" and an identify of u2 becomes
                    // "identify:u2". A later payload with the same key replaces an earlier one.
                    payloads.put(type + ":" + payload.optString("track".equals(type) ? "event" : "userId"), payload);
                }
                queue.close();
            }
        } catch (Exception e) {
            // Any IO or JSON failure while reading fails the test.
            throw new AssertionError(e);
        }
        return payloads;
    }

    @Test
    public void userIdsAndEventsReachTheSegmentClient() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        SdkSegment.segmentInit(app);

        SdkSegment.handleCustomerUserId("u1");
        // Waits instead of checking at once, because the traits update arrives through the main
        // looper.
        await(() -> "u1".equals(traits().userId()));
        // The JSON form carries a user id, traits and options. The test expects the age trait back
        // as the string "30" and the options inside the u2 identify.
        SdkSegment.handleCustomEvent("setCustomUserId",
                "{\"userId\":\"u2\",\"traits\":{\"age\":30},\"options\":{\"k\":\"v\"}}");
        await(() -> "u2".equals(traits().userId()));
        assertEquals("30", traits().get("age"));
        // A plain string that is not JSON is taken as the user id itself.
        SdkSegment.handleCustomEvent("setCustomUserId", "u3");
        await(() -> "u3".equals(traits().userId()));

        SdkSegment.handleCustomEvent("purchase", "{\"orderId\":\"o1\",\"sku\":\"gem\",\"amount\":1.99}");
        // An empty event name and a non-JSON payload must leave nothing queued, while an empty
        // payload still gives a track; the asserts at the end check all three.
        SdkSegment.handleCustomEvent("", "{\"a\":1}");
        SdkSegment.handleCustomEvent("levelUp", "not json");
        SdkSegment.handleCustomEvent("opened", "");
        SdkSegment.handleCustomEvent("bossKilled", "{\"boss\":\"rat\",\"time\":12}");
        // bossKilled is the last call, so its arrival is awaited before the whole queue is read.
        await(() -> queued().containsKey("track:bossKilled"));

        Map<String, JSONObject> payloads = queued();
        // The options object from the JSON identify appears as the first entry of
        // context.externalIds.
        JSONObject externalIds = payloads.get("identify:u2").getJSONObject("context").getJSONArray("externalIds").getJSONObject(0);
        assertEquals("v", externalIds.getString("k"));
        // A purchase becomes a products entry: orderId maps to id, sku stays, and amount maps to
        // price.
        JSONObject product = payloads.get("track:purchase").getJSONObject("properties").getJSONArray("products").getJSONObject(0);
        assertEquals("o1", product.getString("id"));
        assertEquals("gem", product.getString("sku"));
        assertEquals(1.99, product.getDouble("price"), 0);
        assertTrue(payloads.containsKey("track:opened"));
        // The number 12 comes back as the string "12".
        assertEquals("12", payloads.get("track:bossKilled").getJSONObject("properties").get("time"));
        assertFalse(payloads.containsKey("track:"));
        assertFalse(payloads.containsKey("track:levelUp"));
    }
}
