/*
 * Base Cocos2dx activity that forwards device events to the game through NativeHelper. It reports
 * network type (0 none, 1 Wi-Fi, 2 mobile), battery status packed with the level, user state (1 in
 * game, 2 paused, 3 paused during a call) and location fixes as a text table. onCreate starts
 * optional SDKs only when their manifest metadata is set, then registers the network receiver, the
 * call-state listener and the location client. onResume and onPause toggle m_isPause and the
 * battery receiver, and onDestroy undoes the onCreate registrations. The launch URI is kept until
 * getScheme consumes it.
 */
package com.pridarel.api;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.pridarel.utils.GpsUtil;
import com.pridarel.utils.ImagePackHelper;

import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameBaseActivity extends Cocos2dxActivity {
    protected final static String TAG = "GameBaseActivity";
    /**
     * Set in onPause and cleared in onResume. While true, network changes are dropped and
     * phoneStateChanged picks state 2 or 3 instead of 1.
     */
    public boolean m_isPause = false;
    /**
     * True while the call state is off-hook. It is seeded in onCreate and updated through
     * phoneStateChanged.
     */
    protected boolean mPhoneInUse = false;
    // 1: 在游戏界面
    // 2: 不在游戏交互界面
    // 3: 正在接电话
    protected int mUserState = 1;

    public void log(String msg) {
        Log.e(TAG, msg);
    }

    private String mSchemeStr = "";

    /**
     * One-shot read: the stored URI is returned and cleared, so a second call returns "" until a
     * new intent arrives.
     */
    public String getScheme() {
        String tmp = mSchemeStr;
        mSchemeStr = "";
        return tmp;
    }

    /**
     * Static, so it holds the last raw level reported by whichever activity's receiver fired.
     */
    private static int mBatteryValue = 0;

    public static int getBatteryValue() {
        return mBatteryValue;
    }

    private BroadcastReceiver myNetStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the connectivity action is registered, but the check guards against any other
            // action reaching here.
            if (!m_isPause) {
                if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                    // A null NetworkInfo means there is no active network, and it is reported as
                    // 0, the same as an unavailable one.
                    if (netInfo != null && netInfo.isAvailable()) {
                        //WiFi
                        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            NativeHelper.handleOnNetworkChangeNotify(1);
                        }
                        //Mobile
                        else {
                            NativeHelper.handleOnNetworkChangeNotify(2);
                        }
                    }
                    //无网络
                    else {
                        NativeHelper.handleOnNetworkChangeNotify(0);
                    }
                }
            }
        }
    };
    /**
     * Registered in every onResume and removed in every onPause, so battery notifications only
     * arrive while the activity is in the foreground.
     */
    static BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0, which maps to state 0 and level 0.
            int status = intent.getIntExtra("status", 0);
            int level = intent.getIntExtra("level", 0);
            // Any status not matched by the switch keeps the default of 1.
            int tmpState = 1;
            switch (status) {
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    tmpState = 0;
                    break;
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    tmpState = 2;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    tmpState = 1;
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    tmpState = 3;
                    break;
            }
            //手机是否正在充电
            //手机现在的电量
            tmpState = tmpState << 16 | level;
            mBatteryValue = level;
            NativeHelper.handleOnBatteryChangeNotify(tmpState);
        }
    };
    protected TelephonyManager manager;
    private MyPhoneStateListener mPhoneStateListener;

    /**
     * Returns null when the app has no metadata bundle, the key is absent, or the package lookup
     * fails (that failure is only printed).
     */
    private String getMetaData(Context context, String name) {
        String msg = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                msg = ai.metaData.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return msg;
    }

    private void initBugly(Context context) {
        String value = getMetaData(context, "BUGLY_APPID");
        // The literal "need config" is treated the same as an unset value, so crash reporting
        // stays off.
        if (TextUtils.isEmpty(value) || value.equals("need config")) {
            return;
        }
        CrashReport.initCrashReport(getApplicationContext());
        CrashReport.setIsDevelopmentDevice(this, false);
    }

    private void initAgora(Context context) {
        try {
            // Reflection avoids a compile-time dependency. If the class or its methods are
            // missing, the exception is caught and only logged.
            Class cls = Class.forName("io.agora.agoracoco2dx.AgoraCoco2dx");
            if (cls == null) {
                return;
            }
            String value = getMetaData(context, "AGORA_APPID");
            if (TextUtils.isEmpty(value) || value.equals("need config")) {
                return;
            }

            Method m = cls.getMethod("getInstance");
            // getInstance is static, so it is invoked with a null receiver.
            Object obj = m.invoke(null);

            Method init = cls.getMethod("init", Context.class, String.class);
            init.invoke(obj, getApplicationContext(), value);
        } catch (Exception e) {
            Log.e(TAG, "initAgora failed!");
            return;
        }
    }

    public AMapLocationClient mLocationClient = null;
    AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

    private void initGaoDeLocation(Context context) {
        String value = getMetaData(context, "com.amap.api.v2.apikey");
        // Without a key, mLocationClient stays null. Enabling, disabling and destroying location
        // then skip, because each checks for null first.
        if (TextUtils.isEmpty(value) || value.equals("need config")) {
            log("Can't provide gps info because the metadata com.amap.api.v2.apikey is not configured!");
            return;
        }

        mLocationClient = new AMapLocationClient(context);
        // Requests a fix every 5000 ms with address fields filled in, which updateLocation copies
        // into the static fields.
        mLocationOption.setInterval(5000);
        mLocationOption.setNeedAddress(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationListener(mLocationListener);
    }


    private void setSchemeUri(Uri uri) {
        if (null != uri) {
            Log.e("--------dispatchUri", uri.toString());
            mSchemeStr = uri.toString();
        } else {
            mSchemeStr = "";
            Log.e(TAG, "Uri is null");
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // NativeHelper.init runs before the receiver and call-state listener that report through
        // NativeHelper are registered.
        super.onCreate(savedInstanceState);
        initBugly(this);
        initAgora(this);

        // ----------------KeepScreenOn--------------------------
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        NativeHelper.init(this);

        setKeepScreenOn(true);

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(myNetStateReceiver, mFilter);

        manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Seeds the call flag from the current state, so a call already in progress counts before
        // the first listener callback.
        mPhoneInUse = manager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
        mPhoneStateListener = new MyPhoneStateListener(this);
        manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        //gps
        initGaoDeLocation(this);

        // Stores the URI that launched the activity for a later getScheme call.
        setSchemeUri(getIntent().getData());
        AVMPHelper.initSecurityGuard();

        QbSdk.initX5Environment(this, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets onResume's getIntent check see a push click delivered to an
        // already-running activity.
        setIntent(intent);
        setSchemeUri(intent.getData());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ImagePackHelper.handleActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state right away.
        registerReceiver(mBatteryInfoReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        m_isPause = false;
        // Returning to the foreground reports state 1, but only when the state actually changed.
        if (mUserState != 1) {
            mUserState = 1;
            NativeHelper.handleOnPhoneStateChangeNotify(mUserState);
        }
        super.onResume(); //总在后面调用

        // 处理点击到的通知
        Intent intent = getIntent();
        // The intent is not cleared here, so each later resume with the same push_click intent
        // stores the message again.
        if ("push_click".equals(intent.getAction())) {
            final String notifyMsg = intent.getStringExtra("push_click_msg");
            Log.i(TAG, "click notify msg====" + notifyMsg);
            NativeHelper.clickNotifyMsg = notifyMsg;
        }
    }

    @Override
    protected void onPause() {
        super.onPause(); //总在前面调用
        m_isPause = true;

        try {
            // Unregistering a receiver that is not registered throws, and that error is only
            // logged here.
            unregisterReceiver(mBatteryInfoReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onPause", e);
        }
        // A call in progress during the pause reports 3; otherwise 2.
        int nowState = mPhoneInUse ? 3 : 2;
        if (mUserState != nowState) {
            mUserState = nowState;
            NativeHelper.handleOnPhoneStateChangeNotify(mUserState);
        }
        log("----onPause----");
    }

    @Override
    protected void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        unregisterReceiver(myNetStateReceiver);
        // Stops call-state callbacks so the listener no longer reaches this activity after it is
        // destroyed.
        manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
        log("----onDestroy----");
    }

    // 标识获取到点位
    private static boolean _hasGotPosition = false;

    /**
     * Becomes true after the first fix with non-zero coordinates and is never reset in this class.
     */
    public static boolean hasGotPosition() {
        return _hasGotPosition;
    }

    public void disableLocationService() {
        log("disableLocationService");
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    public void enableLocationService() {
        if (mLocationClient != null) {
            log("startLocation=======");
            mLocationClient.startLocation();
        }
    }

    // 位置信息
    // 纬度
    private static double latitude = 0;
    // 经度
    private static double longitude = 0;
    // 国家
    private static String country = "";
    // 省
    private static String province = "";
    // 城市
    private static String city = "";
    // 地区
    private static String district = "";
    // 城市编码
    private static String citycode = "";
    // 地区编码
    private static String adcode = "";

    // 获取GPS点位信息，供外部调用
    public static String getLocationValue() {
        // GPS是否开启
        boolean enable = GpsUtil.isOpen(getContext());
        // Produces text such as return {
        // enable=true,latitude=34.2,longitude=108.9,country='…',…,adcode='…'}. Numbers come from
        // Double.toString and strings are wrapped in single quotes. Before any fix the coordinates
        // read 0.0 and the strings are empty.
        return "return { enable=" + enable + ",latitude=" + latitude + ",longitude=" + longitude + ",country='" + country + "',province='" + province + "',city='" + city + "',district='" + district + "',citycode='" + citycode + "',adcode='" + adcode + "'}";
    }

    // 监听位置信息
    AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation mapLocation) {
            // Errors are only logged. updateLocation still runs, and its zero-coordinate check
            // discards the failed fix.
            if (mapLocation.getErrorCode() != 0) {
                log(String.format("location error code : %d, error info : %s",
                        mapLocation.getErrorCode(), mapLocation.getErrorInfo()));
            }
            updateLocation(mapLocation);
        }
    };

    private void updateLocation(AMapLocation mapLocation) {
        log("Location changed : Lng: " + mapLocation.getLongitude()
                + " Lat: " + mapLocation.getLatitude());

        // If either coordinate is exactly 0, the fix is ignored and the previous values are kept.
        if (Double.compare(mapLocation.getLatitude(), 0) != 0
                && Double.compare(mapLocation.getLongitude(), 0) != 0) {
            latitude = mapLocation.getLatitude();
            longitude = mapLocation.getLongitude();
            country = mapLocation.getCountry();
            province = mapLocation.getProvince();
            city = mapLocation.getCity();
            district = mapLocation.getDistrict();
            citycode = mapLocation.getCityCode();
            adcode = mapLocation.getAdCode();
            _hasGotPosition = true;
            // Notifies only after every field is updated, so the reported text is a consistent
            // snapshot.
            NativeHelper.handleOnPositionChangeNotify(getLocationValue());
        }
    }

    public void phoneStateChanged(boolean inUse) {
        mPhoneInUse = inUse;
        // A foreground activity always yields 1, whatever the call state. When paused, an active
        // call gives 3 and otherwise 2, and only a change is reported.
        int nowState = m_isPause ? (mPhoneInUse ? 3 : 2) : 1;
        if (nowState != mUserState) {
            mUserState = nowState;
            NativeHelper.handleOnPhoneStateChangeNotify(mUserState);
        }
    }
}
