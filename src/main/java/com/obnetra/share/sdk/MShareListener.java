package com.obnetra.share.sdk;

import com.obnetra.share.sdk.model.BeanMResp;

public interface MShareListener {

    void onResult(BeanMResp beanMResp);
}
