package com.pridarel.pay;

/**
 * An order as the game gave it.
 */
public class OrderBean {
	private final String mOriginJsonStr;

	private OrderBean(String jsonStr) {
		mOriginJsonStr = jsonStr;
	}

	public static OrderBean create(String jsonStr) {
		return new OrderBean(jsonStr);
	}

	public String getOriginJsonStr() {
		return mOriginJsonStr;
	}
}
