/*
 * Passes each broadcast it receives, with its context and intent, straight to the shared
 * BroadcastHandler instance without inspecting it.
 */
package com.bridario.ad.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.BroadcastHandler;

public class DownloadReceiver extends BroadcastReceiver {
    public DownloadReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BroadcastHandler.getInstance().handle(context, intent);
    }
}
