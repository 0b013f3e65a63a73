package framework.util2;

import android.media.MediaExtractor;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Points a MediaExtractor at a local file through its descriptor, or at any other path or url
 * directly.
 */
public final class ExtractorUtils {

    private ExtractorUtils() {
    }

    public static void setDataSource(MediaExtractor extractor, String path) throws IOException {
        if (path != null && path.startsWith("/")) {
            FileInputStream in = new FileInputStream(path);
            try {
                extractor.setDataSource(in.getFD());
            } finally {
                in.close();
            }
        } else {
            extractor.setDataSource(path);
        }
    }
}
