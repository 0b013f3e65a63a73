/*
 * Image helpers that read a file's pixel size and decode it upright, applying EXIF orientation so
 * sizes and bitmaps match how the image is displayed.
 */
package melrelor.identify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Pair;

import com.jalnelix.android.lib.media.base.util.BitmapUtil2;
import com.jalnelix.android.lib.media.base.util.DebugLogger;

import java.io.IOException;

public class ImageUtils2 {
    public static Pair<Integer, Integer> getImageSize(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding bounds only fills outWidth and outHeight without allocating pixels; an
            // unreadable file leaves them non-positive and the method returns null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                int exif = getExifOrientation(path);
                // EXIF orientations 6 and 8 are quarter turns, so width and height swap: a
                // 4000x3000 file tagged 6 reports 3000x4000.
                if (exif == 6 || exif == 8) {
                    return new Pair<Integer, Integer>(options.outHeight, options.outWidth);
                }
                return new Pair<Integer, Integer>(options.outWidth, options.outHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static int getExifOrientation(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            return exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        } catch (IOException e) {
            e.printStackTrace();
            // Unreadable EXIF falls back to 1, the normal orientation, so no swap happens.
            return 1;
        }
    }

    public static Bitmap decodeRotatedBitmap(String pickedImgPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(pickedImgPath);
        int rotateZeroBitmap = BitmapUtil2.getExifRotation(pickedImgPath);
        DebugLogger.logWithTag("IdentifyViewModel", "rotateZeroBitmap:" + rotateZeroBitmap);
        // A rotation of 0 returns the decoded bitmap unchanged.
        if (rotateZeroBitmap != 0) {
            bitmap = BitmapUtil2.rotateBitmap(rotateZeroBitmap, bitmap);
        }
        return bitmap;
    }
}
