/*
 * A callback that receives a card action's type, a command string and fastjson parameters.
 */
package com.jalnelix.android.lib.vdynamic.card.action;

import com.alibaba.fastjson.JSONObject;

public interface IDynamicActionListener {
    void onAction(DynamicActionType type, String command, JSONObject params);
}
