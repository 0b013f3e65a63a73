package melrelor.api3;

import com.jalnelix.android.lib.protocol.thor.ThorManager;

/**
 * using ThorApiProvider in your business scope.
 * do not call ThorManager.getInstance().getService(HomeThorApi.class) directly
 */
public class ThorApiProvider {
    /**
     * Single access point for HomeThorApi. Every call asks ThorManager for the service.
     */
    public static HomeThorApi getApi() {
        return ThorManager.getInstance().getService(HomeThorApi.class);
    }
}
