/*
 * Treats null and the empty string alike, as ApiStartSession's deferred-deeplink check needs.
 */
package com.sylevik.sdk.internal;

class Utils {
    static boolean isEmptyOrNull(String s) {
        return s == null || s.isEmpty();
    }
}
