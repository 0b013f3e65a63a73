/*
 * Points a MediaExtractor at a file path by opening a ParcelFileDescriptor through FileUtils2 and
 * passing its FileDescriptor to setDataSource; a null extractor makes the call do nothing.
 */
package melrelor.image;

import android.media.MediaExtractor;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

public class ExtractorUtils {
    public static void setDataSourcePath(MediaExtractor mediaExtractor, String path) {
        if (mediaExtractor != null) {
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                parcelFileDescriptor = FileUtils2.openFileDescriptor2(path);
                // Logs the path together with the descriptor's hash codes and raw fd number before
                // the data source is set.
                MediaLog.verbose("dkjasjdla" + path + "pfd" + parcelFileDescriptor.hashCode() + "pfdid" + parcelFileDescriptor.getFd() + "pdd" + parcelFileDescriptor.getFileDescriptor().hashCode());
                mediaExtractor.setDataSource(parcelFileDescriptor.getFileDescriptor());
            } catch (Exception e) {
                // Any failure, whether opening the file or setting the source, is rethrown as
                // IllegalArgumentException carrying the path and the full stack trace text.
                throw new IllegalArgumentException("load path: " + path + " error: " + Log.getStackTraceString(e));
            } finally {
                // The descriptor is closed on success and on failure; an IOException from close is
                // printed and swallowed.
                if (parcelFileDescriptor != null) {
                    try {
                        parcelFileDescriptor.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
