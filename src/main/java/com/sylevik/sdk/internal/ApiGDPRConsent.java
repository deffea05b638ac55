/*
 * Request of type GDPR_CONSENT posted to /gdpr_consent; its answer is only logged.
 */
package com.sylevik.sdk.internal;

class ApiGDPRConsent extends BaseApi {
    ApiGDPRConsent(long timestamp) {
        super("GDPR_CONSENT", timestamp);
    }

    @Override
    public String getPath() {
        return "/gdpr_consent";
    }

    @Override
    public OnApiCallback getOnApiCallback() {
        return LOG_ANSWER;
    }
}
