// Stand-in for the SDK host's ad module (not served): one ad unit's load and show.
package com.netease.ntunisdk.adv;

public interface AdCommonInterface {
    void load(AdUnit adUnit);

    void show(AdUnit adUnit);
}
