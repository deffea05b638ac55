// Stand-in for the SDK host's order (not served): the channels here take no payments, so it only
// gives checkOrder its type.
package com.netease.ntunisdk.base;

public class OrderInfo {
}
