/*
 * Declares the "ares"-scope Thor calls that set and cancel a visibility flag. Both take a
 * RecommendVisibleRequest and report a BoolResult through the callback.
 */
package melrelor.thor;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.webview.BoolResult;
import com.jalnelix.android.wdb.webview.bean.RecommendVisibleRequest;

public interface VisibleFlagThorApi {

    @ThorApi(name = "config.setVisibleFlag", scope = "ares", version = "1.0")
    void setVisibleFlag(RecommendVisibleRequest request, ThorCallback<BoolResult> callback);

    @ThorApi(name = "config.cancelVisibleFlag", scope = "ares", version = "1.0")
    void cancelVisibleFlag(RecommendVisibleRequest request, ThorCallback<BoolResult> callback);
}
