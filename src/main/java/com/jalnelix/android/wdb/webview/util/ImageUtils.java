/*
 * Small image helpers: finding the EXIF rotation of a file and rotating a bitmap to match, taking
 * the last path segment, deleting a MediaStore image row by its file path, and locating the temp
 * image folder under the external cache. The temp folder is where
 * ImageDownloadUtils.createLocalTmpFile puts its files.
 */
package com.jalnelix.android.wdb.webview.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fenvolin.Globals;

import java.io.File;
import java.io.IOException;

/**
 * 图片处理工具
 */
public class ImageUtils {

	/**
	 * 传入图片路径，返回图片原图旋转角度后的bitmap图片
	 * 
	 * @param path
	 * @return Bitmap
	 */
	private static Bitmap ratingImage(String path , Bitmap bitmap) {
	    // Chains readPictureDegree and rotatingImageView; a file without orientation data still
	    // produces a new bitmap rotated by 0.
	    int digree = 0;
		digree = readPictureDegree(path);
		return rotatingImageView(digree,bitmap);
	}
	
	/**
	 * 旋转图片 根据角度返回旋转后的图片对象
	 * 
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap rotatingImageView(int angle , Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// A 90 or 270 degree rotation swaps the output width and height; the true argument below
		// turns on filtering while transforming.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}
	
	/**
	 * 读取图片文件旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return 图片旋转的角度
	 */
	public static int readPictureDegree(String path) {
		// Unreadable files and any orientation other than the three rotations, including mirrored
		// ones, give 0.
		int digree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (exif == null)
			return digree;
		int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		switch (ori) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			digree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			digree = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			digree = 270;
			break;
		}
		return digree;
	}

	public static String getFileName(String path) {
		int startIndex = path.lastIndexOf("/");
		if (startIndex != -1) {
			// "a/b/c.jpg" gives "c.jpg", a path ending in "/" gives an empty string, and a path
			// without "/" gives null.
			return path.substring(startIndex + 1, path.length());
		} else {
			return null;
		}
	}
	public static void deleteImageThumb(Context context,String path){
		if (context == null || TextUtils.isEmpty(path)){
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		// Removes the MediaStore image rows whose DATA column equals path exactly, in the external
		// image collection.
		resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Media.DATA + "=?",
				new String[]{path});
	}

	public static File getTempImageDir() {
        // A null context makes the overload below fall back to the application from Globals.
        return getTempImageDir(null);
    }

	public static File getTempImageDir(Context context) {
	    if(context==null){
	        context= Globals.getApplication();
        }
		// getExternalCacheDir can return null; the folder then becomes the relative path
		// "kd_image_temp". The mkdir results are ignored, so callers must check that the folder
		// exists.
		File folder = context.getExternalCacheDir();
		if (folder != null && !folder.exists()) {
            folder.mkdir();
        }
		File imageFolder = new File(folder, "kd_image_temp");
		if (!imageFolder.exists()) {
            imageFolder.mkdir();
        }
		return imageFolder;
	}

}
