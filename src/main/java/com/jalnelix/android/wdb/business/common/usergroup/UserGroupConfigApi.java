/*
 * Declares a remote call, identified by the name, version and scope in its ThorApi annotation,
 * that sends a NewUserGroupRequest and hands back a NewUserGroupConfig.
 */
package com.jalnelix.android.wdb.business.common.usergroup;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.business.common.usergroup.bean.NewUserGroupConfig;
import com.jalnelix.android.wdb.business.common.usergroup.bean.NewUserGroupRequest;

public interface UserGroupConfigApi {

    /**
     * Returns void because the parsed config is delivered asynchronously through the ThorCallback.
     */
    @ThorApi(name = "market.getMarketUrl", version = "1.0", scope = "ares")
    void fetchNewUserGroupConfig(NewUserGroupRequest newUserGroupRequest, ThorCallback<NewUserGroupConfig> thorCallback);
}
