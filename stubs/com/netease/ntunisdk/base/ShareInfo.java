// Stand-in for the SDK host's share request (not served): the share channel a game asks for.
package com.netease.ntunisdk.base;

public class ShareInfo {
    private int shareChannel;

    public int getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }
}
