package melrelor.encode;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams in finally blocks: null is skipped and a failing close is only logged.
 */
public class CloseUtils {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
