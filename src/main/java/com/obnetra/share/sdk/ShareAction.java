/*
 * Fluent builder that collects share fields into one ShareContent, plus a listener, and hands both
 * to the share API from MApiFactory. Each with method sets one field and returns this, so calls
 * can be chained, and a later call for the same field overwrites the earlier value. share may be
 * called more than once; each call reuses the same ShareContent, including any package or type
 * defaults an earlier share filled in.
 */
package com.obnetra.share.sdk;

import android.app.Activity;

import com.obnetra.share.sdk.model.ShareType;

public class ShareAction {

    private final Activity mActivity;
    /**
     * This object is passed by reference, so defaults that MShareApiImpl sets end up here.
     */
    private ShareContent mShareContent = new ShareContent();
    private MShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withAppIcon(String appIcon) {
        mShareContent.mAppIcon = appIcon;
        return this;
    }

    public ShareAction withAppName(String appName) {
        mShareContent.mAppName = appName;
        return this;
    }

    public ShareAction withTitle(String title) {
        mShareContent.mTitle = title;
        return this;
    }

    public ShareAction withContent(String content) {
        mShareContent.mContent = content;
        return this;
    }

    public ShareAction withImagePath(String imagePath) {
        mShareContent.mImagePath = imagePath;
        return this;
    }


    public ShareAction withiOSDownPath(String iOSDownPath) {
        mShareContent.miOSDownPath = iOSDownPath;
        return this;
    }

    public ShareAction withAndroidDownPath(String androidDownPath) {
        mShareContent.mAndroidDownPath = androidDownPath;
        return this;
    }

    public ShareAction withAndroidPackage(String androidPackage) {
        mShareContent.mAndroidPackage = androidPackage;
        return this;
    }

    /**
     * iOS 跳转参数
     */
    public ShareAction withiOSJumpParam(String iOSJumpParam) {
        mShareContent.miOSJumpParam = iOSJumpParam;
        return this;
    }

    /**
     * Android 跳转参数
     */
    public ShareAction withAndroidJumpParam(String androidJumpParam) {
        mShareContent.mAndroidJumpParam = androidJumpParam;
        return this;
    }

    public ShareAction withShareType(ShareType shareType) {
        mShareContent.mShareType = shareType;
        return this;
    }

    public ShareAction withOtherExtra(String otherExtra) {
        mShareContent.mOtherExtra = otherExtra;
        return this;
    }

    /**
     * The listener is only stored here and is handed over when share runs, so setting it after
     * share has no effect on that call.
     */
    public ShareAction setCallBack(MShareListener shareListener) {
        mListener = shareListener;
        return this;
    }

    public void share() {
        MApiFactory.getInstance().createMShareApi().share(mActivity, mShareContent, mListener);
    }

}
