/*
 * Callback contract for handlers kept by DynamicPluginManager, receiving an action and its
 * parameters as strings.
 */
package com.jalnelix.android.wdb.webview.plugin;

public interface ICallbackBridgeHandler {

    void callback(String action, String params);
}
