package com.jalnelix.android.wdb.business.tool;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Photo helpers: turning a photo upright as its camera recorded, and writing image bytes to a cache file. */
public final class BitmapTool {
    private BitmapTool() {}

    /** bitmap turned by the rotation the file's EXIF data gives; bitmap itself when none. */
    public static Bitmap adjustOrientation(String path, Bitmap bitmap) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return bitmap;
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            return bitmap;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes data to a new file of the app's cache folder, named with fileType as extension. */
    public static File saveToFile(byte[] data, String fileType) throws IOException {
        File dir = new File(AppUtil.getAppContext().getCacheDir(), "compress");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        String ext = TextUtils.isEmpty(fileType) ? "jpg" : fileType.replace(".", "");
        File file = new File(dir, System.currentTimeMillis() + "_" + AppUtil.generatUUID() + "." + ext);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return file;
    }
}
