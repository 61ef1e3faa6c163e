/*
 * Sends activity lifecycle, launch, quit and account or payment events to a fixed list of optional
 * helper classes. Each class is loaded by name and called through a public static method with the
 * matching name and exact parameter types. A class absent from the build, or one lacking that
 * method, is skipped, and checked reflection errors are swallowed, so one helper failing does not
 * stop the rest. Helpers are called in array order on every broadcast, and loaded classes and
 * methods are not cached. exitGameProcess works apart from this: it finishes the activity and ends
 * the app's processes.
 */
package com.pridarel.thirdparty;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThirdPartyHelper {
	/**
	 * Order here is the call order for each broadcast, and in handleQuitGame the first helper
	 * returning true stops the search for later ones.
	 */
	private static String[] thirdPartyHelperClasses = new String[] {
		"com.pridarel.thirdparty.weixin.WXEntryHandler",
		"com.pridarel.thirdparty.ysdk.YSDKHelper",
		"com.pridarel.thirdparty.baidu.BaiduHelper",
		"com.pridarel.thirdparty.qihoo.QihooHelper",
		"com.pridarel.thirdparty.huawei.HWHelper",
		"com.pridarel.thirdparty.trackingio.TrackingIOHelper",
		"com.pridarel.thirdparty.xiaomi.XiaomiHelper",
		"com.pridarel.thirdparty.vivo.VivoHelper",
		"com.pridarel.thirdparty.oppo.OppoHelper",
		"com.pridarel.thirdparty.toutiao.ToutiaoHelper",
		"com.pridarel.thirdparty.gdt.GDTHelper",
		"com.pridarel.thirdparty.push.PushHelper",
		"com.pridarel.thirdparty.dordelor.DordeLorHelper",
	};

	// Returns true as soon as one helper reports it handled the quit
	public static boolean handleQuitGame(int lua_listener) {
		// A helper without handleQuitGame(int) is passed over, so false comes back when no helper
		// both defines it and returns true.
		for(String clsName : thirdPartyHelperClasses) {
			Class<?> cls = getClass(clsName);
			if(cls == null) {
				continue;
			}
			try {
				// The parameter type must be primitive int; a method taking Integer would not
				// match.
				Method method=cls.getMethod("handleQuitGame", int.class);
				// invoke boxes the boolean result, and this cast unboxes it.
				boolean r = (boolean)method.invoke(null, lua_listener);
				if(r) {
					return true;
				}
			} catch (NoSuchMethodException e) {
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
			
		}
		return false;
	}
	
	/**
	 * This variant is quiet: a missing class yields null with nothing printed, so absent helpers
	 * leave no log output.
	 */
	private static Class<?> getClass(String clsName) {
		Class<?> cls = null;
		try {
			cls = Class.forName(clsName);
		} catch (Exception e) {
		}
		return cls;
	}

	public static void onLaunchCreate(Context context) {
		for(String clsName : thirdPartyHelperClasses) {
			Class<?> cls = getClass(clsName);
			if(cls == null) {
				continue;
			}
			try {
				// getMethod searches public methods, including inherited ones, and invoke with a
				// null receiver targets a static method.
				Method method = cls.getMethod("onLaunchCreate", Context.class);
				method.invoke(null, context);
			} catch (NoSuchMethodException e) {
				
			} catch (InvocationTargetException e) {
				
			} catch (IllegalAccessException e) {
				
			}
		}
	}

	public static void onMainCreate(Context context) {
		for(String clsName : thirdPartyHelperClasses) {
			Class<?> cls = getClass(clsName);
			if(cls == null) {
				continue;
			}
			try {
				// Unlike the other broadcasts, this one prints traces, so a present helper lacking
				// onMainCreate(Context) shows up in the log.
				Method method = cls.getMethod("onMainCreate", Context.class);
				method.invoke(null, context);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	public static void onResume(Context context) {
		for(String clsName : thirdPartyHelperClasses) {
			Class<?> cls = getClass(clsName);
			if(cls == null) {
				continue;
			}
			try {
				// Each lifecycle broadcast passes the same context to every helper that defines
				// the hook.
				Method method = cls.getMethod("onResume", Context.class);
				method.invoke(null, context);
			} catch (NoSuchMethodException e) {

			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}

	public static void onPause(Context context) {
		for(String clsName : thirdPartyHelperClasses) {
			Class<?> cls = getClass(clsName);
			if(cls == null) {
				continue;
			}
			try {
				// Helpers are paused in list order, not reverse order.
				Method method = cls.getMethod("onPause", Context.class);
				method.invoke(null, context);
			} catch (NoSuchMethodException e) {

			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}

	public static void onStop(Context context) {
		for(String clsName : thirdPartyHelperClasses) {
			Class<?> cls = getClass(clsName);
			if(cls == null) {
				continue;
			}
			try {
				Method method = cls.getMethod("onStop", Context.class);
				method.invoke(null, context);
			} catch (NoSuchMethodException e) {

			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}

	public static void onDestroy(Context context) {
		for(String clsName : thirdPartyHelperClasses) {
			Class<?> cls = getClass(clsName);
			if(cls == null) {
				continue;
			}
			try {
				// A helper that throws surfaces as InvocationTargetException and is skipped, and
				// the remaining helpers still get onDestroy.
				Method method = cls.getMethod("onDestroy", Context.class);
				method.invoke(null, context);
			} catch (NoSuchMethodException e) {

			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}

	public static void onRestart(Context context) {
		for(String clsName : thirdPartyHelperClasses) {
			Class<?> cls = getClass(clsName);
			if(cls == null) {
				continue;
			}
			try {
				Method method = cls.getMethod("onRestart", Context.class);
				method.invoke(null, context);
			} catch (NoSuchMethodException e) {

			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}

	public static void onNewIntent(Intent intent){
		for(String clsName : thirdPartyHelperClasses) {
			Class<?> cls = getClass(clsName);
			if(cls == null) {
				continue;
			}
			try {
				// No helper can mark the intent consumed, so every helper defining onNewIntent
				// sees it.
				Method method = cls.getMethod("onNewIntent", Intent.class);
				method.invoke(null, intent);
			} catch (NoSuchMethodException e) {

			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		for(String clsName : thirdPartyHelperClasses) {
			Class<?> cls = getClass(clsName);
			if(cls == null) {
				continue;
			}
			try {
				// The codes are passed as primitive ints, so helpers must declare (int, int,
				// Intent) exactly, and every such helper receives every result whatever the
				// request code.
				Method method = cls.getMethod("onActivityResult", int.class, int.class, Intent.class);
				method.invoke(null, requestCode, resultCode, data);
			} catch (NoSuchMethodException e) {

			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}
	
	public static void activeDevice(String json) {
		for(String clsName : thirdPartyHelperClasses) {
			Class<?> cls = getClass(clsName);
			if(cls == null) {
				continue;
			}
			try {
				// The JSON string is passed unchanged to each helper; no parsing happens here.
				Method method = cls.getMethod("activeDevice", String.class);
				method.invoke(null, json);
			} catch (NoSuchMethodException e) {

			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}
	
	public static void registerAccount(String json) {
		for(String clsName : thirdPartyHelperClasses) {
			Class<?> cls = getClass(clsName);
			if(cls == null) {
				continue;
			}
			try {
				// This uses the same pass-through pattern as activeDevice, keyed on
				// registerAccount(String).
				Method method = cls.getMethod("registerAccount", String.class);
				method.invoke(null, json);
			} catch (NoSuchMethodException e) {

			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}
	
	public static void loginSuccess(String json) {
		for(String clsName : thirdPartyHelperClasses) {
			Class<?> cls = getClass(clsName);
			if(cls == null) {
				continue;
			}
			try {
				Method method = cls.getMethod("loginSuccess", String.class);
				method.invoke(null, json);
			} catch (NoSuchMethodException e) {

			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}
	
	public static void startPay(String json) {
		for(String clsName : thirdPartyHelperClasses) {
			Class<?> cls = getClass(clsName);
			if(cls == null) {
				continue;
			}
			try {
				// Any return values from the helpers are discarded.
				Method method = cls.getMethod("startPay", String.class);
				method.invoke(null, json);
			} catch (NoSuchMethodException e) {

			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}
	
	public static void paySuccess(String json) {
		for(String clsName : thirdPartyHelperClasses) {
			Class<?> cls = getClass(clsName);
			if(cls == null) {
				continue;
			}
			try {
				Method method = cls.getMethod("paySuccess", String.class);
				method.invoke(null, json);
			} catch (NoSuchMethodException e) {

			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}

	public static void exitGameProcess(Activity act) {
		// Any exception abandons the remaining steps silently, including finishing the activity
		// and exiting the process.
		try {
			// Collects the pids of processes whose name equals the package name exactly, so a
			// process named with a suffix such as package:service is not included.
			List<Integer> pidList = new ArrayList<Integer>();
			Iterator<RunningAppProcessInfo> iterator = getRunningApp(act);
			if (iterator != null) {
				String packageName = act.getPackageName();
				while (iterator.hasNext()) {
					RunningAppProcessInfo runApp = iterator.next();
					if (runApp.processName.equals(packageName)) {
						pidList.add(runApp.pid);
					}
				}
			}
			// Checking first avoids a second finish call when the activity is already closing.
			if (!act.isFinishing()) {
				act.finish();
			}
			for (int pid : pidList) {
				// A zero pid is skipped rather than passed to killProcess.
				if (pid != 0) {
					android.os.Process.killProcess(pid); // 杀死该应用进程
				}
			}
			// If this process's own pid was in the list, killProcess may already have ended it
			// before this line runs.
			System.exit(0);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null for a null or empty process list, which the caller treats as nothing to kill.
	 */
	private static Iterator<RunningAppProcessInfo> getRunningApp(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appList = mActivityManager
				.getRunningAppProcesses();
		return appList == null || appList.isEmpty() ? null : appList
				.iterator();
	}

}
