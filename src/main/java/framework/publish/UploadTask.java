/*
 * Contract for one kind of upload: start it with its resource and a mixed-mode flag, cancel
 * outstanding work, or release everything.
 */
package framework.publish;

import android.content.Context;

import com.jalnelix.android.lib.media.CreativeConfig;

interface UploadTask<T> {

    void start(Context context, boolean hasVideo, PublishCallback callback, UploadListener progressListener,
               CreativeConfig creativeConfig, T resource);

    void release();

    void cancel();
}
