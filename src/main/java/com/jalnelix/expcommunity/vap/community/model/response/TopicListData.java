/*
 * Response envelope with an error code and message, a success flag, a server time string, a
 * TopicInfo list and a total count that starts at 0.
 */
package com.jalnelix.expcommunity.vap.community.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * Description 获取专题列表 响应参数
 */

public class TopicListData implements Serializable{
    public int errorCode;
    public String errorMsg;
    public boolean success;
    public List<TopicInfo> data;
    public String currentTime;
    public int totalCount = 0;
}
