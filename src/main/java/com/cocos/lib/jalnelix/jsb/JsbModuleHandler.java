/*
 * One module's handler; JsbDispatcher never passes null params.
 */
package com.cocos.lib.jalnelix.jsb;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsbModuleHandler {
    void handle(String method, String requestId, JSONObject params) throws JSONException;
}
