package com.pridarel.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GpsUtil {

	/**
	 * True when the GPS or the network location provider is on.
	 */
	public static boolean isOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Opens the system's location settings from the game activity.
	 */
	public static void openGPSSetting() {
		Cocos2dxActivity.getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
