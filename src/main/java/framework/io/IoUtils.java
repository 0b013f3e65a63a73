package framework.io;

import melrelor.exif.ExifRotationReader;

/**
 * Rotation of a photo file from its EXIF orientation.
 */
public final class IoUtils {

    private IoUtils() {
    }

    /**
     * @return 0, 90, 180 or 270; 0 when the file has no orientation or can't be read
     */
    public static int readPictureDegree(String path) {
        return ExifRotationReader.read(path);
    }
}
