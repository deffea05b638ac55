/*
 * Request posted to /custom_user_id each time setCustomUserId sets an id; its answer is only
 * logged.
 */
package com.sylevik.sdk.internal;

class ApiCustomUserId extends BaseApi {
    ApiCustomUserId(long timestamp) {
        super("CUSTOM_USER_ID", timestamp);
    }

    @Override
    public String getPath() {
        return "/custom_user_id";
    }

    @Override
    public OnApiCallback getOnApiCallback() {
        return LOG_ANSWER;
    }
}
