package melrelor.zip;

import java.io.File;

import melrelor.archive.ZipUtils;

/**
 * Unpacks a downloaded template zip into a folder of the given name beside it.
 */
public final class ZipUtil {

    private ZipUtil() {
    }

    /**
     * True when the zip was unpacked; a failure leaves no folder behind.
     */
    public static boolean unzip(File zipFile, String dirPath, String folderName) {
        try {
            return ZipUtils.unzip(zipFile, dirPath, folderName);
        } catch (Exception e) {
            return false;
        }
    }
}
