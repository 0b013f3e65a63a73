package com.qualator.lib.jsbridge.interfaces;

import org.json.JSONObject;

/**
 * Receives the parts of a bridge URL read by JSBridge.parseBridgeUrl.
 */
public interface IBridgeHandler {
    void handle(String module, String identifier, JSONObject param);
}
