/*
 * Receives title updates as JSON and returns a boolean decision about them.
 */
package com.jalnelix.android.wdb.webview.interfaces;

import org.json.JSONObject;

public interface ITitleChangeListener {

    /**
     * 接收到标题变更，由外界决定使用 h5返回的标题,还是 web 返回的标题
     */
    boolean onTitleChange(JSONObject title);
}
