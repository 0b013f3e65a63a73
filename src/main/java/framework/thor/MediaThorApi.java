/*
 * Declares the remote call that adds a media item. Its annotation maps it to the media.addMedia
 * API in the media scope, and the result is delivered to the given callback.
 */
package framework.thor;

import com.jalnelix.android.lib.media.upload.bean.FeedVideoAddRequest;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

public interface MediaThorApi {

    @ThorApi(scope = "media", name = "media.addMedia", version = "1.0")
    void addMedia(FeedVideoAddRequest addRequest, ThorCallback callback);
}
