/*
 * Serializable daily entry with day and source text, comment and like counts, and a group state.
 */
package com.jalnelix.expcommunity.vap.community.model;

import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupState;

import java.io.Serializable;

public class DailyInfo implements Serializable {
    public String day;
    public String topicSource;
    public int commentCount;
    public int topicLikeNum;
    public GroupState  groupState;
}
