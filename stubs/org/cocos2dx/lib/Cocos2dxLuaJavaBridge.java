/*
 * Stand-in for the Cocos2d-x Lua bridge (the engine and its Lua state are the host, not rebuilt).
 * There is no Lua here: each call writes one log line, tag Cocos2dxLuaJavaBridge, with the
 * function handle and the string, which is where tests and runs read what the game was told.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "call " + luaFunctionId + " " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "release " + luaFunctionId);
        return 0;
    }
}
