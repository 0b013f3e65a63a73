/*
 * Declares two "xiaoduoproxy"-scope Thor calls: one returns the underlying dialog status as a JSON
 * object through a callback, the other closes the session.
 */
package melrelor.thor;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

public interface InnerThorApi {

    // 获取底层Dialog状态
    @ThorApi(name = "InnerApi.getDialogStatus", scope = "xiaoduoproxy", version = "1.0")
    void getDialogStatus(ThorCallback<JSONObject> bits);

    @ThorApi(name = "InnerApi.closeSession", scope = "xiaoduoproxy", version = "1.0")
    void closeSession();
}
