/*
 * Checks PushHelper after the game activity has started: alias binding on login and logout, the
 * refusal of a second setTag made at once, turning push off and on, and the click and offline
 * messages handed to the game. Each test sets up AppActivity first. The delivered-message test
 * also runs CustomPushIntentService with a payload extra.
 */
package com.pridarel.thirdparty.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.getui.CustomPushIntentService;
import com.igexin.sdk.GTIntentService;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pridarel.games.AppActivity;

/**
 * The push jobs, after the game activity's onMainCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void bindsAndUnbindsTheUsersAlias() {
        Robolectric.buildActivity(AppActivity.class).setup();

        assertTrue(PushHelper.login("player1"));
        assertTrue(PushHelper.logout("player1"));
        // An empty user name returns false and shows a toast instead of binding.
        assertFalse(PushHelper.login(""));
        assertEquals("推送设备绑定, 用户名不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setTagRefusesASecondCallAtOnce() {
        Robolectric.buildActivity(AppActivity.class).setup();

        // Tags are passed as one string joined by "|", and the first call succeeds.
        assertTrue(PushHelper.setTag("a|b"));
        // A call right after the first is refused, and its reason must be the latest entry logged
        // under the PushHelper tag.
        assertFalse(PushHelper.setTag("c"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PushHelper");
        assertEquals("设置标签失败, 频率过快, 两次间隔应大于1s", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void stopPushServiceTurnsPushOffAndOn() {
        Robolectric.buildActivity(AppActivity.class).setup();

        PushHelper.setStopPushService(true);
        // A new PushHelper is made for each read, so the state set through the static setter shows
        // in any instance.
        assertFalse(new PushHelper().isPushTurnedOn());
        PushHelper.setStopPushService(false);
        assertTrue(new PushHelper().isPushTurnedOn());
    }

    @Test
    public void notificationClickMessageReachesTheGame() {
        Robolectric.buildActivity(AppActivity.class, new Intent().putExtra("push_click_msg", "local")).setup();
        assertEquals("local", PushHelper.getClickRemoteNotifyMsg());

        // When the launch intent has both extras, "parm" wins over "push_click_msg".
        Robolectric.buildActivity(AppActivity.class,
                new Intent().putExtra("parm", "remote").putExtra("push_click_msg", "local")).setup();
        assertEquals("remote", PushHelper.getClickRemoteNotifyMsg());
    }

    @Test
    public void deliveredMessageIsTheOfflineMessage() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The payload goes in as UTF-8 bytes under the SDK's payload key and must come back as the
        // same text.
        Intent pushed = new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, "满桌".getBytes(StandardCharsets.UTF_8));
        // startCommand with flags 0 and start id 1 hands the intent to the service as a start
        // request.
        Robolectric.buildService(CustomPushIntentService.class, pushed).create().startCommand(0, 1);

        assertEquals("满桌", PushHelper.getOfflineNotifyMsg());
    }
}
