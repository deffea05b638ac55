package com.sylevik.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylevik.sdk.internal.SyleVikInstance;

/**
 * Stores the install referrer; the next session start sends it.
 */
public class SyleVikInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SyleVikInstance.saveReferrer(context, intent.getStringExtra("referrer"));
    }
}
