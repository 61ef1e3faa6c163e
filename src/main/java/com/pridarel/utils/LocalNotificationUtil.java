/*
 * Schedules, shows and cancels local notifications through AlarmManager broadcasts that come back
 * to this receiver. registLocalNotification reads fields from JSON with defaults and sets a
 * one-shot or repeating alarm whose PendingIntent carries the notification text. The notify id is
 * the request code, so registering the same id again replaces the earlier alarm. When the alarm
 * fires, onReceive unpacks the extras and doLocalNotify posts a notification that opens the named
 * activity with the click message. The remaining static helpers cancel by id, check whether the
 * app is in the foreground, check whether notifications are allowed, and open notification
 * settings.
 */
package com.pridarel.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.pridarel.lib.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationUtil extends BroadcastReceiver {
	private final static String TAG = "LocalNotificationUtil";

	/**
	 * A null or empty string is only logged, and malformed JSON is printed, so nothing is
	 * scheduled in either case.
	 */
	public static void registLocalNotification(Context context, String jsonString) {
		if(jsonString == null || "".equals(jsonString)) {
			Log.e(TAG, "registLocalNotification jsonString = null");
			return ;
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			// The defaults are id 0, the package name as title, empty content, no delay, type 0,
			// no repeat, and the ticker falling back to the content.
			int notifyId = jsonObj.optInt("notifyId", 0);
			String title = jsonObj.optString("title", context.getPackageName());
			String content = jsonObj.optString("content", "");
			int delayTime = jsonObj.optInt("delayTime", 0);
			int type = jsonObj.optInt("type", 0);
			String ticker = jsonObj.optString("ticker", content);
			int repeatTime = jsonObj.optInt("repeatTime", 0);
			String startActivityName = jsonObj.optString("activityName", "pridarel.games.AppActivity"); 
			String clickNotifyMsg = jsonObj.optString("notifyMsg", "");
			
			registLocalNotification(context,type,notifyId,title,content,ticker,delayTime,repeatTime,startActivityName,clickNotifyMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * type is passed unchanged as the AlarmManager alarm type, while the trigger time computed
	 * here is wall-clock milliseconds.
	 */
	public static void registLocalNotification(Context context,int type, int notifyId, String title, String content,
			String ticker,int delayTime,int repeatTime,String startActivityName,String clickNotifyMsg) {

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Trigger time is now plus delayTime seconds, so 3600 means one hour ahead; 0 gives the
		// current time, and a past time fires at once.
		cal.add(Calendar.SECOND, delayTime);
		AlarmManager localAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The component and action must match the intent in cancelLocalNotification, because
		// PendingIntent matching ignores extras.
		Intent localIntent = new Intent(context, LocalNotificationUtil.class);
		localIntent.setAction("game_push_receiver");
		Bundle localBundle = new Bundle();
		localBundle.putInt("id", notifyId);
		localBundle.putString("title", title);
		localBundle.putString("content", content);
		localBundle.putString("ticker", ticker);
		localBundle.putString("activityName", startActivityName);
		localBundle.putString("notifyMsg", clickNotifyMsg);

		localIntent.putExtras(localBundle);
		// FLAG_UPDATE_CURRENT puts the new extras into an existing PendingIntent for the same id,
		// and setting an alarm with it replaces the old one.
		PendingIntent localPendingIntent = PendingIntent.getBroadcast(context, notifyId, localIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if(repeatTime > 0) {
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT){ 
				// Seconds become milliseconds as a long, so 86400 gives 86,400,000 with no int
				// overflow. On KitKat and later the inexact form lets the system shift delivery.
				localAlarmManager.setInexactRepeating(type, cal.getTimeInMillis(),repeatTime*1000L, localPendingIntent); 
			}
			else{
				localAlarmManager.setRepeating(type,cal.getTimeInMillis(),repeatTime*1000L, localPendingIntent);  
			}
			Log.i(TAG,"set repeat alarm type ==" + type + " delay time==" + delayTime + "  repeat time ===" + repeatTime + "   id==" + notifyId);
		}
		else {
			Log.i(TAG,"set alarm type ==" + type + " delay time==" + delayTime + "  repeat time ===" + "   id==" + notifyId);
			localAlarmManager.set(type, cal.getTimeInMillis(), localPendingIntent);
		}
	}

	/**
	 * The shown notification is removed first. FLAG_NO_CREATE returns null when no alarm intent
	 * exists for this id, and then there is nothing to cancel.
	 */
	public static void cancelLocalNotification(Context context, int notifyId) {
		NotificationManager localNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		localNotificationManager.cancel(notifyId);

		AlarmManager localAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, LocalNotificationUtil.class);
		intent.setAction("game_push_receiver");
		PendingIntent localPendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_NO_CREATE);
		if (localPendingIntent != null){
			Log.i(TAG, "cancel notification id====" + notifyId);
			localAlarmManager.cancel(localPendingIntent);
		} 

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "Cocos2dxPushService onReceive");
		// Only the action set by registLocalNotification is handled; the stored extras are read
		// back and passed on.
		if (intent.getAction().equals("game_push_receiver")) {
			Bundle localBundle = intent.getExtras();
			int id = localBundle.getInt("id");
			String title = localBundle.getString("title");
			String content = localBundle.getString("content");
			String activityName = localBundle.getString("activityName");
			String intentMsg = localBundle.getString("notifyMsg");
			doLocalNotify(context, id, title, content, activityName,intentMsg);
		}
	}

	/**
	 * The activity class is loaded by name, so an unknown name logs and posts nothing. The click
	 * intent carries push_click and the message, with a PendingIntent per id.
	 */
	public void doLocalNotify(Context context, int notifyId, String title, String content,
			String activityName,String intentMsg) {
		Log.i(TAG, "do local notifiy ==========notifyId=" + notifyId + "   title==" + title +
						"   content==" + content + "  intentMsg====" + intentMsg);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Class<?> activity = null;
		try {  
			activity = Class.forName(activityName) ;  
		} catch (ClassNotFoundException e) {  
			e.printStackTrace();  
		}
		if(activity == null) {
			Log.e(TAG,"do notify can not found " + activityName);
			return;
		}
		Intent intent = new Intent(context, activity);
		intent.setAction("push_click");
		intent.putExtra("push_click_msg", intentMsg);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The small icon is looked up by name at runtime, which yields 0 if no such mipmap exists.
		int icon = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
		Notification.Builder builder = new Notification.Builder(context)
			.setTicker(context.getResources().getString(R.string.app_name))
			.setContentTitle(title)
			.setSmallIcon(icon)
			.setContentText(content)
			.setContentIntent(pendingIntent);
		Notification notification = null;
		// build() needs API 16; API 11 to 15 use getNotification, and older versions return
		// without notifying.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = builder.build();
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			notification = builder.getNotification();
		} else {
			Log.e("zqdebug","android sdk version =====" + Build.VERSION.SDK_INT);
			return ;
		}
		
		// These assignments replace any flags and defaults from the builder: the notification
		// clears when tapped and plays the default sound.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		Log.i(TAG,"title ====" + title + "  content ===" + content);
		notificationManager.notify(notifyId, notification);
	}
	
	 public static boolean isTopActivity(Context activity)  
	    {  
	        String packageName = activity.getPackageName();  
	        ActivityManager activityManager = (ActivityManager) activity  
	                .getSystemService(Context.ACTIVITY_SERVICE);  
	        // True only when the top activity of the first task returned belongs to this app's
	        // package.
	        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);  
	        if (tasksInfo.size() > 0) {  
	        	Log.i(TAG,"---------------包名-----------"  
	                    + tasksInfo.get(0).topActivity.getPackageName());  
	            // 应用程序位于堆栈的顶层  
	            if (packageName.equals(tasksInfo.get(0).topActivity  
	                    .getPackageName())) {  
	                return true;  
	            }  
	        }  
	        return false;  
	    }
	 
	 public static boolean checkCanNotification(Context context) {
		 boolean ret = false;
		 // Below KitKat this returns true. Otherwise it calls checkOpNoThrow by reflection with
		 // the post-notification op value, the uid and the package, and returns true only for
		 // MODE_ALLOWED. Any caught reflection failure leaves false.
		 if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			 String CHECK_OP_NO_THROW = "checkOpNoThrow";
			 String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
			 AppOpsManager  mAppOps =  (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE); 
			 ApplicationInfo appInfo = context.getApplicationInfo();  
			 String pkg = context.getApplicationContext().getPackageName();  
			 int uid = appInfo.uid;  
			 Class appOpsClass = null;  
			 try {
				 appOpsClass = Class.forName(AppOpsManager.class.getName());
				 Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, new Class[] {
						 Integer.TYPE, Integer.TYPE, String.class });  
				 Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);  
				 // The field is static, so the argument to get is ignored.
				 int value = (int) opPostNotificationValue.get(Integer.class);  
				 return ((int) checkOpNoThrowMethod.invoke(mAppOps, new Object[] { value, uid, pkg }) == AppOpsManager.MODE_ALLOWED);  

			 } catch (ClassNotFoundException e) {  
				 e.printStackTrace();
			 } catch (NoSuchMethodException e) {  
				 e.printStackTrace();  
			 } catch (NoSuchFieldException e) {  
				 e.printStackTrace();  
			 } catch (InvocationTargetException e) {  
				 e.printStackTrace();  
			 } catch (IllegalAccessException e) {  
				 e.printStackTrace();  
			 }  
		 } else { 
			 ret = true;
		 }
		 return ret;
	 }
	 
	 public static void gotoNotificationSetting(Context context) {
		 // The app notification settings screen is tried first with the package and uid extras; if
		 // no activity handles it, the app details screen for the package opens instead.
		 try {  
			 Intent intent = new Intent();  
			 intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);  
			 intent.putExtra("app_package", context.getPackageName());  
			 intent.putExtra("app_uid", context.getApplicationInfo().uid);  
			 context.startActivity(intent); 
		 } catch (ActivityNotFoundException e) {  
			 Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS); 
			 Uri uri = Uri.fromParts("package", context.getPackageName(), null);  
			 intent.setData(uri);  
			 context.startActivity(intent);
		 }	 
	 }
}
