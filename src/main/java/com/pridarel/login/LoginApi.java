/*
 * Resolves a login provider class by name through reflection on the UI thread and forwards login
 * or logout requests to it with a JSON argument string. Outcomes come back through onLoginResult
 * or onLogoutResult, which pass a string to the registered Lua function handle on the GL thread
 * and then release it. Both outcomes share the single mListener slot and each one consumes it, so
 * Lua must call addScriptListener again before every request whose result it wants.
 */
package com.pridarel.login;

import android.util.Log;

import com.pridarel.utils.ToastUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class LoginApi {
	/**
	 * Lua function handle from the bridge; 0 means no listener, and a nonzero handle stays owned
	 * here until it is released.
	 */
	private static int mListener = 0;

	/**
	 * Returns null when the class cannot be loaded, after printing the stack trace.
	 */
	private static Class<?> getClass(String clsName) {
		Class<?> cls = null;
		try {
			cls = Class.forName(clsName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cls;
	}

	// Prefers a static getInstance() singleton, falls back to the no-arg constructor
	private static ILoginInterface create(String clsName)
	{
		Class<?> cls = getClass(clsName);
		if(cls == null)
		{
			return null;
		}
		ILoginInterface obj = null;
		try
		{
			// getMethod finds only public methods, and invoke ignores its first argument for a
			// static method, so passing cls works.
			Method method=cls.getMethod("getInstance");
			obj =(ILoginInterface) method.invoke(cls);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		// Reached when getInstance is missing, inaccessible, threw, or returned null; newInstance
		// then needs an accessible no-arg constructor.
		if(obj == null)
		{
			try {
				obj = (ILoginInterface)cls.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	public static void doLogin(final String clsName, final String jsonArgs) {
		Cocos2dxHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ILoginInterface obj = create(clsName);
				if(obj != null)
				{
					obj.doLoginReq(jsonArgs);
				}
				else
				{
					ToastUtil.showToast(Cocos2dxActivity.getContext(), "不支持的登录方式："+clsName);
				}
			}
		});
    }
	
	public static void onLoginResult(final String luaRet)
	{
		// With no listener registered, the result is dropped silently.
		if(mListener != 0)
		{
			// The handle is taken now, so a second result before the GL thread runs is dropped.
			final int tListener = mListener;
			mListener = 0;
			Cocos2dxHelper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					int ret = Cocos2dxLuaJavaBridge.callLuaFunctionWithString(tListener, luaRet);
					Log.e("onLoginResult", tListener + " " + ret);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(tListener);
					// A negative value from the bridge call is treated as a failed Lua call and
					// shown to the user.
					if(ret<0) {
						Log.e("", "call lua ret "+ret);
						ToastUtil.showToast(Cocos2dxActivity.getContext(), "未知授权结果！");
					}
				}
			});
		}
	}

	
	public static void doLogout(final String clsName, final String jsonArgs) {
		Cocos2dxHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ILoginInterface obj = create(clsName);
				if(obj != null)
				{
					obj.doLogoutReq(jsonArgs);
				}
				else
				{
					// Unlike a failed login, an unknown logout class is only logged and the user
					// sees nothing.
					Log.e("onLogoutResult", "登出类查找失败 clsName="+clsName);
				}
			}
		});
    }
	public static void onLogoutResult(final String luaRet)
	{
		if(mListener != 0)
		{
			final int tListener = mListener;
			mListener = 0;
			Cocos2dxHelper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					int ret = Cocos2dxLuaJavaBridge.callLuaFunctionWithString(tListener, luaRet);
					Log.e("onLogoutResult", tListener + " " + ret);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(tListener);
					if(ret<0) {
						Log.e("", "call lua ret "+ret);
						ToastUtil.showToast(Cocos2dxActivity.getContext(), "登出失败请重试！");
					}
				}
			});
		}
	}

	public static void addScriptListener(int listener_){
		// Releases any previous handle first, so replacing a listener does not leak it.
		removeScriptListener();
		mListener = listener_;
	}
	public static void removeScriptListener() {
		if(mListener != 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(mListener);
			mListener = 0;
		}
	}
	
}
