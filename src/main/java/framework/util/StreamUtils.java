/*
 * Helpers that close streams while only printing close errors, and copy bytes between files and
 * streams in 4096-byte chunks. Every copy ends by closing both streams, whether it succeeds or
 * throws.
 */
package framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class StreamUtils {

    static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    static void closeQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If the file cannot be opened, the destination is still closed before the error is rethrown;
     * after that, copyStream closes both.
     */
    static long copyFileToStream(File sourceFile, OutputStream destination) throws IOException {
        InputStream source;
        try {
            source = new FileInputStream(sourceFile);
        } catch (IOException e) {
            closeQuietly(destination);
            throw e;
        }
        return copyStream(source, destination);
    }

    static long copyStreamToFile(InputStream source, File destination) throws IOException {
        return copyStream(source, new FileOutputStream(destination));
    }

    /**
     * Returns the byte count; a 10000-byte source typically reads as 4096, 4096 and 1808. The
     * finally block closes both streams quietly, so a close error never replaces a copy error.
     */
    private static long copyStream(InputStream source, OutputStream destination) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            long totalBytesRead = 0;
            int bytesRead;
            while ((bytesRead = source.read(buffer)) != -1) {
                destination.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;
            }

            destination.flush();
            return totalBytesRead;
        }
        finally {
            closeQuietly(source);
            closeQuietly(destination);
        }
    }
}
