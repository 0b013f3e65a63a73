package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class LiveRankBean implements Serializable {
    private String rankNameAndRank;
    private String rankType;
    private String rankName;

    public String getRankNameAndRank() {
        return rankNameAndRank;
    }

    public void setRankNameAndRank(String rankNameAndRank) {
        this.rankNameAndRank = rankNameAndRank;
    }

    public String getRankType() {
        return rankType;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }
}
