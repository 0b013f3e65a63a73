package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

/**
 * A page of the user's footprints: 1 goods, 2 diary.
 */
public class FootprintRequest implements Serializable {
    public int pageIndex;
    public int footerType;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getFooterType() {
        return footerType;
    }

    public void setFooterType(int footerType) {
        this.footerType = footerType;
    }
}
