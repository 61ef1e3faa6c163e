/*
 * Starts WeChat authorization for the Lua login flow and returns its outcome as a Lua table
 * string. doLoginReq sends a SendAuth request and sets logining; the reply reaches onLoginResult
 * through WXEntryHandler.onResp, or onResume reports -2 if the app resumes while logining is still
 * set. onLoginResult clears logining and waits until the Cocos2dx activity is visible before
 * calling LoginApi.onLoginResult.
 */
package com.pridarel.thirdparty.weixin;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pridarel.login.ILoginInterface;
import com.pridarel.login.LoginApi;
import com.pridarel.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class WXLogin extends ILoginInterface {
    /**
     * Created on the first getInstance call and reused, so WXEntryHandler reaches the object that
     * sent the request.
     */
    private static WXLogin sInstance = null;
    private IWXAPI mWXapi = null;
    /**
     * True only between sendReq and the next onLoginResult; onResume reads it to spot a login
     * still waiting for a reply.
     */
    private boolean logining = false;

    public static WXLogin getInstance() {
        if (sInstance == null)
            sInstance = new WXLogin();
        return sInstance;
    }

    @Override
    public void doLoginReq(String jsonArgs) {
        // Empty args return without reporting anything. An empty JSON object, malformed JSON or a
        // missing "appid" reports errcode -1.
        if (TextUtils.isEmpty(jsonArgs))
            return;
        JSONObject jso;
        try {
            jso = new JSONObject(jsonArgs);
            if (jso.length() == 0) {
                onLoginResult(ConstantsAPI.COMMAND_SENDAUTH, -1, "");
            } else {
                // A missing "appid" throws JSONException, which the catch below reports as
                // errcode -1.
                mWXapi = WXAPIFactory.createWXAPI(Cocos2dxActivity.getContext(), jso.getString("appid"), false);
                // Without the app installed, a toast is shown, CUSTOM_WX_ERROR_UNINSTALL is
                // reported and no request is sent.
                if (!mWXapi.isWXAppInstalled()) {
                    ToastUtil.showToast(Cocos2dxActivity.getContext(), "请安装微信！", Toast.LENGTH_SHORT);
                    onLoginResult(ConstantsAPI.COMMAND_SENDAUTH, WXShareHelper.CUSTOM_WX_ERROR_UNINSTALL, "");
                } else {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    // state is optional and copied into the request only when present.
                    if (jso.has("state"))
                        req.state = jso.getString("state");
                    logining = true;
                    mWXapi.sendReq(req);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onLoginResult(ConstantsAPI.COMMAND_SENDAUTH, -1, "");
        }
    }

    public void onLoginResult(final int cmdType, final int status, final String auth) {
        logining = false;
        // A new Timer per result: it checks first after 200 ms, then every 200 ms, and cancels
        // itself once the activity is visible, so each call delivers exactly once.
        final Timer timer = new Timer();
        // 等待界面回到前台后再把结果交给lua
        TimerTask timerTask = new TimerTask() {
            public void run() {
                if (Cocos2dxHelper.isActivityVisible()) {
                    // Example: status -1 with auth "" gives return {
                    // errcode=-1,type="...",authcode=""}, where type holds cmdType in quotes.
                    String luaRet = "return { errcode=" + status + ",type=\"" + cmdType + "\",authcode=\"" + auth + "\"}";
                    LoginApi.onLoginResult(luaRet);
                    timer.cancel();
                }
            }
        };
        timer.schedule(timerTask, 200, 200);
    }

    public String getType() {
        return "wechat";
    }

    public static void onResume(Context ctx) {
        // Because onLoginResult clears logining, a second resume reports nothing; the -2 result
        // carries "fake signal" as its auth code.
        if (getInstance() != null && getInstance().logining) {
            getInstance().onLoginResult(ConstantsAPI.COMMAND_SENDAUTH, -2, "fake signal");
        }
    }
}
