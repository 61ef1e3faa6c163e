package com.getui;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.pridarel.thirdparty.push.PushHelper;

import java.nio.charset.StandardCharsets;

/**
 * Receives pushed messages; the payload text is kept for PushHelper.getOfflineNotifyMsg.
 */
public class CustomPushIntentService extends GTIntentService {
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        PushHelper.notifyMsg = new String(msg.getPayload(), StandardCharsets.UTF_8);
    }
}
