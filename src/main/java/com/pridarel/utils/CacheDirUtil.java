package com.pridarel.utils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CacheDirUtil {

	/**
	 * The app's directory on external storage, for the game's downloads and cache.
	 */
	public static String getExternalDirectory() {
		return Cocos2dxActivity.getContext().getExternalFilesDir(null).getAbsolutePath();
	}
}
