package framework.exif;

import melrelor.exif.ExifRotationReader;

/**
 * Rotation of a photo file from its EXIF orientation.
 */
public final class ExifUtils {

    private ExifUtils() {
    }

    /**
     * @return 0, 90, 180 or 270; 0 when the file has no orientation or can't be read
     */
    public static int getRotation(String path) {
        return ExifRotationReader.read(path);
    }
}
