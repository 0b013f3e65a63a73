/*
 * Declares two remote push calls mapped by @ThorApi: uploading a push token with a request map
 * under scope gmspush, and fetching the push tag under scope commonserver. Each call answers
 * through the given callback.
 */
package melrelor.push;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.push.thor.api.model.PushTagResult;
import com.jalnelix.android.wdb.push.thor.api.model.PushTokenResult;

import java.util.Map;

public interface PushApi {

    /**
     * 上传push token
     */
    @ThorApi(version = "1.0", name = "push.uploadToken", scope = "gmspush")
    void uploadPushToken(Map<String, Object> request, ThorCallback<PushTokenResult> callback);

    /**
     * 获取push tag
     */
    @ThorApi(version = "1.0", name = "push.gettag", scope = "commonserver")
    void getPushTag(ThorCallback<PushTagResult> callback);

}
