package com.pridarel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import pridarel.games.AppActivity;

/**
 * Device state that the running game activity sends to the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.class)
public class DeviceStateTest {

    @Before
    public void clearEngine() {
        GameHost.engine.clear();
    }

    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void connectivityChangesSendTheNetworkType() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent change = new Intent("android.net.conn.CONNECTIVITY_CHANGE");

        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        game.sendBroadcast(change);
        GameHost.idle();
        assertTrue(NativeHelper.isNetworkConnected());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        game.sendBroadcast(change);
        GameHost.idle();
        shadowOf(cm).setActiveNetworkInfo(null);
        game.sendBroadcast(change);
        GameHost.idle();
        assertFalse(NativeHelper.isNetworkConnected());

        assertEquals(Arrays.asList("network 1", "network 2", "network 0"), GameHost.engine);
    }

    @Test
    public void batteryBroadcastSendsStatusAndLevel() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING).putExtra("level", 80));
        GameHost.idle();

        assertEquals(Arrays.asList("battery " + (2 << 16 | 80)), GameHost.engine);
        assertEquals(80, NativeHelper.getBatteryLevel());
    }

    @Test
    public void pauseCallAndResumeSendTheUserState() {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        TelephonyManager tm = (TelephonyManager) game.get().getSystemService(Context.TELEPHONY_SERVICE);

        game.pause();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        GameHost.idle();
        game.resume();
        GameHost.idle();

        assertEquals(Arrays.asList("phone 2", "phone 3", "phone 1"), GameHost.engine);
    }

    @Test
    public void networkChangesWhilePausedAreDropped() {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        game.pause();
        GameHost.idle();
        GameHost.engine.clear();
        game.get().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        GameHost.idle();

        assertEquals(Arrays.asList(), GameHost.engine);
    }
}
