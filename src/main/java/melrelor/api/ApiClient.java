package melrelor.api;

import com.jalnelix.android.lib.media.create.lifefourbox.models.LifeBoxResourceRequest;
import com.jalnelix.android.lib.media.create.lifefourbox.models.LifeBoxResourceResponse;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

import melrelor.api5.ThorServiceLocator;

/**
 * Gateway calls of the life box screens.
 */
public final class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for the resources of a life box template.
     */
    public void request(LifeBoxResourceRequest request, ThorCallback<LifeBoxResourceResponse> callback) {
        ThorServiceLocator.getMediaApi().captureLifeBox(request, callback);
    }
}
