/*
 * Serializable payload with a topic's title, picture string and description, all public and null
 * until assigned.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

/**
 * Description 发布话题 请求参数
 */

public class TopicIssueRequest implements Serializable{
    public String title;
    public String pic;
    public String description;
}
