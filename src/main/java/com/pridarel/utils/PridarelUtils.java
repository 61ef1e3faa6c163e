/*
 * Looks up the label the package manager holds for the calling activity's own package. If that
 * lookup throws, the stack trace is printed and an empty string is returned.
 */
package com.pridarel.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PridarelUtils {

	/**
	 * 获取应用程序名称
	 */
	public static String getApplicationName(Activity activity) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		// Stays empty unless both lookups succeed.
		String applicationName = "";
		try {
			packageManager = activity.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(packageManager != null && applicationInfo != null){
			applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		}
		return applicationName;
	}

}
