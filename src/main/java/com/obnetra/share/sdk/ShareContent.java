/*
 * Plain data holder for one share request; MShareApiImpl writes every field into the JSON payload,
 * and the string fields start empty rather than null.
 */
package com.obnetra.share.sdk;

import com.obnetra.share.sdk.model.ShareType;

/**
 * The share type has no default here; MShareApiImpl replaces null with ShareType.WEB at share
 * time.
 */
public class ShareContent {

    /**
     * 分享类型
     */
    public ShareType mShareType;
    /**
     * App Icon
     */
    public String mAppIcon = "";
    /**
     * App Name
     */
    public String mAppName = "";
    /**
     * 标题
     */
    public String mTitle = "";
    /**
     * 内容
     */
    public String mContent = "";
    /**
     * 跳转包名
     */
    public String mAndroidPackage = "";
    /**
     * 图片地址
     */
    public String mImagePath = "";
    /**
     * ios下载地址
     */
    public String miOSDownPath = "";
    /**
     * android下载地址
     */
    public String mAndroidDownPath = "";
    /**
     * 其他
     */
    public String mOtherExtra = "";

    /**
     * iOS 跳转参数
     */
    public String miOSJumpParam = "";

    /**
     * Android 跳转参数
     */
    public String mAndroidJumpParam = "";

}
