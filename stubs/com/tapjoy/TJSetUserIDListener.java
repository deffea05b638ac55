// Stand-in for the ad service SDK's user-id callback (not served).
package com.tapjoy;

public interface TJSetUserIDListener {
    void onSetUserIDSuccess();

    void onSetUserIDFailure(String error);
}
