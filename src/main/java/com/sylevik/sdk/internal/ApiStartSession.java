/*
 * Session-start request posted to /start. startSession builds it at init, and again when an event
 * arrives after the session timeout, adding any saved install referrer. Its callback logs the
 * answer and passes a deferred deeplink on to the instance.
 */
package com.sylevik.sdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

class ApiStartSession extends BaseApi {
    ApiStartSession(long timestamp) {
        super("SESSION_START", timestamp);
    }

    @Override
    public String getPath() {
        return "/start";
    }

    /** An answer with "deferred_deeplink" goes to the link handler, marked deferred. */
    @Override
    public OnApiCallback getOnApiCallback() {
        // The callback runs for every HTTP code, not only 200.
        return (sylevik, code, body) -> {
            LOG_ANSWER.handle(sylevik, code, body);
            try {
                // An empty body, or any answer that is not a JSON object, throws here and ends in
                // the catch.
                final JSONObject json = new JSONObject(body);
                // A missing key yields null, and isEmptyOrNull then skips the handoff.
                final String deeplink = json.optString("deferred_deeplink", null);
                if (!Utils.isEmptyOrNull(deeplink)) {
                    // The passthrough may be null.
                    sylevik.onDeferredDeeplink(deeplink, json.optString("deferred_passthrough", null));
                }
            } catch (JSONException e) {
                // not JSON: no deferred deeplink
            }
        };
    }
}
