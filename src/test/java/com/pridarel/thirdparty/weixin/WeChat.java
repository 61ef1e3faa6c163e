package com.pridarel.thirdparty.weixin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;

/**
 * WeChat on the test device: installed or not, and its answers arriving at WXEntryHandler.
 */
final class WeChat {

    static void install(Context context) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(context.getPackageManager()).installPackage(wechat);
    }

    static void answer(BaseResp resp) {
        Robolectric.buildActivity(WXEntryHandler.class).setup().get().onResp(resp);
    }
}
