/*
 * Follows a local notification from NativeHelper.registLocalNotification to the alarm it
 * schedules, then to the notification posted when that alarm fires, then to the click intent that
 * reopens AppActivity so that getLocalNotifyMsg returns that notification's message. The
 * registration JSON carries notifyId, title, content, notifyMsg, and delayTime and repeatTime in
 * seconds. Other tests cover cancelling by id, repeating alarms, and the notification permission
 * and settings page.
 */
package com.pridarel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.pridarel.api.GameHost;
import com.pridarel.api.NativeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import pridarel.games.AppActivity;

/**
 * Local notifications, from registering through the alarm to the click that opens the game.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    @Test
    public void alarmPostsTheNotificationWhoseClickGivesTheMessage() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        // clickNotifyMsg is static, so it is emptied first, and the first read then gives "error".
        NativeHelper.clickNotifyMsg = "";
        assertEquals("error", NativeHelper.getLocalNotifyMsg());

        // An empty registration string schedules nothing.
        NativeHelper.registLocalNotification("");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        long now = System.currentTimeMillis();
        NativeHelper.registLocalNotification(
                "{\"notifyId\":7,\"title\":\"T\",\"content\":\"C\",\"delayTime\":60,\"notifyMsg\":\"m\"}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // delayTime 60 puts the trigger at now + 60 × 1000 = now + 60000 ms, with 2000 ms allowed
        // for time passing between reading now and the call.
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 2000);

        alarms.fireAlarm(alarm);
        GameHost.idle();
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under its notifyId, 7.
        Notification posted = shadowOf(nm).getNotification(7);
        assertEquals("T", shadowOf(posted).getContentTitle().toString());
        Intent click = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), click.getComponent().getClassName());
        // The click intent targets AppActivity with the action "push_click".
        assertEquals("push_click", click.getAction());

        // A later notification leaves the earlier one's click its own message.
        NativeHelper.registLocalNotification("{\"notifyId\":8,\"delayTime\":90,\"notifyMsg\":\"n\"}");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        GameHost.idle();
        // The game is reopened from notification 7's saved click intent, not from notification
        // 8's.
        Robolectric.buildActivity(AppActivity.class, shadowOf(posted.contentIntent).getSavedIntent()).setup();
        assertEquals("m", NativeHelper.getLocalNotifyMsg());
    }

    @Test
    public void cancelRemovesTheAlarm() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        NativeHelper.registLocalNotification("{\"notifyId\":7,\"delayTime\":60}");
        NativeHelper.registLocalNotification("{\"notifyId\":8,\"delayTime\":60}");

        // Cancelling id 7 leaves only the alarm for id 8.
        NativeHelper.cancelLocalNotification(7);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void repeatTimeMakesARepeatingAlarm() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        NativeHelper.registLocalNotification("{\"notifyId\":9,\"delayTime\":60,\"repeatTime\":86400}");

        // repeatTime 86400 becomes an interval of 86400 × 1000 = 86400000 ms.
        assertEquals(86400000L, alarms.peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void notificationPermissionIsAnsweredAndItsSettingsOpened() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Notifications are allowed on the Robolectric device, so the check returns true.
        assertTrue(NativeHelper.checkCanNotification());

        NativeHelper.gotoNotificationSetting();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The settings intent names the app through the "app_package" extra as well as through the
        // app notification settings action.
        assertEquals(game.getPackageName(), settings.getStringExtra("app_package"));
    }
}
