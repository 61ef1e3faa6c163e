/*
 * Shares text or images to another app through explicit send intents and reports the outcome to a
 * Lua callback. shareBySystem parses a JSON array of file paths into media-store URIs. It then
 * chooses an intent builder by share type: type 0 sends text or a single image, and type 1 sends
 * one or more images. If an intent was built and its activity started, status 0 is reported;
 * otherwise status -1 is. Either way the callback handle is used once and then released.
 */
package com.pridarel.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;

public class ShareBySystemUtil {
	private static final String TAG = "ShareBySystemUtil";

	private static final String SHARE_TYPE_TEXT = "text/*";
	private static final String SHARE_TYPE_IMAGE = "image/*";

	public static Uri getShareUriByPath(Context context, String path){
		Uri uri = null;
		try {
			// Copies the image into the media store so the receiving app gets a content URI
			// instead of a raw file path; a missing file is logged and yields null, and an image
			// that the media store cannot store yields null too.
			String inserted = MediaStore.Images.Media.insertImage(context.getContentResolver(), path, "image", null);
			if (inserted != null) {
				uri = Uri.parse(inserted);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "share img path error: " + path);
		}
		return uri;
	}

	/**
	 * Turns a JSON array of file paths into content URIs, skipping paths that yield no URI, so the
	 * list can be shorter than the array. Null, empty or malformed JSON gives an empty list.
	 */
	private static ArrayList<Uri> getImgPathsByJson(Activity activity, String imgPathJson) {
		ArrayList<Uri> list = new ArrayList<Uri>();
		if (imgPathJson != null && !"".equals(imgPathJson)) {
			JSONArray jsonAry;
			try {
				Log.i("zqdebug", "imgPathJson====" + imgPathJson);
				jsonAry = new JSONArray(imgPathJson);
				for (int i = 0; i < jsonAry.length(); i++) {
					String imgPath = (String) jsonAry.get(i);
					Uri uri = getShareUriByPath(activity, imgPath);
					if(uri != null){
						list.add(uri);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Text wins over image. With non-empty content a text intent is built and img is ignored. With
	 * empty content the image is sent, and with no image either, null is returned, which the
	 * caller reports as failure.
	 */
	private static Intent getShareWechatFriendIntent(Activity activity, String content, Uri img) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		if (content == null || "".equals(content)) {
			intent.setType(SHARE_TYPE_IMAGE);
			if(img == null){
				intent = null;
			}else{
				intent.putExtra(Intent.EXTRA_STREAM, img);
			}
		} else {
			intent.setType(SHARE_TYPE_TEXT);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			intent.putExtra("Kdescription", content);
		}
		return intent;
	}

	/**
	 * Needs at least one image, otherwise it returns null. One image uses ACTION_SEND with a
	 * single stream, while two or more use ACTION_SEND_MULTIPLE with the whole list. Optional text
	 * rides along, but the type stays image.
	 */
	private static Intent getShareWechatLineIntent(Activity activity, String content, ArrayList<Uri> imgs) {
		Intent intent = null;
		if(imgs == null || imgs.size() < 1){
			Log.e(TAG, "ShareWechatLineIntent imgs size < 1");
		}else{
			if (imgs.size() > 1) {
				intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imgs);
			} else {
				intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, imgs.get(0));
			}
			if (content != null && !"".equals(content)) {
				intent.putExtra(Intent.EXTRA_TEXT, content);
				intent.putExtra("Kdescription", content);
			}
			intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
			intent.setType(SHARE_TYPE_IMAGE);
		}
		return intent;
	}

	public static void shareBySystem(final Activity activity, int shareType, String content, String imgPathJson, final int callback) {
		Intent shareIntent = null;
		ArrayList<Uri> imgs = getImgPathsByJson(activity, imgPathJson);
		// Type 0 gets only the first image URI and type 1 gets all of them. Any other value leaves
		// the intent null, so it is reported as failure.
		switch (shareType) {
		case 0:
			Uri uri = null;
			if(imgs != null && imgs.size() > 0){
				uri = imgs.get(0);
			}
			shareIntent = getShareWechatFriendIntent(activity, content, uri);
			break;
		case 1:
			shareIntent = getShareWechatLineIntent(activity, content, imgs);
			break;
		}
		if(shareIntent != null){
			try {
				activity.startActivity(shareIntent);
			} catch (ActivityNotFoundException e) {
				// WeChat is not installed or is disabled: the failure below is reported instead.
				Log.e(TAG, "share activity not found", e);
				shareIntent = null;
			}
		}
		if(shareIntent != null){
			// Success is reported after a fixed 2000 ms on a background thread and then handed to
			// the GL thread. Lua therefore sees status 0 once the share activity has started, not
			// when sharing finishes.
			new Thread(new Runnable() {  
				@Override  
				public void run() {  
					try { 
						Thread.sleep(2000);
						Cocos2dxHelper.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								String lua_ret = "return { status=0 }";
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, lua_ret);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();  
					}
				}
			}).start();  
		}else{
			// Failure is reported at once on the calling thread rather than the GL thread. In both
			// branches the callback is released right after its single call.
			String lua_ret = "return { status=-1 }";
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, lua_ret);
			Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
		}
	}
	
	
	
}
