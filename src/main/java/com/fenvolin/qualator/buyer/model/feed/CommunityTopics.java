/*
 * Plain holder of one topic's id, two long timestamps and text fields; every field is public and
 * there is no logic.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class CommunityTopics {

    /**
     * 主键
     **/
    public long id;
    /**
     * 创建时间
     **/
    public long gmtCreate;
    /**
     * 更新时间
     **/
    public long gmtModified;
    /**
     * 热门话题标题
     **/
    public String title;
    /**
     * 热门话题描述
     **/
    public String description;
}
