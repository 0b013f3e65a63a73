/*
 * Builds the body of a paged goods query for one live id. The id is paired with a nested page
 * object that holds the page number and page size.
 */
package com.jalnelix.android.wdb.melrelor.bean.request;

import java.io.Serializable;

public class LiveGoodsRequest implements Serializable{
    private String liveId;
    private PageModel page;

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public PageModel getPage() {
        return page;
    }

    public void setPage(PageModel page) {
        this.page = page;
    }

    /**
     * Reuses the existing page object, so a custom page size survives a move to another page. Only
     * when no page object exists does it create one, which brings the default size of 20. For
     * example, after setPage(new PageModel(1, 50)), a call to setPage(2) gives page 2 with a size
     * of 50.
     */
    public void setPage(int page) {
        if (this.page != null) {
            this.page.setCurrentPage(page);
        } else {
            PageModel pageModel = new PageModel();
            pageModel.setCurrentPage(page);
            this.page = pageModel;
        }
    }

    public static class PageModel implements Serializable{
        private int currentPage;
        /**
         * The 20 applies only to the no-argument constructor. The two-argument constructor
         * replaces it.
         */
        private int pageSize = 20;

        public PageModel() {
        }

        public PageModel(int currentPage, int pageSize) {
            this.currentPage = currentPage;
            this.pageSize = pageSize;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }
}
