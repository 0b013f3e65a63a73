package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;
import java.util.List;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class ActivitySortResponse implements Serializable {
    private String updateTime;
    private String nextUpdateTime;
    private List<ActivitySortItem> rankList;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getNextUpdateTime() {
        return nextUpdateTime;
    }

    public void setNextUpdateTime(String nextUpdateTime) {
        this.nextUpdateTime = nextUpdateTime;
    }

    public List<ActivitySortItem> getRankList() {
        return rankList;
    }

    public void setRankList(List<ActivitySortItem> rankList) {
        this.rankList = rankList;
    }
}
