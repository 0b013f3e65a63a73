package com.jalnelix.live.push.bean.req;

import com.jalnelix.vap.android.BaseRequest;

/**
 * Request to create a live (id 0), or to update the live of the given id: its title, description,
 * cover, start time and goods (their ids joined by commas).
 */
public class ReqCreateLiveBean extends BaseRequest {
    public int id;
    public String anchorId;
    public String title;
    public String description;
    public String coverUrl;
    public long beginTime;
    public String itemIds;
}
