/*
 * Checks the SdkAvro channel under Robolectric in two tests. The first covers init and a local
 * login, which reports code 0 to the game listener and fills the uid and session. The second
 * points the event URL at a recording server through SdkMgr's props, loads Avro schemas with
 * wbaLoadSchema and tracks events with wbaTrackEvent, both through extendFunc. It then waits for
 * exactly two requests and decodes each body with the same schema. A body is framed as opening
 * boundary, 8-byte fingerprint, Avro binary datum, closing boundary.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.netease.ntunisdk.base.SdkMgr;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DecoderFactory;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.RecordingServer;

@RunWith(RobolectricTestRunner.class)
public class SdkAvroTest {

    @Test
    public void initAndLocalLogin() {
        SdkAvro sdk = new SdkAvro(RuntimeEnvironment.getApplication());
        Game game = new Game();
        sdk.setGameListener(game);
        // A one-element array lets the lambda write the init code; -1 remains if the callback
        // never ran.
        int[] code = {-1};
        sdk.init(c -> code[0] = c);
        assertEquals(0, code[0]);
        assertEquals("", sdk.getLoginUid());
        assertEquals("not_login", sdk.getLoginSession());

        sdk.login();
        // loginDone is expected exactly once, with code 0.
        assertEquals(Arrays.asList(0), game.logins);
        assertEquals("NgwbaUid", sdk.getLoginUid());
        assertEquals("NgwbaSession", sdk.getLoginSession());
    }

    @Test
    public void trackedEventIsPostedAsAvro() throws Exception {
        RecordingServer server = new RecordingServer();
        try {
            // The event URL goes into the shared SdkMgr props ahead of building the channel and
            // sending any event.
            SdkMgr.getInst().setPropStr("WBA_EVENT_URL", server.url() + "/event");
            SdkAvro sdk = new SdkAvro(RuntimeEnvironment.getApplication());
            String schema = "{\"type\":\"record\",\"name\":\"Buy\",\"fields\":["
                    + "{\"name\":\"i\",\"type\":\"int\"},{\"name\":\"l\",\"type\":\"long\"},"
                    + "{\"name\":\"f\",\"type\":\"float\"},{\"name\":\"d\",\"type\":\"double\"},"
                    + "{\"name\":\"b\",\"type\":\"boolean\"},{\"name\":\"s\",\"type\":\"string\"}]}";
            JSONObject params = new JSONObject("{\"i\":7,\"l\":12345678901,\"f\":1.5,\"d\":2.25,\"b\":true,\"s\":\"sword\"}");
            // Sent before any schema for "buy" is loaded. Only two requests are expected, one for
            // uid "u 1" and one for "u2", so a tracked event without a loaded schema is expected
            // not to be posted.
            sdk.extendFunc("{\"methodId\":\"wbaTrackEvent\",\"eventName\":\"buy\",\"uid\":\"u 1\",\"eventParams\":" + params + "}");
            // The fingerprint string "258" reappears in the body as the 8-byte long that follows
            // the opening boundary.
            sdk.extendFunc("{\"methodId\":\"wbaLoadSchema\",\"eventName\":\"buy\",\"fingerprint\":\"258\",\"schema\":" + schema + "}");
            sdk.extendFunc("{\"methodId\":\"wbaTrackEvent\",\"eventName\":\"buy\",\"uid\":\"u 1\",\"eventParams\":" + params + "}");
            // Without eventParams every param is absent and takes its default.
            sdk.extendFunc("{\"methodId\":\"wbaTrackEvent\",\"eventName\":\"buy\",\"uid\":\"u2\"}");
            // A field that the params can't fill drops the event.
            sdk.extendFunc("{\"methodId\":\"wbaLoadSchema\",\"eventName\":\"pick\",\"fingerprint\":\"9\",\"schema\":"
                    + "{\"type\":\"record\",\"name\":\"Pick\",\"fields\":[{\"name\":\"e\",\"type\":"
                    + "{\"type\":\"enum\",\"name\":\"Side\",\"symbols\":[\"L\",\"R\"]}}]}}");
            // The enum field can't be filled from the string "L", so no request for uid u3 is
            // expected.
            sdk.extendFunc("{\"methodId\":\"wbaTrackEvent\",\"eventName\":\"pick\",\"uid\":\"u3\",\"eventParams\":{\"e\":\"L\"}}");

            // The two requests may arrive in either order, so the one whose path ends in u2 is
            // picked out by its path.
            List<RecordingServer.Request> got = server.await(2, 10000);
            assertEquals(2, got.size());
            RecordingServer.Request req = got.get(0).pathAndQuery.endsWith("u2") ? got.get(1) : got.get(0);
            RecordingServer.Request bare = got.get(0) == req ? got.get(1) : got.get(0);
            assertEquals("/event?platform=ANDROID&uid=u2", bare.pathAndQuery);
            assertEquals("POST", req.method);
            // The uid is percent-encoded in the query: the space in "u 1" becomes %20, not "+".
            assertEquals("/event?platform=ANDROID&uid=u%201", req.pathAndQuery);

            // Body layout: this start boundary, then an 8-byte fingerprint, then the Avro datum,
            // then the end boundary.
            byte[] start = "\r\n--abcdefghijklmn\r\n\r\n".getBytes();
            byte[] end = "\r\n--abcdefghijklmn--\r\n".getBytes();
            byte[] body = req.body;
            assertArrayEquals(start, Arrays.copyOfRange(body, 0, start.length));
            // ByteBuffer reads big-endian by default, so the eight bytes must hold 258 in that
            // order.
            assertEquals(258L, ByteBuffer.wrap(body, start.length, 8).getLong());
            assertArrayEquals(end, Arrays.copyOfRange(body, body.length - end.length, body.length));
            // The Avro datum is what lies between the fingerprint and the closing boundary.
            byte[] avro = Arrays.copyOfRange(body, start.length + 8, body.length - end.length);

            // Binary Avro carries no schema, so the test decodes with the same schema text it
            // loaded.
            Schema parsed = new Schema.Parser().parse(schema);
            GenericRecord rec = new GenericDatumReader<GenericRecord>(parsed)
                    .read(null, DecoderFactory.get().binaryDecoder(avro, null));
            assertEquals(7, rec.get("i"));
            assertEquals(12345678901L, rec.get("l"));
            // 1.5 and 2.25 are exact in binary, so exact equality holds for the float and the
            // double.
            assertEquals(1.5f, rec.get("f"));
            assertEquals(2.25, rec.get("d"));
            assertEquals(true, rec.get("b"));
            // Avro's generic reader returns strings as Utf8, hence toString before comparing.
            assertEquals("sword", rec.get("s").toString());
            rec = new GenericDatumReader<GenericRecord>(parsed).read(null, DecoderFactory.get().binaryDecoder(
                    Arrays.copyOfRange(bare.body, start.length + 8, bare.body.length - end.length), null));
            // The event sent without eventParams carries defaults: 0 for the int and "" for the
            // string.
            assertEquals(0, rec.get("i"));
            assertEquals("", rec.get("s").toString());
            // Still two at the end, so neither the early "buy" event nor the "pick" event arrived
            // late.
            assertEquals(2, server.requests().size());
        } finally {
            // Stopped in finally so the server is freed even when an assertion fails.
            server.stop();
        }
    }
}
