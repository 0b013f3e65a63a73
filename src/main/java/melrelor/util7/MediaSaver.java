/*
 * Saves a bitmap as a quality-100 JPEG in the app's external Pictures folder, then registers a
 * second copy with the MediaStore images collection. Only the app file decides the result: its
 * path is returned when that file was written and still exists. A failure in the MediaStore step
 * is logged and does not change the result.
 */
package melrelor.util7;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 媒体数据保存
 */
public class MediaSaver {
    /**
     * 保存bitmap到相册（/Android/data/包名/files/Pictures/时间.jpg）
     *
     * @return null-保存失败，否则返回文件路径
     */
    public static String saveBitmapToGallery(Context context, Bitmap bitmap) {
        if (context == null) {
            return null;
        }
        // 应用外部存储下的Pictures文件夹
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || !dir.exists()) {
            return null;
        }
        // 文件名使用时间（秒）
        long time = System.currentTimeMillis() / 1000;
        String fileName = time + ".jpg";
        String filePath = new File(dir, fileName).getAbsolutePath();
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            fos = new FileOutputStream(file);
            // saved holds compress's result; any exception while writing, or an IOException on
            // close, sets it to false.
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            saved = false;
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                saved = false;
                e.printStackTrace();
            }
        }
        if (!saved || !file.exists()) {
            return null;
        }
        try {
            ContentValues values = new ContentValues();
            ContentResolver resolver = context.getContentResolver();
            // The new row records the app file's path, its name as title and display name, the
            // time in seconds and the bitmap's size; the insert goes through
            // PrivacyProxyResolver.Proxy rather than calling the resolver directly.
            values.put(MediaStore.Images.Media.DATA, filePath);
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.DATE_ADDED, time);
            values.put(MediaStore.Images.Media.DATE_MODIFIED, time);
            values.put(MediaStore.Images.Media.MIME_TYPE,
                    "image/jpeg");
            values.put(MediaStore.Images.Media.WIDTH, bitmap.getWidth());
            values.put(MediaStore.Images.Media.HEIGHT, bitmap.getHeight());
            Uri url = PrivacyProxyResolver.Proxy.insert(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The bitmap is compressed a second time, into the stream of the new MediaStore entry,
            // and then the row's size is set to the length of the app file.
            OutputStream os = resolver.openOutputStream(url);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
            } finally {
                if (os != null) {
                    os.close();
                }
            }
            values.clear();
            values.put(MediaStore.MediaColumns.SIZE, new File(filePath).length());
            resolver.update(url, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!file.exists()) {
            return null;
        }
        return filePath;
    }
}
