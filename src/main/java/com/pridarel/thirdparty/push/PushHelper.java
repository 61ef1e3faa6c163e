/*
 * Wraps the push SDK's PushManager for the game. onMainCreate stores the context in the static ctx
 * and starts the SDK with CustomPushService and CustomPushIntentService, and every later
 * PushManager call here passes that ctx, so it must run first. onResume copies a
 * notification-click payload from the activity's intent into clickNotifyMsg, which
 * getClickRemoteNotifyMsg later returns. login and logout reject empty names with a toast, and
 * setTag turns the SDK's result code into a boolean plus a log message.
 */
package com.pridarel.thirdparty.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.getui.CustomPushIntentService;
import com.getui.CustomPushService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import java.io.File;

public class PushHelper {
    private static final String TAG = "PushHelper";

    /**
     * Set only by onMainCreate; static and instance methods alike pass it to PushManager.
     */
    private static Context ctx = null;
    public static String notifyMsg = "";    // 推送的通知消息
    public static String clickNotifyMsg = "";   // 点开通知打开应用消息
    public static boolean isClickMsg = false;
    private static int clickNotifyCallbackHandle = 0;

    private Class userPushService = CustomPushService.class; // 指定用户个推service

    public static void onMainCreate(Context context){
        isClickMsg = false;

        ctx = context;
        // SDK初始化
        PushManager.getInstance().initialize(ctx.getApplicationContext(), CustomPushService.class);
        // Both initialize and this registration use the application context rather than the
        // activity passed in.
        PushManager.getInstance().registerPushIntentService(ctx.getApplicationContext(), CustomPushIntentService.class);

        // Diagnostic only: logs, at error level, whether this library file sits in the app's
        // native library folder; nothing reads the result.
        File soFile = new File(ctx.getApplicationInfo().nativeLibraryDir + File.separator + "libgetuiext2.so");
        Log.e(TAG, "libgetuiext2.so exist = " + soFile.exists());
    }

    public static void onResume(Context context) {
        // context must be an Activity because its intent is read; any other Context makes this
        // cast throw ClassCastException.
        Intent intent = ((Activity) context).getIntent();
        String parm = intent.getStringExtra("parm");
        String localParm = intent.getStringExtra("push_click_msg");
        // The "parm" extra wins over "push_click_msg"; if both are null or empty, clickNotifyMsg
        // keeps the value it already held, for example from an earlier resume.
        if(parm != null && !parm.isEmpty()) {
            clickNotifyMsg = parm;
        }
        else if(localParm != null && !localParm.isEmpty()) {
            clickNotifyMsg = localParm;
        }
        Log.i(TAG, "parm=====" + parm + " localParm====" + localParm);
    }

    // 点开通知打开应用消息
    public static String getClickRemoteNotifyMsg() {
        return clickNotifyMsg;
    }

    public static String getOfflineNotifyMsg() {
        return notifyMsg;
    }

    /**
     * 设备绑定, userName不能为空
     */
    public static boolean login(String userName) {
        boolean res = false;
        // A null or empty name shows a toast and returns false without calling the SDK; otherwise
        // bindAlias's result is returned as is.
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(ctx, "推送设备绑定, 用户名不能为空", Toast.LENGTH_SHORT).show();
        } else {// 绑定此用设备登录用户
            res = PushManager.getInstance().bindAlias(ctx, userName);
        }
        return res;
    }

    public static boolean logout(String userName) {
        boolean res = false;
        // Same check as login; only a non-empty name reaches unBindAlias.
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(ctx, "推送设备解绑, 用户名不能为空", Toast.LENGTH_SHORT).show();
        } else {// 解绑此设备登录用户
            res = PushManager.getInstance().unBindAlias(ctx, userName, true);
        }
        return res;
    }

    /**
     * 设备tag, tagList不能为空,格式: tag1 | tag2 | tag3
     */
    public static boolean setTag(String tagList) {
        // Splits on a literal pipe, escaped because split takes a regex, and keeps spaces: "tag1 |
        // tag2" gives the names "tag1 " and " tag2".
        String[] tempArrays = tagList.split("\\|");
        Tag[] tags = new Tag[tempArrays.length];
        for (int i = 0; i < tempArrays.length; i++) {
            Tag t = new Tag();
            t.setName(tempArrays[i]);
            tags[i] = t;
        }
        // The current time in milliseconds, as a string, serves as the request's serial number.
        int result = PushManager.getInstance().setTag(ctx, tags, "" + System.currentTimeMillis());
        String errorinfo = "设置标签失败,未知异常";
        // 0 is the only success; each listed code picks its own log message and any other code
        // keeps the default one, and every nonzero result is logged and returns false.
        switch (result) {
            case 0:
                return true;
            case 20001:
                errorinfo = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;
            case 20002:
                errorinfo = "设置标签失败, 频率过快, 两次间隔应大于1s";
                break;
            case 20003:
                errorinfo = "设置标签失败, 标签重复";
                break;
            case 20004:
                errorinfo = "设置标签失败, 服务未初始化成功";
                break;
            case 20005:
                errorinfo = "设置标签失败, 未知异常";
                break;
            case 20006:
                errorinfo = "设置标签失败, tag 为空";
                break;
            case 20008:
                errorinfo = "还未登陆成功";
                break;
            case 20009:
                errorinfo = "该应用已经在黑名单中,请联系售后支持!";
                break;
            case 20010:
                errorinfo = "已存 tag 超过限制";
                break;
            default:
                break;
        }
        Log.e(TAG, errorinfo);
        return false;
    }

    /**
     * 停止推送服务
     */
    public static void setStopPushService(boolean bStop) {
        // true turns push off, false turns it back on.
        if (bStop)
            PushManager.getInstance().turnOffPush(ctx);
        else
            PushManager.getInstance().turnOnPush(ctx);
    }

    /**
     * 设置静默时间
     */
    public boolean setSilentTime(int beginHour, int duration) {
        // The instance methods from here on still use the static ctx, so onMainCreate must have
        // run even though they are called on a PushHelper object.
        return PushManager.getInstance().setSilentTime(ctx, beginHour, duration);
    }

    /**
     * 发送反馈
     */
    public boolean sendFeedbackMessage(String taskid, String messageid, int actionid) {
        return PushManager.getInstance().sendFeedbackMessage(ctx, taskid, messageid, actionid);
    }

    /**
     * 获取设备cid
     */
    public String getClientid() {
        return PushManager.getInstance().getClientid(ctx);
    }

    /**
     * 获取状态，通知服务是否开启
     */
    public boolean isPushTurnedOn(){
        return PushManager.getInstance().isPushTurnedOn(ctx);
    }

    /**
     * 获取版本信息
     */
    public String getVersion() {
        return PushManager.getInstance().getVersion(ctx);
    }
}
