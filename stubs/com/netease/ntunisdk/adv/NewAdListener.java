// Stand-in for the SDK host's ad module (not served): a channel makes the ad of each unit here.
package com.netease.ntunisdk.adv;

public interface NewAdListener {
    AdCommonInterface newAdv(String adapterId, String adType);
}
