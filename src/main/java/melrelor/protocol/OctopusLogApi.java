package melrelor.protocol;

import com.fenvolin.qualator.buyer.model.OctopusLogRequest;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

/**
 * Log upload of the octopus service: a red packet link opened on a page.
 */
public interface OctopusLogApi {

    @ThorApi(scope = "octopus", name = "octopus.uploadLog", version = "1.0")
    void uploadLog(OctopusLogRequest request, ThorCallback<Object> callback);
}
