package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;
import java.util.List;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class RecommendListResponse implements Serializable {
    private List<RecommendListItem> liveIds;

    public List<RecommendListItem> getLiveIds() {
        return liveIds;
    }

    public void setLiveIds(List<RecommendListItem> liveIds) {
        this.liveIds = liveIds;
    }
}
