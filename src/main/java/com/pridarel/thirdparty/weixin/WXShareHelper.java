/*
 * Sends WeChat share requests described by a JSON string and returns each outcome to one Lua
 * callback. doShareToWX registers the appid through registerApi, which caches one IWXAPI in
 * mWXapi, builds a web, app-link or image message, then sets sharing. The outcome reaches
 * onShareRespHandler either from WXEntryHandler.onResp or, if the app resumes while sharing is
 * still set, from onResume as CUSTOM_WX_ERROR_UNKNOWN. A listener must be added with
 * addScriptListener before the share for its result to reach Lua.
 */
package com.pridarel.thirdparty.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pridarel.utils.ImageUtil;
import com.pridarel.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class WXShareHelper {

    /**
     * Thumbnails are scaled to 150 by 150 pixels whatever the source shape.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Byte limit passed to ImageUtil.bmpToByteArray with every thumbnail: 32 * 1024 = 32768.
     */
    private static int MAX_WEIXIN_IMAGE_BYTES = 32 * 1024;
    /**
     * Lua function handle; 0 means no listener is held.
     */
    private static int mListener;
    private static IWXAPI mWXapi = null;
    private static String mAppid = "";
    /**
     * Set once a share has been dispatched and cleared by onShareRespHandler; onResume reads it.
     */
    private static boolean sharing = false;
    /**
     * Custom statuses sent next to the SDK's own error codes: 1 when the app is not installed, 2
     * when the app resumes with no reply.
     */
    public static int CUSTOM_WX_ERROR_UNINSTALL = 1;
    public static int CUSTOM_WX_ERROR_UNKNOWN = 2;

    /**
     * Holds the appid from the latest registerApi call that made a new API; WXEntryHandler builds
     * its own IWXAPI with it.
     */
    public static String getAppid() {
        return mAppid;
    }

    public boolean isWXAppInstalled() {
        // With no API registered yet the check is skipped and true is returned; a false result
        // also shows the install toast.
        boolean theRet = true;
        if (mWXapi != null) {
            if (!mWXapi.isWXAppInstalled()) {
                theRet = false;
            }
        }
        if (theRet == false) {
            ToastUtil.showToast(Cocos2dxActivity.getContext(), "请安装微信！", Toast.LENGTH_SHORT);
        }
        return theRet;
    }

    public static void doOpenWX(final String appid) {
        // Runs on the UI thread with a fresh IWXAPI for the given appid and leaves the cached
        // mWXapi untouched.
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IWXAPI wxApi = WXAPIFactory.createWXAPI(Cocos2dxActivity.getContext(), appid, false);
                if (wxApi.isWXAppInstalled()) {
                    wxApi.openWXApp();
                } else {
                    Toast.makeText(Cocos2dxActivity.getContext(), "请安装微信！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Only one listener id is kept at a time; an earlier one is released.
     */
    public static void addScriptListener(int listenerId) {
        removeScriptListener();
        mListener = listenerId;
    }

    public static void removeScriptListener() {
        // The handle is released before being set to 0, so a later call skips it and never
        // releases it twice.
        if (mListener != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mListener);
            mListener = 0;
        }
    }

    /**
     * sharing is cleared first so onResume cannot report the same share again. mListener is taken
     * now, so a listener added before the GL thread runs keeps the next result.
     */
    public static void onShareRespHandler(final int status) {
        sharing = false;
        if (mListener == 0)
            return;
        final int tListener = mListener;
        mListener = 0;
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Example: status 0 gives the Lua chunk return {status=0,type="wechat"}.
                String lua_ret = "return {status=" + status + ",type=\"wechat\"}";
                int state = Cocos2dxLuaJavaBridge.callLuaFunctionWithString(tListener, lua_ret);

                // Released after one call, so each addScriptListener serves a single result.
                Cocos2dxLuaJavaBridge.releaseLuaFunction(tListener);

                // A negative return from the bridge is logged and shown as a toast.
                if (state < 0) {
                    Log.e("", "call lua ret " + state);
                    ToastUtil.showToast(Cocos2dxActivity.getContext(), "未知结果！" + state);
                }
            }
        });
    }

    public static void doShareToWX(String jsonArg) {
        JSONObject jso;
        try {
            // Empty input or {} reports -1 at once; sharing keeps its previous value.
            if (TextUtils.isEmpty(jsonArg)) {
                onShareRespHandler(-1);
            } else {
                jso = new JSONObject(jsonArg);
                if (jso.length() == 0) {
                    onShareRespHandler(-1);
                } else {
                    // A missing appid, sharetype or field the chosen type reads throws
                    // JSONException, which is only logged below: no status reaches Lua and sharing
                    // is not set.
                    registerApi(jso.getString("appid"));
                    if (!mWXapi.isWXAppInstalled()) {
                        ToastUtil.showToast(Cocos2dxActivity.getContext(), "请安装微信！", Toast.LENGTH_SHORT);
                        onShareRespHandler(CUSTOM_WX_ERROR_UNINSTALL);
                    } else {
                        // "text" and unknown types send nothing, yet sharing is still set, so the
                        // next onResume reports CUSTOM_WX_ERROR_UNKNOWN.
                        String sharetype = jso.getString("sharetype");
                        if ("web".equals(sharetype)) {
                            shareWebType(jso.getString("title"), jso.getString("imgurl"), jso.getString("weburl"), jso.getInt("wxscene"), jso.getString("desc"));
                        } else if ("appweb".equals(sharetype)) {
                            shareAppWebType(jso.getString("title"), jso.getString("desc"), jso.getString("weburl"), jso.getInt("wxscene"));
                        } else if ("image".equals(sharetype)) {
                            shareImageType(jso.getString("imgpath"), jso.getInt("wxscene"));
                        } else if ("text".equals(sharetype)){
                        }

                        // This is set after dispatch, including when shareImageType returned early
                        // for a missing file. After a failure that shareImageType reported, the
                        // listener is already taken, so onResume tells no one.
                        sharing = true;
                    }
                }
            }
        } catch (JSONException e) {
            String error = String.format("doShareToWX 配置解析失败:%1$s", e.getMessage());
            Log.e("doShareToWX config", error);
        }
    }

    public static IWXAPI registerApi(String appid) {
        // A new API is made only when none exists or the appid differs: registering "a" twice
        // reuses one object, then "b" replaces it.
        if (mWXapi == null || !mAppid.equals(appid)) {
            mAppid = appid;
            mWXapi = WXAPIFactory.createWXAPI(Cocos2dxActivity.getContext(), appid, false);
        }
        return mWXapi;
    }

    private static void shareAppWebType(String title, String desc, String link, int scene) {
        // Decodes this package's ic_launcher mipmap to serve as the thumbnail.
        Bitmap bmp = BitmapFactory.decodeResource(Cocos2dxActivity.getContext().getResources(), Cocos2dxActivity.getContext().getResources().getIdentifier("ic_launcher", "mipmap", Cocos2dxActivity.getContext().getPackageName()));
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The full bitmap is recycled right after scaling; only the thumbnail is used afterwards.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, MAX_WEIXIN_IMAGE_BYTES, true);
        msg.description = desc;
        msg.title = title;

        WXWebpageObject webp = new WXWebpageObject();
        webp.webpageUrl = link;
        // The webpage object overwrites the image object set above, so the request shares the link
        // with the icon as its thumbnail.
        msg.mediaObject = webp;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // scene is passed through unchanged here, while shareWebType maps it to one of two values.
        req.scene = scene;
        mWXapi.sendReq(req);

    }

    private static void shareImageType(String path, int scene) {
        File file = new File(path);
        // A missing file shows a long toast with the path and sends nothing.
        if (!file.exists()) {
            String tip = "图片不存在";
            Toast.makeText(Cocos2dxActivity.getContext(), tip + " path = " + path, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            WXImageObject imgObj = new WXImageObject();
            // The image is passed by path; only the thumbnail is decoded in this method.
            imgObj.setImagePath(path);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // Any failure from here on, including a bitmap that cannot be decoded, is caught and
            // reported as status -1.
            Bitmap bigBmp = BitmapFactory.decodeFile(path);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bigBmp, THUMB_SIZE, THUMB_SIZE, true);
            bigBmp.recycle();
            msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, MAX_WEIXIN_IMAGE_BYTES, true);

            msg.description = "";
            msg.title = "";

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("appdata");
            req.message = msg;
            req.scene = scene;

            mWXapi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
            onShareRespHandler(-1);
        }
    }

    private static void shareWebType(String title, String iconUrl, String linkUrl, int scene, String desc) {
        // Each empty field shows a toast and stops; no status reaches Lua, and the caller still
        // sets sharing afterwards.
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(Cocos2dxActivity.getContext(), String.format("title invalid：%s", title),Toast.LENGTH_LONG).show();

        } else if (TextUtils.isEmpty(iconUrl)) {
            Toast.makeText(Cocos2dxActivity.getContext(), String.format("icon url invalid：%s", iconUrl),Toast.LENGTH_LONG).show();

        } else if (TextUtils.isEmpty(linkUrl)) {
            Toast.makeText(Cocos2dxActivity.getContext(), String.format("link url invalid：%s", linkUrl),Toast.LENGTH_LONG).show();
        } else {
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(iconUrl);

            WXMediaMessage wxmsg = new WXMediaMessage();
            wxmsg.description = desc;
            wxmsg.title = title;

            try {
                // The icon is downloaded synchronously on the calling thread; a malformed URL or
                // any read error ends in a toast and no request.
                URL url = new URL(iconUrl);

                Bitmap bigBmp;
                try (InputStream in = url.openStream()) {
                    bigBmp = BitmapFactory.decodeStream(in);
                }
                // decodeStream returns null for data it cannot decode; throwing IOException sends
                // that case to the same toast as a failed download.
                if (bigBmp == null) {
                    throw new IOException("icon is not an image: " + iconUrl);
                }
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bigBmp, THUMB_SIZE, THUMB_SIZE, true);
                wxmsg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, MAX_WEIXIN_IMAGE_BYTES, true);
                bigBmp.recycle();

                WXWebpageObject webp = new WXWebpageObject();
                webp.webpageUrl = linkUrl;
                wxmsg.mediaObject = webp;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction here is the bare current millis, with no type prefix.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = wxmsg;
                // Only 0 selects a chat session; any other value, such as 1, posts to the
                // timeline.
                if (scene == 0) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;//好友
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;//朋友圈
                }

                mWXapi.sendReq(req);

            } catch (MalformedURLException e) {
                Toast.makeText(Cocos2dxActivity.getContext(), "error url!" + e.getMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } catch (IOException e) {
                Toast.makeText(Cocos2dxActivity.getContext(), "error io !" + e.getMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

    }

    private static String buildTransaction(final String type) {
        // A null type gives the bare millis; otherwise the type is prefixed, e.g. type img at
        // millis 123 gives img123.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static void onResume(Context ctx) {
        // sharing still set on resume means no reply arrived since dispatch, so status 2 is
        // reported and onShareRespHandler clears the flag.
        if (sharing) {
            onShareRespHandler(CUSTOM_WX_ERROR_UNKNOWN);
        }
    }

}
