package com.jalnelix.android.wdb.order.model.request;

import java.io.Serializable;

/**
 * The recommend card at the top of the order lists: a few goods (or shops), with the market,
 * the user's relation to them and a guide block when asked for.
 */
public class GuessYouLikeReqRecommendHead implements Serializable {
    private String source;
    private int page;
    private int limit;
    private boolean queryMarket;
    private boolean queryUserRelation;
    private boolean queryGuideInfo;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isQueryMarket() {
        return queryMarket;
    }

    public void setQueryMarket(boolean queryMarket) {
        this.queryMarket = queryMarket;
    }

    public boolean isQueryUserRelation() {
        return queryUserRelation;
    }

    public void setQueryUserRelation(boolean queryUserRelation) {
        this.queryUserRelation = queryUserRelation;
    }

    public boolean isQueryGuideInfo() {
        return queryGuideInfo;
    }

    public void setQueryGuideInfo(boolean queryGuideInfo) {
        this.queryGuideInfo = queryGuideInfo;
    }
}
