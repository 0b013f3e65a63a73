package framework.exif;

import melrelor.exif.ExifRotationReader;

/**
 * Rotation of a photo file from its EXIF orientation.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * @return 0, 90, 180 or 270; 0 when the file has no orientation or can't be read
     */
    public static int readDegree(String path) {
        return ExifRotationReader.read(path);
    }
}
