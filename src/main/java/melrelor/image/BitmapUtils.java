package melrelor.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;

/**
 * Bitmap helpers of the media code: decoding at a size, scaling, and releasing pixels.
 */
public class BitmapUtils {

    public static void recycleSafely(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static Bitmap decodeBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeBitmap(File file) {
        return file == null ? null : decodeBitmap(file.getAbsolutePath());
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        return path == null ? null : BitmapFactory.decodeFile(path, options);
    }

    /** The image's width and height from its header (0, 0 when unreadable). */
    public static Point decodeSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        return new Point(Math.max(0, options.outWidth), Math.max(0, options.outHeight));
    }

    /** The largest power of two that keeps width x height at least maxWidth x maxHeight. */
    public static int computeInSampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        if (maxWidth <= 0 || maxHeight <= 0) {
            return sampleSize;
        }
        while (width / (sampleSize * 2) >= maxWidth && height / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static Bitmap decodeWithSampleSize(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleSize);
        return decodeFile(path, options);
    }

    /** Decodes the file no larger than needed to cover maxWidth x maxHeight. */
    public static Bitmap decodeScaledToBounds(String path, int maxWidth, int maxHeight) {
        Point size = decodeSize(path);
        if (size.x <= 0 || size.y <= 0) {
            return null;
        }
        return decodeWithSampleSize(path, computeInSampleSize(size.x, size.y, maxWidth, maxHeight));
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A copy of the bitmap at width x height; null when the bitmap is missing or recycled or the
     * size is empty.
     */
    public static Bitmap scaleBitmapIfValid(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
