/*
 * Stand-in for the Getui push SDK's service (no registry serves that SDK; no push server is
 * rebuilt): the base of the app's CustomPushService, which binds nothing.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
