// Stand-in for the ad service SDK's purchase or reward request (not served).
package com.tapjoy;

public interface TJActionRequest {
    void completed();
}
