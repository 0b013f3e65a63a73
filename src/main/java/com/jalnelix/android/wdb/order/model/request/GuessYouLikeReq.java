package com.jalnelix.android.wdb.order.model.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A page of "guess you like" goods under the order lists and the order detail. The business id
 * names the asking page: 1 the order center, 2 the order detail, 3 the order search.
 */
public class GuessYouLikeReq implements Serializable {
    private String source;
    private int page;
    private int limit;
    private int businessId;
    private List<String> itemIds;
    private Map<String, Object> params;

    /**
     * Sets the business id and, when no source is set yet, the matching source name.
     */
    public void initBusinessIdByFrom(int from) {
        businessId = from;
        if (source == null) {
            switch (from) {
                case 1:
                    source = "wd_order";
                    break;
                case 2:
                    source = "wd_order_detail";
                    break;
                case 3:
                    source = "wd_order_search";
                    break;
                default:
                    break;
            }
        }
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

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public List<String> getItemIds() {
        return itemIds;
    }

    public void setItemIds(List<String> itemIds) {
        this.itemIds = itemIds;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
