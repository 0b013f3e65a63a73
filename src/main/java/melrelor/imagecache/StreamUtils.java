/*
 * Copies bytes between files and streams through a 4 KB buffer and returns how many bytes were
 * copied. The copy helper closes both streams in a finally block, so callers give up ownership of
 * the streams they pass in. Close failures are printed rather than thrown.
 */
package melrelor.imagecache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class StreamUtils {
    static void closeInputStream(InputStream inputStream) {
        if (null != inputStream) {
            try {
                inputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    static void closeOutputStream(OutputStream outputStream) {
        if (null != outputStream) {
            try {
                outputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    static long copyFileToStream(File imageFile, OutputStream out) throws IOException {
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(imageFile);
        } catch (IOException ex) {
            // When the file cannot be opened, out is still closed before the exception is
            // rethrown, matching the close that copyStream does otherwise.
            closeOutputStream(out);
            throw ex;
        }
        return copyStream(inputStream, out);
    }

    static long copyStreamToFile(InputStream inputStream, File desFile) throws IOException {
        OutputStream outputStream = new FileOutputStream(desFile);
        return copyStream(inputStream,outputStream);
    }

    private static long copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        long count = 0;
        try {
            byte[] buffer = new byte[1024 * 4];
            int n;
            // read returns -1 only at end of stream; each chunk of n bytes is written and added to
            // count.
            while (-1 != (n = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, n);
                count += n;
            }
            outputStream.flush();
        } finally {
            closeInputStream(inputStream);
            closeOutputStream(outputStream);
        }
        return count;
    }
}
