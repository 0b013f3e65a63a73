/*
 * Serializable paging request with a user id, page, limit and two type values. The limit and page
 * getters substitute defaults rather than always returning what was stored.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

public class BaseVapRequestDO implements Serializable{
    
	private static final long serialVersionUID = 8596327945311779122L;
	private String userId;
    private Integer limit;   // 每页能显示的数据条目数，若此值为0或大于50时，默认设置为50
    private Integer page;    // 当前所在页数，若此值为0时，默认设置为第一页
    private Integer maxType;
    private Integer type;    
    
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getLimit() {
        // Null, 0 or anything above 50 reads as 50; for example, setLimit(80) then getLimit()
        // gives 50, while negative values pass through unchanged.
        return limit==null || limit==0 || limit>50 ? 50: limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Integer getPage() {
        // Null or 0 reads as page 1; any other value, negatives included, is returned as set.
        return page==null || page==0 ? 1: page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getMaxType() {
        return maxType;
    }

    public void setMaxType(Integer maxType) {
        this.maxType = maxType;
    }

	public void setType(Integer type) {
		this.type = type;
	}
	
	public Integer getType() {
		return type;
	}
}
