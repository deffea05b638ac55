// Stand-in for the ad service SDK's connect callback (not served).
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
