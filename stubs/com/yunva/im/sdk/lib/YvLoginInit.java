/*
 * Stand-in for the Yunva IM SDK's start-up call (no registry serves that SDK): it keeps the
 * application and the app id that AppActivity hands it, and logs the id.
 */
package com.yunva.im.sdk.lib;

import android.app.Application;
import android.util.Log;

public class YvLoginInit {
    private static Application sApplication;
    private static String sAppId;

    public static void initApplicationOnCreate(Application application, String appId) {
        sApplication = application;
        sAppId = appId;
        Log.i("YvLoginInit", "appId=" + appId);
    }
}
