/*
 * Handles the wechatH5 pay type by passing each order's original JSON, unchanged, to H5Api.agent
 * with the current Cocos2dx context and PAY_TYPE; initCfg and onPayResult do nothing here.
 */
package com.pridarel.thirdparty.h5pay;

import com.pridarel.h5.H5Api;
import com.pridarel.pay.IPayInterface;
import com.pridarel.pay.OrderBean;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WXPay implements IPayInterface {

    static final String PAY_TYPE = "wechatH5";

    @Override
    public void initCfg(String jsonArgs) {
    }

    @Override
    public void doPayReq(OrderBean order) {
        String agentJson = order.getOriginJsonStr();
        H5Api.agent(Cocos2dxActivity.getContext(), PAY_TYPE, agentJson);
    }

    @Override
    public void onPayResult(String data, int status) {
    }

    @Override
    public String getType() {
        return PAY_TYPE;
    }
}
