/*
 * Checks two parts of the sylevik internals under Robolectric. The first is the JSON round trip of
 * five BaseApi kinds through toJsonAsString and BaseApi.from. The second is SyleVikInstance's
 * queue, kept in the "sylevik" SharedPreferences under "queue": a request that fails stays queued
 * and goes out again on the next enqueue. The server address is handed over through the
 * sylevik.url system property.
 */
package com.sylevik.sdk.internal;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.SharedPreferences;

import com.sylevik.sdk.SyleVikConfig;

import java.util.InvalidPropertiesFormatException;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.RecordingServer;

@RunWith(RobolectricTestRunner.class)
public class BaseApiTest {

    @Test
    public void fromGivesBackTheTypeTimestampAndParams() throws Exception {
        // Each kind is built with timestamp i + 1, matched against getTimestamp below.
        BaseApi[] apis = {new ApiStartSession(1L), new ApiSubmitEvent(2L), new ApiCustomUserId(3L),
                new ApiGDPRConsent(4L), new ApiGDPRUnder13(5L)};
        String[] types = {"SESSION_START", "EVENT", "CUSTOM_USER_ID", "GDPR_CONSENT", "GDPR_UNDER_13"};
        for (int i = 0; i < apis.length; i++) {
            // The quote and newline check that escaping survives the trip through toJsonAsString
            // and from.
            apis[i].put("name", "a \"b\"\nc");
            apis[i].put("custom_user_id", "u1");
            BaseApi back = BaseApi.from(apis[i].toJsonAsString());
            assertEquals(apis[i].getClass(), back.getClass());
            assertEquals(types[i], back.getType());
            assertEquals(i + 1, back.getTimestamp());
            assertEquals(apis[i].getParams(), back.getParams());
        }
        // An unknown __TYPE__ is rejected with InvalidPropertiesFormatException.
        assertThrows(InvalidPropertiesFormatException.class,
                () -> BaseApi.from("{\"__TYPE__\":\"NOPE\",\"__TIMESTAMP__\":\"1\"}"));
    }

    @Test
    public void aFailedRequestStaysQueuedAndGoesOutOnTheNextTry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("sylevik", 0);
        RecordingServer server = new RecordingServer();
        // The server is started only to get an address, then stopped, so requests to that address
        // are refused.
        System.setProperty("sylevik.url", server.url());
        server.stop();
        try {
            SyleVikInstance sylevik = new SyleVikInstance(app, new SyleVikConfig("key", "secret"));
            // flush gives a Future; waiting at most 10 seconds bounds the test if the flush never
            // completes.
            sylevik.flush().get(10, SECONDS); // the session start has been tried and refused
            // Queued requests are stored one per line, so splitting on newline counts them. The
            // newline inside the event name therefore must not break a stored entry.
            String[] queued = prefs.getString("queue", "").split("\n");
            assertEquals(1, queued.length);
            assertEquals("SESSION_START", BaseApi.from(queued[0]).getType());

            server = new RecordingServer();
            // A new server gets a new address, so the property is set again before anything is
            // sent.
            System.setProperty("sylevik.url", server.url());
            sylevik.event("a\nb", null); // the next enqueue drains the queue again
            List<RecordingServer.Request> got = server.await(2, 10000);
            assertEquals(2, got.size());
            // The queued session start goes out before the new event.
            assertEquals("/start", got.get(0).pathAndQuery);
            assertEquals("/event", got.get(1).pathAndQuery);
            // The event's name keeps its embedded newline inside params.
            assertEquals("a\nb", new JSONObject(got.get(1).bodyText()).getJSONObject("params").getString("name"));
            sylevik.flush().get(10, SECONDS);
            // After a successful flush the queue is stored as an empty string.
            assertEquals("", prefs.getString("queue", ""));
        } finally {
            server.stop();
            // The property is cleared so later tests don't send to this server.
            System.clearProperty("sylevik.url");
        }
    }
}
