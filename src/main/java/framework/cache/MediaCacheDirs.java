package framework.cache;

import android.content.Context;

import com.jalnelix.android.lib.media.base.util.CreateFileManager;

/**
 * Cache folders of the media SDK. They live under the SDK's cache folder (see
 * {@link CreateFileManager}), which does not depend on the context passed here.
 */
public final class MediaCacheDirs {

    private MediaCacheDirs() {
    }

    /**
     * The download folder, created if missing.
     *
     * @return its absolute path, or null when it can't be created
     */
    public static String getDownloadDir(Context context) {
        return CreateFileManager.getDownloadDir();
    }
}
