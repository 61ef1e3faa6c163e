/*
 * Starts a share in an external app: when MShareTool finds that app, share opens
 * MLifeEntryActivity and then sends an ACTION_VIEW intent whose mostone URI carries the request as
 * URL-encoded JSON; otherwise it opens MLifeWebActivity. The listener from share is kept in a
 * field, so handleIntent or setShareFail on the same instance can later deliver a BeanMResp to it.
 */
package com.obnetra.share.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obnetra.share.sdk.model.BeanMResp;
import com.obnetra.share.sdk.model.ShareType;
import com.obnetra.share.sdk.ui.MLifeEntryActivity;
import com.obnetra.share.sdk.ui.MLifeWebActivity;
import com.obnetra.share.sdk.utils.MLog;
import com.obnetra.share.sdk.utils.TextUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MShareApiImpl implements IMShareApi {

    /**
     * Set by each share call and cleared only after handleIntent delivers a parsed result; failure
     * paths leave it set.
     */
    private MShareListener mListener;

    @Override
    public void share(Activity activity, ShareContent shareContent, MShareListener listener) {

        mListener = listener;
        // A missing context is only logged, and sharing continues.
        if (MConfigure.getContext() == null) {
            MLog.e("无法获取到Application 请检查 MConfigure.init 初始化");
        }

        if (activity == null) {
            MLog.e("activity is null");
            return;
        }

        if (MShareTool.checkMLifeApp(activity)) {

            try {
                Intent intent = new Intent(activity, MLifeEntryActivity.class);
                activity.startActivity(intent);
                // Marks on the factory singleton that a share has started, right after the entry
                // activity is launched.
                MApiFactory.getInstance().isStartShare = true;

                // An empty package name falls back to the caller's own package, and a null type
                // falls back to WEB; both defaults are written into the caller's ShareContent.
                if (TextUtils.ckIsEmpty(shareContent.mAndroidPackage)) {
                    MLog.e("未设置Android应用包名,使用当前应用包名");
                    shareContent.mAndroidPackage = MShareTool.getAppPackageName(activity);
                }

                if (shareContent.mShareType == null) {
                    MLog.e("未设置分享类型ShareType,默认使用ShareType.WEB类型");
                    shareContent.mShareType = ShareType.WEB;
                }
                Intent intentShare = new Intent(Intent.ACTION_VIEW);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ai", shareContent.mAppIcon);
                jsonObject.put("an", shareContent.mAppName);
                jsonObject.put("mt", shareContent.mTitle);
                jsonObject.put("mc", shareContent.mContent);
                jsonObject.put("mi", shareContent.mImagePath);
                jsonObject.put("da", shareContent.mAndroidDownPath);
                jsonObject.put("di", shareContent.miOSDownPath);
                jsonObject.put("st", shareContent.mShareType.getType());
                jsonObject.put("ja", shareContent.mAndroidJumpParam);
                jsonObject.put("ji", shareContent.miOSJumpParam);
                jsonObject.put("ap", shareContent.mAndroidPackage);
                jsonObject.put("oe", shareContent.mOtherExtra);
                // The JSON is URL-encoded as UTF-8 so it fits in one query parameter; for example,
                // {"mt":"a b"} becomes p=%7B%22mt%22%3A%22a+b%22%7D.
                String extra = String.format("mostone://life.com/share?p=%s", URLEncoder.encode(jsonObject.toString(), "UTF-8"));
                MLog.d(extra);
                intentShare.setData(Uri.parse(extra));
                activity.startActivity(intentShare);
            } catch (Exception e) {
                // Any exception here, such as no handler for the URI or a JSON error, ends in a -3
                // result.
                MLog.e("有趣打开失败,请检查app是否安装");
                e.printStackTrace();
                setShareFail();
            }

        } else {
            //下载有趣
            try {
                Intent intent = new Intent(activity, MLifeWebActivity.class);
                activity.startActivity(intent);
            } catch (Exception e) {
                MLog.e("无法跳转有趣下载MLifeWebActivity ,请检查AndroidManifest.xml是否配置");
                e.printStackTrace();
                setShareFail();
            }

        }
    }

    /**
     * 拉有趣分享失败
     */
    @Override
    public void setShareFail() {
        // Failure is reported as resCode -3 with no extra, and nothing happens when no listener is
        // set.
        BeanMResp bean = new BeanMResp();
        bean.resCode = -3;
        if (mListener != null) {
            mListener.onResult(bean);
        }
    }

    @Override
    public void handleIntent(Intent data, Activity activity) {
        if (data == null || activity == null) {
            MLog.e("初始化 handleIntent 异常");
            setShareFail();
            return;
        }

        // The result must be a res extra holding JSON with an int code and a string extra; a
        // missing or malformed value ends in the catch.
        String res = data.getStringExtra("res");
        try {
            JSONObject jsonObject = new JSONObject(res);
            BeanMResp bean = new BeanMResp();
            bean.resCode = jsonObject.getInt("code");
            bean.resExtra = jsonObject.getString("extra");
            if (mListener != null) {
                mListener.onResult(bean);
            }
            // Because the listener is cleared, a repeated call with the same data reaches no one.
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("解析分享结果失败");
            setShareFail();
        }
    }
}
