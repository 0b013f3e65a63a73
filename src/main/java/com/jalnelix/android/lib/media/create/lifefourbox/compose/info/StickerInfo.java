/*
 * Serializable holder for one sticker's resource path, which fastjson maps to the JSON key
 * resourcePath; no other field or check exists.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.compose.info;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class StickerInfo implements Serializable {

    @JSONField(name = "resourcePath")
    private String resourcePath;

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }
}
