package com.obnetra.share.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class MShareTool {

    /**
     * 是否安装了能接收分享的app
     */
    public static boolean checkMLifeApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mostone://life.com/share"));
        return !activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static String getAppPackageName(Activity activity) {
        return activity.getPackageName();
    }
}
