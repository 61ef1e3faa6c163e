package com.obnetra.share.sdk;

import android.app.Activity;
import android.content.Intent;

public interface IMShareApi {

    void share(Activity activity, ShareContent shareContent, MShareListener listener);

    void setShareFail();

    void handleIntent(Intent data, Activity activity);
}
