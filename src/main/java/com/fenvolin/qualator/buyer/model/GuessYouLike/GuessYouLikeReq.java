package com.fenvolin.qualator.buyer.model.GuessYouLike;

import java.io.Serializable;

/**
 * The request for a page of "guess you like" goods: which business and source ask, and the page.
 */
public class GuessYouLikeReq implements Serializable {
    private String businessId;
    private String source;
    private int page;

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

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
}
