package melrelor.exif;

import androidx.exifinterface.media.ExifInterface;

/**
 * Rotation of a photo file as its EXIF orientation gives it, in degrees (0, 90, 180 or 270); 0
 * when the file has none or can't be read.
 */
public final class ExifRotationReader {

    private ExifRotationReader() {
    }

    public static int read(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static int readRotationDegree(String path) {
        return read(path);
    }

    public static int readRotation(String path) {
        return read(path);
    }
}
