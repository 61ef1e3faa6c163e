/*
 * Drives WXShareHelper.doShareToWX with the JSON the game's scripts send, and checks the Lua table
 * string a registered handle gets, with a status and type "wechat". imageShare writes a real 300
 * by 200 PNG in the cache directory and builds an image-share JSON that points at it. NATIVE
 * graphics mode lets Bitmap.compress produce real bytes. The statuses seen here are 0 for WeChat's
 * success answer, -1 for empty params, 1 without WeChat and 2 when the game resumes with no
 * answer.
 */
package com.pridarel.thirdparty.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.pridarel.api.GameHost;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import pridarel.games.AppActivity;

/**
 * Sharing to WeChat through WXShareHelper, as the game's Lua calls it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WXShareTest {

    /**
     * The file is written and closed before the JSON naming it is returned. That JSON holds appid,
     * sharetype "image", imgpath and wxscene 0.
     */
    private static String imageShare(AppActivity game) throws Exception {
        File image = new File(game.getCacheDir(), "table.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "{\"appid\":\"wx0001\",\"sharetype\":\"image\",\"imgpath\":\"" + image.getPath() + "\",\"wxscene\":0}";
    }

    @Test
    public void emptyShareAnswersFailure() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        WXShareHelper.addScriptListener(51);
        WXShareHelper.doShareToWX("{}");

        // Empty params answer status -1 with no GameHost.idle and without WeChat installed.
        assertEquals("return {status=-1,type=\"wechat\"}", GameHost.awaitLua(51));
    }

    @Test
    public void imageShareIsSentAndItsAnswerTold() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        WeChat.install(game);
        WXShareHelper.addScriptListener(52);
        WXShareHelper.doShareToWX(imageShare(game));
        // No idle is needed here: the intent to WeChat is already recorded when doShareToWX
        // returns.
        Intent sent = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        // A SendMessageToWX response with errCode 0 maps to status 0 for handle 52.
        WeChat.answer(resp);
        assertEquals("return {status=0,type=\"wechat\"}", GameHost.awaitLua(52));
    }

    @Test
    public void webShareIsSentOnlyWithAnImageIcon() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        WeChat.install(game);
        File icon = new File(game.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The JSON stops at imgurl's opening quote, so each share below appends its own file URI
        // and then the closing quote and brace.
        String web = "{\"appid\":\"wx0001\",\"sharetype\":\"web\",\"title\":\"T\",\"desc\":\"D\","
                + "\"weburl\":\"https://game.test/room\",\"wxscene\":0,\"imgurl\":\"";
        // toURI gives a file URI, so the icon is read from disk, and a decodable PNG lets the
        // share go out.
        WXShareHelper.doShareToWX(web + icon.toURI() + "\"}");
        assertEquals("com.tencent.mm", shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getPackageName());

        File page = new File(game.getCacheDir(), "icon.html");
        try (FileWriter out = new FileWriter(page)) {
            out.write("<html>not found</html>");
        }
        // The same share with an HTML file as icon starts nothing and shows a toast beginning
        // "error io !".
        WXShareHelper.doShareToWX(web + page.toURI() + "\"}");
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error io !"));
    }

    @Test
    public void withoutWeChatAnswersUninstalled() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        WXShareHelper.addScriptListener(53);
        // WeChat is not installed in this test, so the answer is status 1.
        WXShareHelper.doShareToWX(imageShare(game));

        assertEquals("return {status=1,type=\"wechat\"}", GameHost.awaitLua(53));
    }

    @Test
    public void comingBackWithNoAnswerTellsUnknown() throws Exception {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        WeChat.install(game.get());
        WXShareHelper.addScriptListener(54);
        WXShareHelper.doShareToWX(imageShare(game.get()));
        // Pausing and resuming with no response from WeChat gives status 2.
        game.pause().resume();

        assertEquals("return {status=2,type=\"wechat\"}", GameHost.awaitLua(54));
    }
}
