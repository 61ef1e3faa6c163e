package com.pridarel.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridarel.thirdparty.ThirdPartyHelper;
import com.pridarel.utils.PridarelUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import pridarel.games.AppActivity;

/**
 * The game's other platform jobs, called on a running AppActivity as the game's Lua calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {

    private static AppActivity startGame() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void schemeLinkIsGivenOnce() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("shanximaj://room?id=1"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo;
        assertEquals(AppActivity.class.getName(), target.name);
        link.setClassName(target.packageName, target.name);
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, link).setup();
        assertEquals("shanximaj://room?id=1", NativeHelper.getUrlScheme());
        assertEquals("", NativeHelper.getUrlScheme());

        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("shanximaj://room?id=2")));
        assertEquals("shanximaj://room?id=2", NativeHelper.getUrlScheme());
    }

    @Test
    public void clipboardTextIsToldToLua() throws Exception {
        startGame();
        NativeHelper.getPasteboardString(81);
        assertEquals("", GameHost.awaitLua(81));

        NativeHelper.copyToClipboard("x");
        NativeHelper.getPasteboardString(82);
        assertEquals("x", GameHost.awaitLua(82));
    }

    @Test
    public void systemShareOpensWeChatThenTellsSuccess() throws Exception {
        AppActivity game = startGame();
        NativeHelper.shareBySystemPlatform(0, "hi", "", 83);
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        assertEquals("hi", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("return { status=0 }", GameHost.awaitLua(83));

        NativeHelper.shareBySystemPlatform(1, "hi", "", 84);
        assertEquals("return { status=-1 }", GameHost.awaitLua(84));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void systemShareThatCannotStartTellsFailure() throws Exception {
        AppActivity game = startGame();
        File image = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(FakeMediaStore.Full.class, MediaStore.AUTHORITY);
        NativeHelper.shareBySystemPlatform(0, "", "[\"" + image.getPath() + "\"]", 86);
        assertEquals("return { status=-1 }", GameHost.awaitLua(86));

        // WeChat is not installed.
        shadowOf(game.getApplication()).checkActivities(true);
        NativeHelper.shareBySystemPlatform(0, "hi", "", 87);
        assertEquals("return { status=-1 }", GameHost.awaitLua(87));
    }

    @Test
    public void portraitWebViewOpensRetitlesAndCloses() {
        AppActivity game = startGame();
        NativeHelper.openPortraitWebView("https://game.test/notice", "公告");
        Intent open = shadowOf(game).getNextStartedActivity();
        PortraitGameWebView page = Robolectric.buildActivity(PortraitGameWebView.class, open).setup().get();
        assertEquals("https://game.test/notice", open.getStringExtra("url"));
        TextView title = findText(page.getWindow().getDecorView(), "公告");

        page.new JsInteraction().refreshWebViewHeader("活动", "", "");
        GameHost.idle();
        assertEquals("活动", title.getText().toString());
        page.new JsInteraction().refreshWebViewHeader("", "", "");
        GameHost.idle();
        assertEquals("活动", title.getText().toString());

        NativeHelper.closePortraitWebView();
        GameHost.idle();
        assertTrue(page.isFinishing());
        assertNull(NativeHelper.curWebView);
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void deviceNameCodeAndVibration() {
        AppActivity game = startGame();
        assertEquals(Build.MODEL, NativeHelper.getDeviceName());

        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("A1");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "S2");
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("A1S2", NativeHelper.getDeviceCode());
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "b3");
        assertEquals("A1S2b3", NativeHelper.getDeviceCode());

        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        NativeHelper.vibrate(300);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        NativeHelper.vibrate(new long[]{0, 100, 50, 100}, -1);
        assertArrayEquals(new long[]{0, 100, 50, 100}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void outsideScreensAreOpened() throws Exception {
        AppActivity game = startGame();
        NativeHelper.openAppDetailByMarket("com.market.app");
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=" + game.getPackageName(), market.getDataString());
        assertEquals("com.market.app", market.getPackage());

        NativeHelper.openAppDetail();
        assertNull(shadowOf(game).getNextStartedActivity().getPackage());
        NativeHelper.openSettingActivity();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        NativeHelper.openGpsSetting();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());

        File notAnApk = new File(game.getCacheDir(), "update.apk");
        try (FileWriter out = new FileWriter(notAnApk)) {
            out.write("not an apk");
        }
        NativeHelper.installApk(notAnApk.getPath());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void thirdPartyHooksAndAppName() {
        AppActivity game = startGame();
        assertFalse(ThirdPartyHelper.handleQuitGame(85));
        assertEquals("shanximaj", PridarelUtils.getApplicationName(game));
    }
}
