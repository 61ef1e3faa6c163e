/*
 * Stand-in for the Getui push SDK's intent service (no registry serves that SDK; no push server
 * is rebuilt): a pushed message arrives as the byte array extra "payload" of a start intent and
 * is handed to onReceiveMessageData.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends PushService {
    public static final String EXTRA_PAYLOAD = "payload";

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PAYLOAD)) {
            onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
