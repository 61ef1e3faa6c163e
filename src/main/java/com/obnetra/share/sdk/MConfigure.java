/*
 * Holds the Application context from init and switches MLog debug output; getContext returns null
 * until init has run.
 */
package com.obnetra.share.sdk;

import android.app.Application;
import android.content.Context;

import com.obnetra.share.sdk.utils.MLog;

public class MConfigure {

    private static Context context;

    /**
     * 初始化数据
     */
    public static void init(Application application) {
        context = application;
    }

    /**
     * 设置是否调试模式
     */
    public static void debug(boolean isDebug) {
        MLog.DEBUG = isDebug;
    }

    public static Context getContext() {
        return context;
    }
}
