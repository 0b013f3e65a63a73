/*
 * Public-field serializable record of a topic: ids, creator, title, counters, picture,
 * description, status, a features string, and create and modify times held as long values.
 */
package com.jalnelix.expcommunity.vap.community.model.groupmessage;

import java.io.Serializable;

public class TopicDO implements Serializable{
    public int id;
    public String manager;
    public int circleId;
    public long gmtCreate;
    public long gmtModified;
    public String creatorId;
    public String title;
    public int contentCount;
    public int popularCount;
    public String pic;
    public String description;
    public int status;
    public String features;
}
