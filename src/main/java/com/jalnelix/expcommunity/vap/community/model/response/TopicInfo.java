/*
 * Serializable record of one topic as carried in TopicListData: owning app and circle, creator and
 * manager, title, picture and description, create and modify times as strings, content and
 * popularity counts, a publish flag and a status code. toString prints every one of the fifteen
 * fields.
 */
package com.jalnelix.expcommunity.vap.community.model.response;

import java.io.Serializable;

/**
 * Description 话题实体类
 */

public class TopicInfo implements Serializable {
    public String appId;
    public String appType;
    /**
     * Held as a string, whereas ReqTopicList sends its circleId as an int.
     */
    public String circleId;
    public int contentCount;    // 此专题下内容个数
    public String creatorId;    // 创建者ID
    public String description;  // 专题描述
    public String gmtCreate;    // 专题创建时间
    public String gmtModified;  // 专题更新时间
    public int id;              //专题ID
    public String manager;      // 此专题管理者
    public String pic;          // 专题图片
    public int popularCount;    // 浏览量统计标识
    public boolean publishAble;    // 是否可以发布内容
    public int status;             // 是否删除
    public String title;           // 专题标题

    @Override
    public String toString() {
        // Quotes only some strings: appId, appType, circleId, gmtCreate and gmtModified print
        // unquoted, so a null title shows as title='null' while a null appId shows as appId=null.
        return "TopicInfo{" +
                "appId=" + appId +
                ", appType=" + appType +
                ", circleId=" + circleId +
                ", contentCount=" + contentCount +
                ", creatorId='" + creatorId + '\'' +
                ", description='" + description + '\'' +
                ", gmtCreate=" + gmtCreate +
                ", gmtModified=" + gmtModified +
                ", id=" + id +
                ", manager='" + manager + '\'' +
                ", pic='" + pic + '\'' +
                ", popularCount=" + popularCount +
                ", publishAble=" + publishAble +
                ", status=" + status +
                ", title='" + title + '\'' +
                '}';
    }
}
