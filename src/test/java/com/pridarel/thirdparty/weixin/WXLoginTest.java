/*
 * Drives WeChat login through LoginApi.doLogin with the WXLogin class name and a JSON holding
 * appid and, optionally, state. The WeChat helper class makes the WeChat package appear installed
 * and feeds responses back through WXEntryHandler. A handle registered with addScriptListener gets
 * a Lua table string with errcode, type and authcode. The cases are no WeChat, a real answer,
 * coming back with no answer, and an unknown provider.
 */
package com.pridarel.thirdparty.weixin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pridarel.api.GameHost;
import com.pridarel.login.LoginApi;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pridarel.games.AppActivity;

/**
 * WeChat login through LoginApi, as the game's Lua calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class WXLoginTest {
    /**
     * The class name by which LoginApi picks the WeChat provider.
     */
    private static final String WX_LOGIN = "com.pridarel.thirdparty.weixin.WXLogin";

    @Test
    public void withoutWeChatTellsLuaUninstalled() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        LoginApi.addScriptListener(31);
        LoginApi.doLogin(WX_LOGIN, "{\"appid\":\"wx0001\"}");
        GameHost.idle();

        // Without the WeChat package, the player sees a toast and the handle gets errcode 1 with
        // an empty authcode.
        assertEquals("请安装微信！", ShadowToast.getTextOfLatestToast());
        assertEquals("return { errcode=1,type=\"1\",authcode=\"\"}", GameHost.awaitLua(31));
    }

    @Test
    public void authAnswerTellsLuaTheCode() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        WeChat.install(game);
        LoginApi.addScriptListener(32);
        LoginApi.doLogin(WX_LOGIN, "{\"appid\":\"wx0001\",\"state\":\"s\"}");
        GameHost.idle();
        Intent sent = shadowOf(game.getApplication()).getNextStartedActivity();
        // The started intent's component package shows the request went to WeChat.
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "c0de";
        // The response goes through a newly built WXEntryHandler. Errcode 0 passes the code "c0de"
        // on to handle 32.
        WeChat.answer(resp);
        assertEquals("return { errcode=0,type=\"1\",authcode=\"c0de\"}", GameHost.awaitLua(32));
    }

    @Test
    public void comingBackWhileLoggingInTellsLuaCancelled() throws Exception {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        WeChat.install(game.get());
        LoginApi.addScriptListener(33);
        LoginApi.doLogin(WX_LOGIN, "{\"appid\":\"wx0001\"}");
        GameHost.idle();
        // Pausing and resuming the game after the request, with no answer from WeChat, gives
        // errcode -2 with authcode "fake signal".
        game.pause().resume();

        assertEquals("return { errcode=-2,type=\"1\",authcode=\"fake signal\"}", GameHost.awaitLua(33));
    }

    @Test
    public void unknownProviderShowsTheToast() {
        Robolectric.buildActivity(AppActivity.class).setup();
        LoginApi.doLogin("com.pridarel.thirdparty.nowhere.Login", "{}");
        GameHost.idle();

        // Same toast form as PayApi: a fixed prefix plus the full class name.
        assertEquals("不支持的登录方式：com.pridarel.thirdparty.nowhere.Login", ShadowToast.getTextOfLatestToast());
    }
}
