package com.pridarel.thirdparty.dordelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obnetra.share.sdk.model.ShareType;
import com.obnetra.share.sdk.ui.MLifeEntryActivity;
import com.obnetra.share.sdk.ui.MLifeWebActivity;
import com.pridarel.api.GameHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import pridarel.games.AppActivity;

/**
 * Sharing through the share app, as the game's Lua calls DordeLorHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class DordeLorShareTest {

    /**
     * With true, a resolver is registered for the share link so the share app counts as installed.
     * With false, none exists.
     */
    private static ShadowApplication startGame(boolean shareAppInstalled) {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        if (shareAppInstalled) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "com.share.app";
            app.activityInfo.name = "ShareActivity";
            // Only an ACTION_VIEW intent on exactly this link is matched.
            shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("mostone://life.com/share")), app);
        }
        return shadowOf(game.getApplication());
    }

    /** The entry screen that the last share opened, left behind the share app. */
    private ActivityController<MLifeEntryActivity> entry;

    /** Shares, checks that the entry screen and the share app were started, and gives the JSON sent. */
    private JSONObject share(ShadowApplication app, String params, int handle) throws Exception {
        DordeLorHelper.doShareByParams(params, handle);
        GameHost.idle();
        // Started activities are read in a fixed order: first the VIEW intent carrying the share
        // link, then the entry screen. Swapping the two reads would mix them up.
        Uri shared = app.getNextStartedActivity().getData();
        Intent opened = app.getNextStartedActivity();
        assertEquals(MLifeEntryActivity.class.getName(), opened.getComponent().getClassName());
        // One instance, so the share app's answer comes back to it.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(opened.getComponent(), 0).launchMode);
        // The entry screen is set up, then paused and stopped, as when the share app covers it.
        // Tests bring it back later with newIntent and restart.
        entry = Robolectric.buildActivity(MLifeEntryActivity.class, opened).setup().pause().stop();
        // Scheme, host and path are rebuilt without the query, so only the p parameter changes
        // from one share to the next.
        assertEquals("mostone://life.com/share", shared.getScheme() + "://" + shared.getHost() + shared.getPath());
        // The p parameter is JSON. With title t and content c, it holds mt "t", mc "c" and st
        // equal to the WEB share type.
        return new JSONObject(shared.getQueryParameter("p"));
    }

    /**
     * A null res leaves the extra off, which gives the no-answer case. Any other string, JSON or
     * not, goes in as the res extra.
     */
    private static ActivityController<MLifeEntryActivity> answer(String res) {
        Intent intent = new Intent();
        if (res != null) {
            intent.putExtra("res", res);
        }
        return Robolectric.buildActivity(MLifeEntryActivity.class, intent).setup();
    }

    @Test
    public void shareAppsAnswerTellsTheHandle() throws Exception {
        ShadowApplication app = startGame(true);
        JSONObject sent = share(app, "{\"title\":\"t\",\"content\":\"c\"}", 61);
        assertEquals("t", sent.getString("mt"));
        assertEquals("c", sent.getString("mc"));
        // A title makes the share a web share.
        assertEquals(ShareType.WEB.getType(), sent.getInt("st"));

        // The answer comes as a new intent to the stopped entry screen. Code 0 in res becomes "0"
        // for handle 61, and the entry screen then finishes.
        entry.newIntent(new Intent().putExtra("res", "{\"code\":0,\"extra\":\"x\"}")).restart().resume();
        assertEquals("0", GameHost.awaitLua(61));
        assertTrue(entry.get().isFinishing());
    }

    @Test
    public void shareWithoutTitleIsAnImage() throws Exception {
        ShadowApplication app = startGame(true);
        // With no title and only an imagePath, st must be the IMAGE type.
        assertEquals(ShareType.IMAGE.getType(), share(app, "{\"imagePath\":\"/sdcard/a.png\"}", 62).getInt("st"));
    }

    @Test
    public void malformedParamsStartNothing() {
        ShadowApplication app = startGame(true);
        // "{title:" does not parse, and nothing is started, neither the share app nor the entry
        // screen.
        DordeLorHelper.doShareByParams("{title:", 63);
        GameHost.idle();

        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void withoutShareAppOpensTheDownloadPage() {
        ShadowApplication app = startGame(false);
        DordeLorHelper.doShareByParams("{\"title\":\"t\"}", 64);
        GameHost.idle();

        Intent page = app.getNextStartedActivity();
        assertEquals(MLifeWebActivity.class.getName(), page.getComponent().getClassName());
        MLifeWebActivity web = Robolectric.buildActivity(MLifeWebActivity.class, page).setup().get();
        // The web view is reached as the first child of the content view, and its last loaded url
        // is then compared.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(MLifeWebActivity.DOWNLOAD_URL, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void malformedAnswerOrNoneTellsFailure() throws Exception {
        ShadowApplication app = startGame(true);
        share(app, "{\"title\":\"t\"}", 65);
        // The answer goes to a newly built entry screen, not the one left by share. "not json"
        // yields -3.
        answer("not json");
        assertEquals("-3", GameHost.awaitLua(65));

        share(app, "{\"title\":\"t\"}", 66);
        // With no res extra, the entry screen is paused and resumed, and handle 66 still gets -3.
        answer(null).pause().resume();
        assertEquals("-3", GameHost.awaitLua(66));
    }
}
