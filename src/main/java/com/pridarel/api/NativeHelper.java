/*
 * Bridges the Lua game layer to Android services: GPS, clipboard, photo album, APK install,
 * notifications, vibration, device IDs, market pages and a portrait web page. Lua passes integer
 * function handles as listeners, and each reply is a Lua chunk string such as "return { state=0 }"
 * that is called on the GL thread and then released. Work that touches views or system UI is
 * posted to the UI thread; native event callbacks are posted to the GL thread. init must run
 * first, since many calls read the shared mActivity and several cast it to GameBaseActivity.
 */
package com.pridarel.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.pridarel.utils.AudioHelper;
import com.pridarel.utils.CacheDirUtil;
import com.pridarel.utils.GpsUtil;
import com.pridarel.utils.ImagePackHelper;
import com.pridarel.utils.ImageUtil;
import com.pridarel.utils.LocalNotificationUtil;
import com.pridarel.utils.NetworkUtil;
import com.pridarel.utils.ShareBySystemUtil;
import com.pridarel.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class NativeHelper {
    private static final String TAG = "NativeHelper";

    // -------------------------------------------------------------------
    // activity context
    // -------------------------------------------------------------------
    private static Activity mActivity = null;
    /**
     * Set by PortraitGameWebView.onCreate and cleared by closePortraitWebView or when that page is
     * destroyed.
     */
    public static PortraitGameWebView curWebView = null;
    /**
     * Read by getLocalNotifyMsg; a null or empty value makes that method answer "error".
     */
    public static String clickNotifyMsg = "";

    /**
     * Must be called before any method that uses mActivity; getUrlScheme and the location calls
     * cast it to GameBaseActivity, so it must be one.
     */
    public static void init(Activity activity) {
        mActivity = activity;
    }

    public native static String nativeLuaGetGlobal(String name);

    // -------------------------------------------------------------------
    // network gps
    // -------------------------------------------------------------------
    public static int getDeviceGpsEnable() {

        // Returned as 1 or 0 rather than a boolean, so the Lua side gets a number.
        return GpsUtil.isOpen(Cocos2dxActivity.getContext()) ? 1 : 0;
    }

    /**
     * Lua function handles waiting for the next position; doOnPositionChangeNotify answers all of
     * them and empties the list.
     */
    private static Vector<Integer> sGPSListeners = new Vector<Integer>();
    /**
     * One background thread that runs every GPS timeout task.
     */
    private static Timer gpsTimeoutTimer = new Timer();
    /**
     * Non-null while a timeout is pending, so only one is ever scheduled at a time.
     */
    private static TimerTask gpsTimeoutTask = null;

    public static void requestReGeocode(final int listener) {
        if (!GameBaseActivity.hasGotPosition()) {
            Cocos2dxHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        ((GameBaseActivity) mActivity).enableLocationService();
                    }
                }
            });
            // No timeout is scheduled here, so this handle waits until some caller of
            // handleOnPositionChangeNotify delivers a position.
            sGPSListeners.add(listener);
        } else {
            String gpsInfoStr = GameBaseActivity.getLocationValue();
            // A position is already known, so the reply goes out at once on the calling thread,
            // not the GL thread.
            doCallback2lua(listener, gpsInfoStr);
        }
    }

    public static void startUpdatingLocation() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    ((GameBaseActivity) mActivity).enableLocationService();
                }
            }
        });
    }

    public static void stopUpdatingLocation() {
        // Handles still queued are dropped without being called.
        sGPSListeners.clear();
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    ((GameBaseActivity) mActivity).disableLocationService();
                }
            }
        });
    }

    public static String getUrlScheme() {
        // Throws if init has not run or was given an activity that is not a GameBaseActivity.
        return ((GameBaseActivity) mActivity).getScheme();
    }

    public static String getDeviceGpsInfo() {
        return GameBaseActivity.getLocationValue();
    }

    public static void getDeviceGpsInfoAsync(final int listener) {
        // 异步获取GPS
        boolean gpsEnable = GpsUtil.isOpen(GameBaseActivity.getContext());
        // With GPS off the caller is answered at once with zero coordinates, so it never waits.
        if (gpsEnable) {
            if (!GameBaseActivity.hasGotPosition()) {
                sGPSListeners.add(listener);
                // Only the first waiter starts a timeout; later waiters share the same deadline.
                if (gpsTimeoutTask == null) {
                    gpsTimeoutTask = new TimerTask() {
                        @Override
                        public void run() {
                            boolean enable = GpsUtil
                                    .isOpen(GameBaseActivity.getContext());
                            // If no position arrives in time, every waiter gets zeros, e.g.
                            // "return { enable=true,latitude=0.0,longitude=0.0}" when GPS is still
                            // on.
                            handleOnPositionChangeNotify("return { enable="
                                    + enable + ",latitude=0.0,longitude=0.0"
                                    + "}");
                        }
                    };
                    // Deadline of 5000 ms after the first waiter was queued.
                    gpsTimeoutTimer.schedule(gpsTimeoutTask, 5000);
                }
            } else {
                String gpsInfoStr = GameBaseActivity.getLocationValue();
                doCallback2lua(listener, gpsInfoStr);
            }
        } else {
            doCallback2lua(listener, "return { enable=false,latitude=0.0,longitude=0.0"
                    + "}");
        }
    }

    /**
     * Called both by the timer thread and by position updates; the hop to the GL thread means Lua
     * callbacks and the listener list are handled there.
     */
    public static void handleOnPositionChangeNotify(final String gpsInfoStr) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                doOnPositionChangeNotify(gpsInfoStr);
            }
        });
    }

    private static void doOnPositionChangeNotify(String gpsInfoStr) {
        // A real position cancels the pending timeout and clears the field, so the next waiter can
        // schedule a fresh one.
        if (gpsTimeoutTask != null) {
            gpsTimeoutTask.cancel();
            gpsTimeoutTask = null;
        }
        int size = sGPSListeners.size();
        // Each handle is called once and released by doCallback2lua, so the list must be cleared
        // afterwards.
        for (int i = 0; i < size; ++i) {
            int listener = sGPSListeners.get(i);
            doCallback2lua(listener, gpsInfoStr);
        }
        sGPSListeners.clear();
    }

    // 打开GPS设置
    public static void openGpsSetting() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GpsUtil.openGPSSetting();
            }
        });
    }

    public static Object getExternalDirectory() {
        return CacheDirUtil.getExternalDirectory();
    }

    /**
     * Forwards the state to native code on the GL thread; the same pattern serves the battery and
     * phone-state events below.
     */
    public static void handleOnNetworkChangeNotify(final int state) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnNetworkChangeNotify(state);
            }
        });
    }
    private native static void nativeOnNetworkChangeNotify(int state);

    // battery
    public static void handleOnBatteryChangeNotify(final int level) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnBatteryChangeNotify(level);
            }
        });
    }
    private native static void nativeOnBatteryChangeNotify(int level);

    // call state
    public static void handleOnPhoneStateChangeNotify(final int state) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPhoneStateChangeNotify(state);
            }
        });
    }
    private native static void nativeOnPhoneStateChangeNotify(int state);

    public static void onApplicationDidFinishLaunching() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void onApplicationDidEnterBackground() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void onApplicationWillEnterForeground() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * The picker runs on the UI thread; ImagePackHelper receives the callback handle for the
     * result.
     */
    public static void callImagePicker(String type, int callback, boolean allowedit) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImagePackHelper.callImagePicker(type, callback, allowedit);
            }
        });
    }

    // 检测安装包有效性
    public static boolean verifyUninatllApkInfo(Context context, String paramString) {
        // Starts true and turns false when the archive cannot be parsed (null info) or any
        // exception is thrown.
        boolean bool = true;
        try {
            PackageManager pm = context.getPackageManager();
            Log.e("verifyUninatllApkInfo", paramString);
            PackageInfo packageInfo = pm.getPackageArchiveInfo(paramString, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                bool = false;
            }
        } catch (Exception e) {
            bool = false;
        }
        return bool;
    }

    // 安装APK
    public static void installApk(String paramString) {
        // 校验安装包
        if(verifyUninatllApkInfo(Cocos2dxActivity.getContext(), paramString)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(paramString)),"application/vnd.android.package-archive");
            Cocos2dxActivity.getContext().startActivity(intent);
            // Ends the process right after the installer is started, so nothing after this call
            // runs.
            System.exit(0);
        }
    }

    /**
     * Posts the reply to the GL thread; use this from UI-thread code, and doCallback2lua when
     * already on the GL thread.
     */
    private static void callback2lua(final int listener, final String msg) {
        // A handle of zero or below means the caller wanted no reply.
        if (listener > 0) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    doCallback2lua(listener, msg);
                }
            });
        }
    }

    private static void doCallback2lua(int listener, String msg) {
        if (listener > 0) {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, msg);
            // The handle is released after one call, so each Lua listener receives exactly one
            // reply.
            Cocos2dxLuaJavaBridge.releaseLuaFunction(listener);
        }
    }

    /**
     * Replies state=0 on success and state=1 when the image file is missing or the media store
     * cannot store it. The reply goes through callback2lua so it reaches the GL thread.
     */
    public static void saveImageToPhotosAlbum(final String imagePath, final int listener) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Copies the image into the media store and returns its content URI string, or
                    // null on failure.
                    String uristring = MediaStore.Images.Media.insertImage(
                            Cocos2dxActivity.getContext().getContentResolver(), imagePath, "title", "description");
                    if (uristring == null) {
                        callback2lua(listener, "return { state=1 }");
                        return;
                    }
                    // Turns the content URI back into a file path so the media scanner can index
                    // it.
                    String path = ImageUtil.getFilePathByContentResolver(Cocos2dxActivity.getContext(), Uri.parse(uristring));
                    Log.e("saveImageToPhotosAlbum", "lua  saveImageToPhotosAlbum:" + path);
                    // 最后通知图库更新
                    MediaScannerConnection.scanFile(Cocos2dxActivity.getContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
                    // Success is reported once the scan is requested, without waiting for it to
                    // finish.
                    callback2lua(listener, "return { state=0 }");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    callback2lua(listener, "return { state=1 }");
                }
            }
        });
    }

    public static void copyToClipboard(final String text) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager)
                        Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip gets a null label; only the text matters.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
            }
        });
    }

    public static void getPasteboardString(final int callback) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager)
                        Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                String resultStr = "";
                // Before Honeycomb the clipboard only offers plain text through getText.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                {
                    resultStr = clipboard.getText().toString();
                }
                else
                {
                    ClipData clipData = clipboard.getPrimaryClip();
                    // Each link of the chain is checked, so an empty clipboard or a non-text clip
                    // leaves resultStr as "".
                    if (clipData != null && clipData.getItemCount() > 0
                            && clipData.getItemAt(0) != null
                            && clipData.getItemAt(0).getText() != null) {
                        resultStr = clipData.getItemAt(0).getText().toString();
                    }
                }
                // Lua always gets a string, possibly empty.
                callback2lua(callback, resultStr);
            }
        });
    }

    /*************************SHARE***************************/
    public static void shareBySystemPlatform(int shareType, String content, String imgPathJson, int callback) {
        // Runs on the caller's thread; ShareBySystemUtil receives the activity and callback
        // handle.
        ShareBySystemUtil.shareBySystem(mActivity, shareType, content, imgPathJson, callback);
    }

// -------------------------------------------------------------------
// notification
// -------------------------------------------------------------------

    // check notification is 可以提示
    public static boolean checkCanNotification() {
        return LocalNotificationUtil.checkCanNotification(mActivity);
    }

    // 打开推送通知设置
    public static void gotoNotificationSetting() {
        LocalNotificationUtil.gotoNotificationSetting(mActivity);
    }

    // 注册本地通知
    public static void registLocalNotification(String paramJsonStr) {
        LocalNotificationUtil.registLocalNotification(mActivity, paramJsonStr);
    }

    // 取消本地通知
    public static void cancelLocalNotification(int notifyId) {
        LocalNotificationUtil.cancelLocalNotification(mActivity, notifyId);
    }

    // 获取本地通知内容
    public static String getLocalNotifyMsg() {
        // Example: clickNotifyMsg "" gives "error"; clickNotifyMsg "id=3" gives "id=3".
        return (clickNotifyMsg == null || clickNotifyMsg.equals("")) ? "error" : clickNotifyMsg;
    }

    // vibrate
    public static void vibrate(int time) {
        // Duration is in milliseconds; nothing happens when the service is unavailable.
        Vibrator vibator =  (Vibrator) Cocos2dxActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibator != null) {
            vibator.vibrate(time);
        }
    }

    public static void vibrate(long[] pattern, int repeatcout) {
        Vibrator vibator =  (Vibrator) Cocos2dxActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibator != null) {
            // Per the Android API, repeatcout is the pattern index to loop from, and -1 plays it
            // once.
            vibator.vibrate(pattern, repeatcout);
        }
    }

    public static String getDeviceName() {
        // Model string of the device, e.g. as set by its maker.
        return android.os.Build.MODEL;
    }

    public static String getDeviceCode() {
        // Builds an ID by joining the telephony device ID, the hardware serial and ANDROID_ID,
        // skipping empty values; e.g. id "A", serial "unknown", ANDROID_ID "B" gives "AB".
        String strRet = "";

        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String id = tm.getDeviceId();
        if (!TextUtils.isEmpty(id)) {
            strRet += id;
        }

        id = android.os.Build.SERIAL;
        // "unknown" is skipped because it carries no device identity.
        if (!TextUtils.isEmpty(id) && !"unknown".equals(id)) {
            strRet += id;
        }

        id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // That one fixed ANDROID_ID value is skipped like an empty one.
        if (!TextUtils.isEmpty(id) && !"9774d56d682e549c".equals(id)) {
            strRet += id;
        }

        // The Wi-Fi MAC address is used only when all three sources gave nothing.
        if (TextUtils.isEmpty(strRet)) {
            WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            id = info.getMacAddress();
            if (!TextUtils.isEmpty(id)) {
                strRet = id;
            }
        }
        return strRet;
    }

    /**
     * Recording starts on the UI thread, while stopRecord below runs on the caller's thread.
     */
    public static void startRecord(final String filename) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AudioHelper.startRecord(filename);
            }
        });
    }

    public static int getBatteryLevel() {
        return GameBaseActivity.getBatteryValue();
    }

    public static void stopRecord() {
        AudioHelper.stopRecord();
    }

    public static void hideLoading() {
    }

    public static void showToast(final String msg) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(Cocos2dxActivity.getContext(), msg);
            }
        });
    }

    public static void openSettingActivity() {
        // Opens the system security settings from the caller's thread using the Cocos context.
        Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
        Cocos2dxActivity.getContext().startActivity(intent);
    }

    public static boolean isNetworkConnected() {
        return NetworkUtil.isNetworkAvailable(Cocos2dxActivity.getContext());
    }

    /**
     * The extras "url" and "title" are read by PortraitGameWebView.onCreate, which also sets
     * curWebView; nothing happens before init.
     */
    public static void openPortraitWebView(String url, String title) {
        if (mActivity != null) {
            Intent intent = new Intent(mActivity, PortraitGameWebView.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Finishing happens on the UI thread; the field is cleared here and again by the page's
     * onDestroy.
     */
    public static void closePortraitWebView() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (curWebView != null) {
                    curWebView.finish();
                    curWebView = null;
                }
            }
        });
    }

    public static String getAvmpSignString(String input) {
        // Null or empty input is replaced by getDeviceCode's result before signing.
        return AVMPHelper.avmpSign(TextUtils.isEmpty(input) ? getDeviceCode() : input);
    }

    public static void openAppDetailByMarket(final String marketPkg) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Points the market at this app's own package.
                    Uri uri = Uri.parse("market://details?id="
                            + mActivity.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // A non-empty marketPkg limits the intent to that store app.
                    if (marketPkg != null && !marketPkg.isEmpty()) {
                        intent.setPackage(marketPkg);
                    }
                    // NEW_TASK lets the store open in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    Log.i(TAG, "market not found ==" + marketPkg);
                    // If that store is missing or the start fails, retries without the package
                    // limit so any market app can answer.
                    openAppDetail();
                }
            }
        });
    }

    /**
     * Same market link without a package limit; a failure here is only logged.
     */
    public static void openAppDetail() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse("market://details?id="
                            + mActivity.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }
}
