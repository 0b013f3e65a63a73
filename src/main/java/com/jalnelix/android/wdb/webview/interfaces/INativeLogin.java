/*
 * Deprecated contract for a native login that takes a context and JSON parameters and reports
 * through a bridge callback.
 */
package com.jalnelix.android.wdb.webview.interfaces;

import android.content.Context;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import org.json.JSONObject;

@Deprecated
public interface INativeLogin {

    void login(Context activity, JSONObject params, ICallback callback);

}
