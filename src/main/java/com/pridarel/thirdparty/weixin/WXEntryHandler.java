/*
 * Activity that receives WeChat SDK callbacks: onCreate builds an IWXAPI with the appid
 * WXShareHelper last registered and hands it the launching intent. onResp sends login results to
 * WXLogin, ignores pay results, passes everything else to WXShareHelper as a share status, then
 * closes. The static onResume lets the host activity report login or share attempts still waiting
 * for a reply.
 */
package com.pridarel.thirdparty.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryHandler extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pay intents return here before api is created or the intent is read.
        if (getIntent().getIntExtra("_wxapi_command_type", 0) == ConstantsAPI.COMMAND_PAY_BY_WX)
            return;

        String appid = WXShareHelper.getAppid();
        api = WXAPIFactory.createWXAPI(this, appid, false);
        api.registerApp(appid);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            String authCode = "";
            // The auth code is read only on errCode 0; other codes pass an empty code with the
            // error.
            if (resp.errCode == 0) {
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                authCode = authResp.code;
            }
            WXLogin.getInstance().onLoginResult(resp.getType(), resp.errCode, authCode);

        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
            ;
        else {
            WXShareHelper.onShareRespHandler(resp.errCode);
        }
        // Runs after every response type, so this activity never stays open.
        finish();
    }

    public static void onResume(Context ctx) {
        WXLogin.onResume(ctx);
        WXShareHelper.onResume(ctx);
    }
}
