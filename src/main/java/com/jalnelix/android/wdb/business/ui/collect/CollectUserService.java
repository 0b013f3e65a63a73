package com.jalnelix.android.wdb.business.ui.collect;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

import java.util.HashMap;

/** Following and unfollowing a user ("followedUser" names the user). */
public interface CollectUserService {
    @ThorApi(scope = "ares", name = "collect.collectUser", version = "1.0")
    void collectUser(HashMap<String, Object> params, ThorCallback<Object> callback);

    @ThorApi(scope = "ares", name = "collect.cancelCollectUser", version = "1.0")
    void cancelCollectUser(HashMap<String, Object> params, ThorCallback<Object> callback);
}
