// Stand-in for the SDK host's init callback (not served): a channel reports its init code here.
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
