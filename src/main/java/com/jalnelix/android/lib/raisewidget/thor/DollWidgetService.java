package com.jalnelix.android.lib.raisewidget.thor;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

/**
 * The widget's gateway call: the doll's award state for the signed-in user.
 */
public interface DollWidgetService {

    @ThorApi(scope = "raisewidget", name = "doll.widget", version = "1.0")
    void getWidgetInfo(DollWidgetRequest request, ThorCallback<DollWidgetResponse> callback);
}
