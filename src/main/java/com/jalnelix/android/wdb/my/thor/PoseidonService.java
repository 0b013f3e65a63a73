package com.jalnelix.android.wdb.my.thor;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.my.thor.model.my.MineFunctionListResponse;

import java.util.Map;

/**
 * Exhibit space calls of the My page: the header banner (handed back as raw JSON) and the
 * function grid.
 */
public interface PoseidonService {
    @ThorApi(scope = "poseidon", name = "exhibit.space", version = "1.0")
    void getBanner(Map<String, Object> params, ThorCallback<String> callback);

    @ThorApi(scope = "poseidon", name = "exhibit.space", version = "1.0")
    void getConfig(Map<String, Object> params, ThorCallback<MineFunctionListResponse> callback);
}
