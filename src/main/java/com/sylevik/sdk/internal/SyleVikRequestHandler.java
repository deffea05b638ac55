/*
 * Sends one queued api request on the instance's request thread and reports success only for a 200
 * answer. Any IOException, including timeouts and signing errors, reaches drain, which keeps the
 * request first in the queue for the next try.
 */
package com.sylevik.sdk.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * POSTs {"params": {...}, "timestamp": ..., "signature": "..."} as JSON. The signature is the hex
 * HmacSHA256, keyed with the config's secret, of the params sorted by key as "k=v" joined by "&",
 * followed by "&timestamp=" and the timestamp.
 */
class SyleVikRequestHandler {
    private static final SyleVikLog logger = SyleVikLog.getLogger(SyleVikRequestHandler.class.getSimpleName());

    static boolean makeRequest(SyleVikInstance sylevik, String url, Map<String, String> params,
                               long timestamp, Api.OnApiCallback callback) throws IOException {
        // The TreeMap fixes the key order the signature needs. Device params are added last, so on
        // a shared key such as api_key they replace the request's value.
        final TreeMap<String, String> all = new TreeMap<>(params);
        all.putAll(sylevik.getDeviceParams());
        final Map<String, Object> body = new LinkedHashMap<>();
        body.put("params", new JSONObject(all));
        body.put("timestamp", timestamp);
        body.put("signature", sign(sylevik.getSecret(), all, timestamp));
        // getBytes with a charset name throws UnsupportedEncodingException, an IOException.
        final byte[] data = new JSONObject(body).toString().getBytes("UTF-8");

        logger.debug("POST " + url + " " + all);
        final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The connect and read timeouts are ten seconds each. Passing either throws, so the
            // request stays queued.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data);
            }
            final int code = conn.getResponseCode();
            // Codes of 400 and above are read from the error stream, which can be null; read turns
            // that into an empty string.
            final String answer = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            // The callback sees every answer, including errors.
            callback.handle(sylevik, code, answer);
            // Any other code, such as 201 or 302, returns false. That stops the drain without an
            // exception and leaves the request first.
            return code == 200;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * The canonical text is built from keys in sorted order. For example, params {b=2, a=1} with
     * timestamp 5 give "a=1&b=2&timestamp=5", and values are appended as they are.
     */
    static String sign(String secret, TreeMap<String, String> params, long timestamp) throws IOException {
        final StringBuilder canonical = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            canonical.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        canonical.append("timestamp=").append(timestamp);
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
            final StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(canonical.toString().getBytes("UTF-8"))) {
                // %02x on a Byte writes its unsigned value as two digits, so the 32-byte
                // HmacSHA256 result becomes 64 hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Wrapping as IOException makes drain treat a signing failure like a failed send.
            throw new IOException(e);
        }
    }

    private static String read(InputStream in) {
        if (in == null) {
            return "";
        }
        // The \A delimiter makes the whole stream one token; an empty stream has no token and
        // gives an empty string.
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }
}
