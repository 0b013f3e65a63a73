package com.jalnelix.android.wdb.homepage.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PersonalVideosRequest implements Serializable {
    public int limit;
    public int page;
    public int tabId;
    public boolean withHeadCard;
    public String userId;
    public boolean withVideoDetail;

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public void setWithHeadCard(boolean withHeadCard) {
        this.withHeadCard = withHeadCard;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWithVideoDetail(boolean withVideoDetail) {
        this.withVideoDetail = withVideoDetail;
    }
}
