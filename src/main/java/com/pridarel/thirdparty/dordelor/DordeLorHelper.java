/*
 * Sends a share request from Lua to a third-party share SDK and reports the SDK's result code back
 * to a Lua function. onMainCreate must run first, because it stores the activity that each share
 * is built on and initialises the SDK. doShareByParams reads optional fields from a JSON string on
 * the UI thread, builds and starts a ShareAction, and keeps the Lua handle in shareCallbackFunc.
 * The SDK listener posts the result to the GL thread, calls the Lua function with the code as a
 * string, and then releases and clears the handle.
 */
package com.pridarel.thirdparty.dordelor;

import android.app.Activity;
import android.content.Context;

import com.obnetra.share.sdk.MConfigure;
import com.obnetra.share.sdk.MShareListener;
import com.obnetra.share.sdk.ShareAction;
import com.obnetra.share.sdk.model.BeanMResp;
import com.obnetra.share.sdk.model.ShareType;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class DordeLorHelper {

	private static final String TAG = "DordeLorHelper";
	/**
	 * Null until onMainCreate runs; every ShareAction is built on it.
	 */
	private static Activity mActivity = null;

	/**
	 * ctx must be an Activity, or the cast throws ClassCastException; the SDK is initialised with
	 * its Application.
	 */
	public static void onMainCreate(Context ctx) {
		mActivity = (Activity) ctx;
		MConfigure.debug(false);
		MConfigure.init(mActivity.getApplication());
	}

	/**
	 * callback is a Lua function handle, and 0 means no listener is attached; the work runs on the
	 * UI thread.
	 */
	public static void doShareByParams(final String params, final int callback) {
		Cocos2dxHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObj = new JSONObject(params);
					String appIcon = "";
					String appName = "";
					String title = "";
					String content = "";
					String imagePath = "";
					String returnContent = "";
					String extraStr = "";
					String downloadPath = "";
					// A missing key keeps its empty default, and empty values are skipped below,
					// so a key holding "" acts the same as an absent key.
					if(jsonObj.has("appIcon")) {
						appIcon = jsonObj.getString("appIcon");
					}
					if(jsonObj.has("appName")) {
						appName = jsonObj.getString("appName");
					}
					if(jsonObj.has("title")) {
						title = jsonObj.getString("title");
					}
					if(jsonObj.has("content")) {
						content = jsonObj.getString("content");
					}
					if(jsonObj.has("imagePath")) {
						imagePath = jsonObj.getString("imagePath");
					}
					if(jsonObj.has("returnContent")) {
						returnContent = jsonObj.getString("returnContent");
					}
					if(jsonObj.has("extra")) {
						extraStr = jsonObj.getString("extra");
					}
					if(jsonObj.has("downloadPath")) {
						downloadPath = jsonObj.getString("downloadPath");
					}
					
					// Only one handle is kept, so a later share releases and replaces it; the share
					// SDK then answers only the later share's listener.
					if (shareCallbackFunc != 0) {
						Cocos2dxLuaJavaBridge.releaseLuaFunction(shareCallbackFunc);
					}
					shareCallbackFunc = callback;
					ShareAction shareAction = new ShareAction(mActivity);
					// The title picks the type: {"imagePath":"/a.png"} has no title and is shared
					// as IMAGE, while any non-empty title makes it WEB.
					shareAction.withShareType(title.isEmpty() ? ShareType.IMAGE : ShareType.WEB);
					if(appIcon != null && !appIcon.isEmpty()) {
						shareAction.withAppIcon(appIcon);
					}
					if(appName != null && !appName.isEmpty()) {
						shareAction.withAppName(appName);
					}
					if(title != null && !title.isEmpty()) {
						shareAction.withTitle(title);
					}
					if(content != null && !content.isEmpty()) {
						shareAction.withContent(content);
					}
					if(imagePath != null && !imagePath.isEmpty()) {
						shareAction.withImagePath(imagePath);
					}
					if(returnContent != null && !returnContent.isEmpty()) {
						// The one returnContent value is set as the jump parameter for both
						// platforms; downloadPath below is used the same way.
						shareAction.withAndroidJumpParam(returnContent);
						shareAction.withiOSJumpParam(returnContent);
					}
					if(extraStr != null && !extraStr.isEmpty()) {
						shareAction.withOtherExtra(extraStr);
					}
					if(downloadPath != null && !downloadPath.isEmpty()) {
						shareAction.withAndroidDownPath(downloadPath);
						shareAction.withiOSDownPath(downloadPath);
					}
					if (shareCallbackFunc != 0) {
						shareAction.setCallBack(new MShareListener() {
							@Override
							public void onResult(BeanMResp beanMResp) {
									// The code is read on the listener's thread and then posted to
									// the GL thread, where the other Lua bridge calls in this code
									// also run.
									final int nResult = beanMResp.resCode;

									Cocos2dxHelper.runOnGLThread(new Runnable() {
										public void run() {
											// An answer after the handle was already told has no one to reach.
											if (shareCallbackFunc == 0) {
												return;
											}
											// Lua function
											String arg = nResult + "";
											Cocos2dxLuaJavaBridge.callLuaFunctionWithString(shareCallbackFunc, arg);
											Cocos2dxLuaJavaBridge.releaseLuaFunction(shareCallbackFunc);
											shareCallbackFunc = 0;
										}
									});
							}
						});
					}
					shareAction.share();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The single pending Lua handle, 0 when none; it is written on the UI thread and read and
	 * cleared on the GL thread.
	 */
	public static int shareCallbackFunc = 0;
	
}
