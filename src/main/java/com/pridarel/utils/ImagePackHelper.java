/*
 * Lets Lua take a photo or choose one from the gallery, optionally crop it to a 240x240 square,
 * and receive a local file path. callImagePicker runs on the UI thread, registers the Lua handle
 * and the edit flag, and starts the camera or the gallery. The host activity must pass its results
 * to handleActivityResult. That method takes the camera photo from a fixed temporary file or the
 * gallery uri from the result, then either starts the crop or sends the uri on.
 * handleImagePackCallback turns the uri into a path on the GL thread and calls Lua with the path,
 * or "" when no file exists there. mListener and mAllowEdit carry state from the picker call to
 * its result.
 */
package com.pridarel.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ImagePackHelper {
    /**
     * Set by each picker call and read when the camera or gallery result arrives, to decide
     * whether a crop step follows.
     */
    private static boolean mAllowEdit = false;
    /**
     * The Lua handle waiting for a path, 0 when none; it is zeroed once handed to a callback.
     */
    private static int mListener = 0;
    /**
     * handleActivityResult compares these codes to tell which step a result came from.
     */
    private static final int REQ_CODE_CAMERA = 12;
    private static final int REQ_CODE_DCIM = 13;
    private static final int REQ_CODE_CROP = 14;

    public static void addScriptListener(int listener_) {
        // An earlier listener that got no result, as after a cancelled camera, is released.
        if (mListener != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mListener);
        }
        mListener = listener_;
    }

    /**
     * A null uri makes getRealFilePath return null; new File(null) then throws inside
     * fileIsExists, which returns false, so Lua gets "".
     */
    private static void handleImagePackCallback(final Uri uri){
        if (mListener != 0) {
            // Taken before posting, so a new picker call that registers before the runnable runs
            // keeps its own callback.
            final int tlistener = mListener;
            mListener = 0;
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String fullpath;
                    fullpath = getRealFilePath(Cocos2dxActivity.getContext(), uri);
                    if (!fileIsExists(fullpath)){
                        fullpath = "";
                    }
                    // The handle is used once and released right after the call, whether the path
                    // is real or "".
                    int state = Cocos2dxLuaJavaBridge.callLuaFunctionWithString(tlistener, fullpath);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(tlistener);
                    Log.i("ImagePackHelper", "call lua state=" + state + "  path: " + fullpath);
                }
            });
        }
    }

    /**
     * These are fixed names at the external storage root, so each camera run or crop overwrites
     * the previous file.
     */
    private static String getPhotoPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "temp_avatar.png";
    }

    private static String getCropPhotoPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "temp_avatar_corp.png";
    }

    /**
     * Free space is available blocks times block size, in whole MB by integer division: 300 blocks
     * of 4096 bytes is 1,228,800 bytes, which gives 1. Anything under 1 MB gives 0, which
     * openCamera treats as full.
     */
    private static long getSDFreeSize() {
        //取得SD卡文件路径
        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());
        //获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        long freeBlocks = sf.getAvailableBlocks();
        //返回SD卡空闲大小
        return freeBlocks * blockSize / 1024 / 1024; //单位MB
    }

    /**
     * Checks run in order (storage, then camera), and each failure shows a toast instead of
     * starting the camera.
     */
    private static void openCamera() {
        long freeSize = getSDFreeSize();
        if (freeSize <= 0) {
            ToastUtil.showToast(Cocos2dxActivity.getContext(), "默认存储空间已满！");
        } else if (!hasCamera()) {
            ToastUtil.showToast(Cocos2dxActivity.getContext(), "系统相机不可用！");
        } else {
            // The old file is deleted and an empty one created, and its file uri goes in
            // EXTRA_OUTPUT so the camera writes the photo to this path.
            File photoFile = new File(getPhotoPath());
            if (photoFile.exists()) {
                photoFile.delete();
            }
            try {
                photoFile.createNewFile();
            } catch (IOException e) {
                ToastUtil.showToast(Cocos2dxActivity.getContext(), "创建临时文件失败！");
                return;
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            ((Activity) Cocos2dxActivity.getContext()).startActivityForResult(intent, REQ_CODE_CAMERA);
        }
    }

    /**
     * 通过uri获取文件的绝对路径(路径映射图片)
     */
    private static String getRealFilePath(Context context, Uri uri) {
        String filePath = null;
        if (null == uri) {
            return filePath;
        }
        // With no scheme or a file scheme, the uri path is used as is. A content uri is looked up
        // through the DATA column of the first row. Other schemes, an empty cursor or a missing
        // column return null.
        String scheme = uri.getScheme();
        if (scheme == null) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA},
                    null,
                    null,
                    null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        filePath = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return filePath;
    }

    private static void openDCIM() {
        // The chosen image comes back as the uri in the result intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ((Activity) Cocos2dxActivity.getContext()).startActivityForResult(intent, REQ_CODE_DCIM);
    }

    /**
     * The crop asks for a 1:1 aspect at 240x240 in PNG. return-data true makes the bitmap come
     * back in the "data" extra, which handleActivityResult writes to the crop file. The read-uri
     * grant lets the crop app open content uris from the gallery.
     */
    private static void startCropActivity(Activity activity, Uri uri) {
        File cropPhotoFile = new File(getCropPhotoPath());

        if (cropPhotoFile.exists()) {
            cropPhotoFile.delete();
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //设置宽高比例
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

        Uri expURI = Uri.fromFile(cropPhotoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, expURI);
        activity.startActivityForResult(intent, REQ_CODE_CROP);
    }

    /**
     * Any type other than "camera" opens the gallery. The callback is registered before the intent
     * starts, so an earlier unanswered handle is released first.
     */
    public static void callImagePicker(final String type, final int callback, final boolean allowEdit){
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addScriptListener(callback);
                mAllowEdit = allowEdit;
                if("camera".equals(type)){
                    openCamera();
                }else{
                    openDCIM();
                }
            }
        });
    }

    /**
     * Returns false both for a missing file and for any exception, such as the one a null path
     * throws in the File constructor.
     */
    private static boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 判断系统相机是否可用
     */
    private static boolean hasCamera() {
        // True when at least one activity with the default category can handle the capture intent.
        final PackageManager packageManager = Cocos2dxActivity.getContext().getPackageManager();
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return (list.size() > 0);
    }

    /**
     * Only the three request codes are handled, and crop and gallery results also need a non-null
     * data intent. A cancelled camera, or a missing photo file, produces no callback, so the
     * listener stays registered until the next picker call releases it.
     */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Uri uri;

        // A crop result needs non-null data. The file is created if it is missing, so the write
        // below always has a target.
        if (requestCode == REQ_CODE_CROP && data != null) {
            File cropPhotoFile = new File(getCropPhotoPath());

            if (!cropPhotoFile.exists()) {
                try {
                    cropPhotoFile.createNewFile();
                } catch (IOException e) {
                    ToastUtil.showToast(activity, "创建临时文件失败！");
                    return;
                }
            }

            try {
                // If the extras or the "data" bitmap are missing, the NullPointerException is
                // caught below and only printed.
                Bitmap photo = data.getExtras().getParcelable("data");

                ByteArrayOutputStream tmpOut = new ByteArrayOutputStream(2048);
                // The bitmap is compressed into memory first and then written in one call;
                // try-with-resources closes the file stream.
                try (FileOutputStream outputStream = new FileOutputStream(cropPhotoFile)) {
                    photo.compress(Bitmap.CompressFormat.PNG, 90, tmpOut);
                    outputStream.write(tmpOut.toByteArray());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The length check matters because the file may have just been created empty, so a
            // failed write ends in the toast and not in a callback.
            if (cropPhotoFile.exists() && cropPhotoFile.length() > 0) {
                uri = Uri.fromFile(cropPhotoFile);
                handleImagePackCallback(uri);

            } else {
                ToastUtil.showToast(activity, "图片截取失败");
            }

        } else if (requestCode == REQ_CODE_CAMERA) {
            File photoFile = new File(getPhotoPath());
            // Success needs RESULT_OK and the photo path to exist; otherwise nothing is called
            // back and the listener stays registered.
            if (resultCode == Activity.RESULT_OK && fileIsExists(photoFile.getPath())) {
                ImageUtil.setPictureDegreeZero(photoFile.getPath());
                uri = Uri.fromFile(photoFile);
                if (mAllowEdit) {
                    startCropActivity(activity, uri);
                } else {
                    handleImagePackCallback(uri);
                }
            }

        } else if (requestCode == REQ_CODE_DCIM && data != null) {
            // No resultCode check is made here; a non-null data intent is enough, and its uri is
            // either cropped or sent on.
            if (mAllowEdit) {
                startCropActivity(activity, data.getData());
            } else {
                handleImagePackCallback(data.getData());
            }

        }
    }
}
