package com.pridarel.pay;

/**
 * A pay channel, created by PayApi from its class name.
 */
public interface IPayInterface {
	void initCfg(String jsonArgs);
	void doPayReq(OrderBean order);
	void onPayResult(String data, int status);
	String getType();
}
