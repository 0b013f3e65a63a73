package melrelor.bitmap;

import android.graphics.Bitmap;
import android.os.Build;

/**
 * Byte sizes of bitmaps, for deciding whether a cached bitmap can hold a decode.
 */
class BitmapSizeUtil {

    /**
     * Bytes a bitmap of this size and config takes.
     */
    static int getByteCount(int width, int height, Bitmap.Config config) {
        return width * height * getBytesPerPixel(config);
    }

    /**
     * Bytes allocated for the bitmap's pixels, which can exceed its current size after reuse.
     */
    static int getAllocationByteCount(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        return bitmap.getByteCount();
    }

    private static int getBytesPerPixel(Bitmap.Config config) {
        if (config == null) {
            return 4;
        }
        switch (config) {
            case ALPHA_8:
                return 1;
            case RGB_565:
            case ARGB_4444:
                return 2;
            case RGBA_F16:
                return 8;
            default:
                return 4;
        }
    }
}
