package com.pridarel.h5;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pridarel.api.PortraitGameWebView;
import com.pridarel.pay.PayApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands an H5 order to its pay page, which PortraitGameWebView opens from the order's url; the
 * page tells PayApi the pay type's result when it closes.
 */
public class H5Api {
	private static final String TAG = "H5Api";

	public static void agent(Context context, String type, String json) {
		try {
			JSONObject order = new JSONObject(json);
			Intent intent = new Intent(context, PortraitGameWebView.class);
			intent.putExtra("url", order.getString("url"));
			intent.putExtra("title", order.optString("title"));
			intent.putExtra("payType", type);
			context.startActivity(intent);
		} catch (JSONException e) {
			Log.e(TAG, type + " order without url: " + json, e);
			PayApi.onPayResult(type, -1);
		}
	}
}
