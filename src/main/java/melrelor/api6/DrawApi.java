/*
 * Declares two calls in the vision scope. Each takes a string map of parameters and reports its
 * typed response through a ThorCallback, and the map keys are not fixed here.
 */
package melrelor.api6;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.buyertip.bean.response.DrawCurrentActivityResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.DrawShareResponse;

import java.util.Map;

public interface DrawApi {
        @ThorApi(scope = "vision", name = "entrance", version = "1.0")
        void getDrawEntrance(Map<String, String> keyMap, ThorCallback<DrawShareResponse> callback);

        @ThorApi(scope = "vision", name = "koiDraw.getCurrentActivity", version = "1.0")
        void getCurrentActivity(Map<String, String> params, ThorCallback<DrawCurrentActivityResponse> callback);
}
