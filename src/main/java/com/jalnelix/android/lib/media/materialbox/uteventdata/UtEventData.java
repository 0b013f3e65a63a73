/*
 * Default toJson converts the implementing object with fastjson's JSONObject.toJSON.
 */
package com.jalnelix.android.lib.media.materialbox.uteventdata;

import com.alibaba.fastjson.JSONObject;

public interface UtEventData {
    default Object toJson() {
        return JSONObject.toJSON(this);
    }
}
