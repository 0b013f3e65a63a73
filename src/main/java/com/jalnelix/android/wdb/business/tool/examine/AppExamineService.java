package com.jalnelix.android.wdb.business.tool.examine;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

/** Gateway call that tells whether this app version is under store review (name inferred from its caller). */
public interface AppExamineService {
    @ThorApi(name = "app.getAppExamineInfo", version = "1.0", scope = "ares")
    void getAppExamineInfo(Object request, ThorCallback<AppExamineModel> callback);
}
