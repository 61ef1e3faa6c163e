/*
 * Stand-in for the Cocos2d-x engine's helper (the engine is a host, not rebuilt). There is no
 * GL thread here: runOnGLThread posts the task to the main looper, as runOnUiThread does on the
 * game activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    static boolean sActivityVisible = false;

    public static Activity getActivity() {
        return (Activity) Cocos2dxActivity.getContext();
    }

    public static void runOnUiThread(Runnable r) {
        getActivity().runOnUiThread(r);
    }

    public static void runOnGLThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static boolean isActivityVisible() {
        return sActivityVisible;
    }
}
