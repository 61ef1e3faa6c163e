package com.pridarel.api;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * What the game is told: NativeHelper's native calls, recorded by this shadow of them, and the
 * Lua calls that the engine stand-in logs.
 */
@Implements(NativeHelper.class)
public class GameHost {
    public static final List<String> engine = new ArrayList<String>();

    @Implementation
    protected static void nativeOnNetworkChangeNotify(int state) {
        engine.add("network " + state);
    }

    @Implementation
    protected static void nativeOnBatteryChangeNotify(int level) {
        engine.add("battery " + level);
    }

    @Implementation
    protected static void nativeOnPhoneStateChangeNotify(int state) {
        engine.add("phone " + state);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The string that Lua handle was called with, waiting up to ten seconds while the main
     * looper runs; null when it was not called.
     */
    public static String awaitLua(int handle) throws InterruptedException {
        String prefix = "call " + handle + " ";
        for (int i = 0; i < 100; i++) {
            idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
                if (item.msg.startsWith(prefix)) {
                    return item.msg.substring(prefix.length());
                }
            }
            Thread.sleep(100);
        }
        return null;
    }
}
