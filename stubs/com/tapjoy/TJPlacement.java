// Stand-in for the ad service SDK's placement (not served): no network; content arrives at once
// when the SDK is connected and the network has an ad, and showing it plays the whole ad through
// its callbacks.
package com.tapjoy;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void requestContent() {
        if (!Tapjoy.isConnected()) {
            listener.onRequestFailure(this, new TJError(-1, "not connected"));
            return;
        }
        contentReady = Tapjoy.isContentAvailable();
        listener.onRequestSuccess(this);
        if (contentReady) {
            listener.onContentReady(this);
        }
    }

    public boolean isContentAvailable() {
        return contentReady;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        listener.onContentShow(this);
        if (videoListener != null) {
            videoListener.onVideoStart(this);
            videoListener.onVideoComplete(this);
        }
        listener.onContentDismiss(this);
    }

    @Override
    public String toString() {
        return "TJPlacement(" + name + ")";
    }
}
