/*
 * Response listing DailyInfo topic entries together with a day string and a key string.
 */
package com.jalnelix.expcommunity.vap.community.model.response;

import com.jalnelix.expcommunity.vap.community.model.DailyInfo;

import java.io.Serializable;
import java.util.List;

public class ResponseDailyTopic implements Serializable {
    public List<DailyInfo> selectedTopicInfos;
    public String day;
    public String key;
}
