/*
 * Reads a photo's EXIF orientation as a clockwise angle and rotates decoded bitmaps by that angle.
 * saveRotatedImage combines both steps, storing an upright copy in the media store only when a
 * rotation is needed and otherwise returning the file's own Uri.
 */
package melrelor.image2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class ImageRotationUtils {
    //私有化构造器
    private ImageRotationUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 保存旋转之后的照片
     */
    public static Uri saveRotatedImage(Activity activity, String photoPath) {
        int rotation = getExifRotation(photoPath);
        // Only the 90, 180 and 270 tags become angles; any other orientation, including mirrored
        // ones, or a read failure gives 0, so the file is used as it is.
        if (rotation != 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
            bitmap = rotateBitmap(bitmap, rotation);
            // insertImage returns the new entry's Uri as a string, which is parsed here.
            return Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null));
        }
        return Uri.fromFile(new File(photoPath));
    }
    /**
     * 获取图片角度
     */
    public static int getExifRotation(String photoPath) {
        ExifInterface ei;
        int rotation = 0;
        try {
            ei = new ExifInterface(photoPath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * 重新load图片,然后按指定角度进行旋转处理
     */
    public static Bitmap loadRotatedBitmap(String photoPath,int rotation) {
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
        bitmap = rotateBitmap(bitmap, rotation);
        return bitmap;
    }

    /**
     * 图片旋转
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        // The input bitmap is recycled here unless it is returned, so callers should use only the
        // returned bitmap afterwards.
        Bitmap ret;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // The final true turns on filtering while resampling; if createBitmap hands back the same
        // instance, the check below keeps the source from being recycled.
        ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (ret != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return ret;
    }
}
