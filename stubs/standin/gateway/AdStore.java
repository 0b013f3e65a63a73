// Stand-in gateway (the app's API gateway can't be had): ad clicks the app reports (the ad service is not rebuilt).
package standin.gateway;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The clicks on ad creatives the app reports for charging (mclaren/deduct.cpc/1.0): each is kept as
 * "targetType:targetId:action"; a report without its ad key or target is refused.
 */
public final class AdStore {
    private final List<String> clicks = Collections.synchronizedList(new ArrayList<String>());

    public void registerWith(GatewayServer server) {
        server.register("mclaren", "deduct.cpc", "1.0", this::deductCpc);
    }

    Object deductCpc(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        if (param.getString("adsk") == null || param.getString("targetId") == null) {
            throw new ApiError(1001, "adsk and targetId are required", "参数错误");
        }
        clicks.add(param.getString("targetType") + ":" + param.getString("targetId") + ":" + param.getString("action"));
        return Boolean.TRUE;
    }

    /** The clicks reported so far. */
    public List<String> clicks() {
        synchronized (clicks) {
            return new ArrayList<>(clicks);
        }
    }
}
