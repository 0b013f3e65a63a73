package melrelor.camera;

import android.hardware.Camera;
import android.util.Size;

/**
 * Sorts camera sizes against a wanted preview size: a size counts when its aspect ratio matches
 * the wanted one; it is bigger (preferred) when it covers the wanted size, smaller (acceptable)
 * otherwise.
 */
public final class PreviewSizeUtil {

    private static final float RATIO_TOLERANCE = 0.05f;

    private PreviewSizeUtil() {
    }

    private static boolean sameRatio(int width, int height, int wantedWidth, int wantedHeight) {
        if (height <= 0 || wantedHeight <= 0) {
            return false;
        }
        return Math.abs((float) width / height - (float) wantedWidth / wantedHeight) <= RATIO_TOLERANCE;
    }

    private static boolean covers(int width, int height, int wantedWidth, int wantedHeight) {
        return width >= wantedWidth && height >= wantedHeight;
    }

    public static boolean isBigger(Camera.Size size, int wantedWidth, int wantedHeight) {
        return sameRatio(size.width, size.height, wantedWidth, wantedHeight)
                && covers(size.width, size.height, wantedWidth, wantedHeight);
    }

    public static boolean isSmaller(Camera.Size size, int wantedWidth, int wantedHeight) {
        return sameRatio(size.width, size.height, wantedWidth, wantedHeight)
                && !covers(size.width, size.height, wantedWidth, wantedHeight);
    }

    public static boolean isPreferredSize(Size size, int wantedWidth, int wantedHeight) {
        return sameRatio(size.getWidth(), size.getHeight(), wantedWidth, wantedHeight)
                && covers(size.getWidth(), size.getHeight(), wantedWidth, wantedHeight);
    }

    public static boolean isAcceptableSize(Size size, int wantedWidth, int wantedHeight) {
        return sameRatio(size.getWidth(), size.getHeight(), wantedWidth, wantedHeight)
                && !covers(size.getWidth(), size.getHeight(), wantedWidth, wantedHeight);
    }
}
