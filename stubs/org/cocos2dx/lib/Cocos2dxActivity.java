/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is the host program and is not part
 * of this project): it keeps the running game activity, tells Cocos2dxHelper when it is visible
 * and can keep the screen on. There is no GL view and no renderer.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cocos2dxHelper.sActivityVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Cocos2dxHelper.sActivityVisible = false;
    }

    public void setKeepScreenOn(boolean value) {
        if (value) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
