/*
 * Hands out the FeedApi implementation by asking ThorManager's shared instance for that interface.
 */
package melrelor.feedapi;

import com.jalnelix.android.lib.protocol.thor.ThorManager;

/**
 * Api 获取类
 */
public class FeedApiProvider {
    public static FeedApi getFeedApi() {
        return ThorManager.getInstance().getService(FeedApi.class);
    }
}
