/*
 * Fetches the ThorMediaApi implementation from the ThorManager singleton for callers.
 */
package melrelor.api5;

import com.jalnelix.android.lib.protocol.thor.ThorManager;

public class ThorServiceLocator {
    public static ThorMediaApi getMediaApi() {
        return ThorManager.getInstance().getService(ThorMediaApi.class);
    }
}
