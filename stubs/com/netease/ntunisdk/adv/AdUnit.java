// Stand-in for the SDK host's ad module (not served): one ad unit and when it was last shown.
package com.netease.ntunisdk.adv;

public class AdUnit {
    private final String adUnitId;
    private final String adType;
    private long showTime;

    public AdUnit(String adUnitId, String adType) {
        this.adUnitId = adUnitId;
        this.adType = adType;
    }

    public String getAdType() {
        return adType;
    }

    public void markShowTime() {
        showTime = System.currentTimeMillis();
    }

    public long getShowTime() {
        return showTime;
    }

    @Override
    public String toString() {
        return "AdUnit{adUnitId=" + adUnitId + ", adType=" + adType + "}";
    }
}
