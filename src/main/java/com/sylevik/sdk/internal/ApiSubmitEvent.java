/*
 * Event request posted to /event, used for named events and for revenue; its answer is only
 * logged.
 */
package com.sylevik.sdk.internal;

class ApiSubmitEvent extends BaseApi {
    ApiSubmitEvent(long timestamp) {
        super("EVENT", timestamp);
    }

    @Override
    public String getPath() {
        return "/event";
    }

    @Override
    public OnApiCallback getOnApiCallback() {
        return LOG_ANSWER;
    }
}
