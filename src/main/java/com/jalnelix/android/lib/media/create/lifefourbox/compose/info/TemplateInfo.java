package com.jalnelix.android.lib.media.create.lifefourbox.compose.info;

import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * A life-box template as its Content.json describes it: how to compose, the filter to apply
 * and the stickers to show.
 */
public class TemplateInfo implements Serializable {

    @JSONField(name = "compose")
    private ComposeInfo compose;

    @JSONField(name = "filter")
    private FilterMaterial filter;

    @JSONField(name = "stickerList")
    private List<StickerInfo> stickerList;

    public ComposeInfo getCompose() {
        return compose;
    }

    public void setCompose(ComposeInfo compose) {
        this.compose = compose;
    }

    public FilterMaterial getFilter() {
        return filter;
    }

    public void setFilter(FilterMaterial filter) {
        this.filter = filter;
    }

    public List<StickerInfo> getStickerList() {
        return stickerList;
    }

    public void setStickerList(List<StickerInfo> stickerList) {
        this.stickerList = stickerList;
    }
}
