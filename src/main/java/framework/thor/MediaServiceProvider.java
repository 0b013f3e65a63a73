/*
 * Looks up the MediaThorApi service from the ThorManager singleton on each call.
 */
package framework.thor;

import com.jalnelix.android.lib.protocol.thor.ThorManager;

public class MediaServiceProvider {

    public static MediaThorApi getMediaService() {
        return ThorManager.getInstance().getService(MediaThorApi.class);
    }

}
