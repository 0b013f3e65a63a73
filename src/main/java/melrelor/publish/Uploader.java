/*
 * One upload job: start takes its payload and mix-mode callback; stop and release halt it.
 */
package melrelor.publish;

import android.content.Context;

import com.jalnelix.android.lib.media.CreativeConfig;

interface Uploader<T> {
    void start(Context context, boolean mixAsset, MixPublisher callback, PublishListener listener,
               CreativeConfig creativeConfig,
               T t
    );

    void stop();

    void release();
}
