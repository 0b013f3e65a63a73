/*
 * Each call asks the ThorManager singleton for its LiveApi service implementation.
 */
package melrelor.api4;

import com.jalnelix.android.lib.protocol.thor.ThorManager;

public class LiveApiFactory {

    public static LiveApi getLiveApi() {
        return ThorManager.getInstance().getService(LiveApi.class);
    }

}
