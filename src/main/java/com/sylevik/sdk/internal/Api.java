package com.sylevik.sdk.internal;

import java.io.IOException;

interface Api {
    String getType();

    long getTimestamp();

    /** @return true when the server answered 200 */
    boolean makeRequest(SyleVikInstance sylevik) throws IOException;

    String toJsonAsString();

    /** Path of the request under the base URL, e.g. "/start". */
    String getPath();

    OnApiCallback getOnApiCallback();

    /** Only logs the answer; the callback of the apis that need nothing more. */
    OnApiCallback LOG_ANSWER = (sylevik, code, body) ->
            SyleVikLog.getLogger("Api").debug("answer " + code + ": " + body);

    /** Gets the HTTP code and the body of the answer; runs on the request thread. */
    interface OnApiCallback {
        void handle(SyleVikInstance sylevik, int code, String body);
    }
}
