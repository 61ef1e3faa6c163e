package com.pridarel.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtil {
	private static final String TAG = "ImageUtil";

	/**
	 * The file path behind a media content URI (its DATA column), null when there is none.
	 */
	public static String getFilePathByContentResolver(Context context, Uri uri) {
		String filePath = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (index > -1 && cursor.moveToFirst()) {
				filePath = cursor.getString(index);
			}
			cursor.close();
		}
		return filePath;
	}

	/**
	 * Sets the photo's EXIF orientation back to normal.
	 */
	public static void setPictureDegreeZero(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
			exif.saveAttributes();
		} catch (IOException e) {
			Log.e(TAG, "setPictureDegreeZero " + path, e);
		}
	}

	/**
	 * The bitmap as JPEG bytes no longer than maxBytes, the quality lowered step by step.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, int maxBytes, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int quality = 100;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
		while (output.size() > maxBytes && quality > 0) {
			quality -= 10;
			output.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
		}
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
