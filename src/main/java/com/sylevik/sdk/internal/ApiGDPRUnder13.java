/*
 * Request of type GDPR_UNDER_13 posted to /gdpr_under_13; its answer is only logged.
 */
package com.sylevik.sdk.internal;

class ApiGDPRUnder13 extends BaseApi {
    ApiGDPRUnder13(long timestamp) {
        super("GDPR_UNDER_13", timestamp);
    }

    @Override
    public String getPath() {
        return "/gdpr_under_13";
    }

    @Override
    public OnApiCallback getOnApiCallback() {
        return LOG_ANSWER;
    }
}
