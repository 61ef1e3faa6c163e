/*
 * Payments follow the same pattern as the login bridge: doPay resolves an IPayInterface by class
 * name on the UI thread, gives it the config JSON, then passes an OrderBean built from the
 * argument JSON. onPayResult delivers the outcome once to the registered Lua handle on the GL
 * thread and then releases it. Its mListener slot is separate from the login one, so login and
 * payment listeners do not replace each other.
 */
package com.pridarel.pay;

import com.pridarel.utils.ToastUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PayApi {
	private static int mListener = 0;
	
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
	private static IPayInterface create(String clsName)
	{
		Class<?> cls = getClass(clsName);
		if(cls == null)
		{
			return null;
		}
		IPayInterface obj = null;
		try
		{
			Method method=cls.getMethod("getInstance");
			obj =(IPayInterface) method.invoke(cls);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		if(obj == null)
		{
			try {
				obj = (IPayInterface)cls.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	public static void doPay(final String clsName, final String jsonArgs, final String jsonCfg) {
		Cocos2dxHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IPayInterface obj = create(clsName);
				if(obj != null)
				{
					// The config goes in before the order, so the provider already has it when
					// doPayReq runs.
					obj.initCfg(jsonCfg);
					obj.doPayReq(OrderBean.create(jsonArgs));
				}
				else
				{
					ToastUtil.showToast(Cocos2dxActivity.getContext(), "不支持的支付方式："+clsName);
				}
			}
		});
    }
	public static void onPayResult(final String type,final int status)
	{
		if(mListener != 0)
		{
			// The handle is taken now, so a listener registered before the GL thread runs keeps
			// the next result.
			final int tListener = mListener;
			mListener = 0;
			Cocos2dxHelper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
                    // Builds a Lua chunk that returns a table; for type "card" and status 1 the
                    // string is: return { status=1,type="card"}
                    String lua_ret = "return { status=" + status + ",type=\""+ type + "\"}";
					// Unlike the login bridge, the return value of this call is not checked, so a
					// failed Lua call shows nothing to the user.
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(tListener, lua_ret);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(tListener);
				}
			});
		}
	}
	/**
	 * Releases any earlier handle before storing the new one.
	 */
	public static void addScriptListener(int listener_){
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
