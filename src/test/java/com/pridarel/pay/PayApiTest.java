/*
 * Drives PayApi.doPay the way the game's scripts do, with a channel class name, an order JSON and
 * an extra JSON. H5 channels start PortraitGameWebView with the order's url and title, and an
 * unknown channel shows a toast. A handle registered with addScriptListener hears the outcome as a
 * Lua return string, read through GameHost.awaitLua.
 */
package com.pridarel.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pridarel.api.GameHost;
import com.pridarel.api.NativeHelper;
import com.pridarel.api.PortraitGameWebView;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pridarel.games.AppActivity;

/**
 * Pay through PayApi, as the game's Lua calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class PayApiTest {

    @Test
    public void h5ChannelsOpenTheOrdersPage() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        for (String channel : new String[]{"WXPay", "Alipay"}) {
            PayApi.doPay("com.pridarel.thirdparty.h5pay." + channel,
                    "{\"url\":\"https://pay.test/" + channel + "\",\"title\":\"充值\"}", "{}");
            GameHost.idle();

            // getNextStartedActivity takes the intent off Robolectric's queue, so each pass of the
            // loop sees its own channel's page.
            Intent page = shadowOf(game).getNextStartedActivity();
            assertEquals(PortraitGameWebView.class.getName(), page.getComponent().getClassName());
            assertEquals("https://pay.test/" + channel, page.getStringExtra("url"));
            assertEquals("充值", page.getStringExtra("title"));
        }
    }

    @Test
    public void unknownChannelShowsTheToast() {
        Robolectric.buildActivity(AppActivity.class).setup();
        PayApi.doPay("com.pridarel.thirdparty.nowhere.Pay", "{}", "{}");
        GameHost.idle();

        // The toast joins a fixed prefix with the full class name given to doPay.
        assertEquals("不支持的支付方式：com.pridarel.thirdparty.nowhere.Pay", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedPayPageTellsTheHandleOnce() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Handle 41 is registered before paying. The same number is what awaitLua waits on and
        // what the bridge log later reports released.
        PayApi.addScriptListener(41);
        PayApi.doPay("com.pridarel.thirdparty.h5pay.WXPay", "{\"url\":\"https://pay.test/wx\"}", "{}");
        GameHost.idle();
        // The page is built from the very intent the game started, so it gets the order's url
        // extra.
        ActivityController<PortraitGameWebView> page = Robolectric.buildActivity(
                PortraitGameWebView.class, shadowOf(game).getNextStartedActivity()).setup();
        // The page sends the player to WeChat, which is not installed.
        shadowOf(game.getApplication()).checkActivities(true);
        WebView web = ReflectionHelpers.getField(page.get(), "mWebView");
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1"));
        assertFalse(page.get().isFinishing());

        // The close comes from NativeHelper, not from the page. After the host idles, the page
        // must be finishing.
        NativeHelper.closePortraitWebView();
        GameHost.idle();
        assertTrue(page.get().isFinishing());
        // The page goes through pause, stop and destroy before the result is read. For WXPay the
        // result carries status 0 and type wechatH5.
        page.pause().stop().destroy();
        assertEquals("return { status=0,type=\"wechatH5\"}", GameHost.awaitLua(41));
        // The release of handle 41 must be the second entry logged under the bridge tag.
        assertEquals("release 41", ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").get(1).msg);
    }

    @Test
    public void orderWithoutUrlFailsAtOnce() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        PayApi.addScriptListener(42);
        // With no url key in the order, status -1 and type alipayH5 are expected with no
        // GameHost.idle between the call and the wait.
        PayApi.doPay("com.pridarel.thirdparty.h5pay.Alipay", "{\"title\":\"充值\"}", "{}");

        assertEquals("return { status=-1,type=\"alipayH5\"}", GameHost.awaitLua(42));
    }
}
