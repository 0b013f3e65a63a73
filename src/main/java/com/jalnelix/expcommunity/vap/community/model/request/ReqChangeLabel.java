/*
 * Serializable payload that names a topic in a circle, the label it had before and the label it
 * should now carry.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

public class ReqChangeLabel implements Serializable {
    public long topicTagId;//需要打的标签的id
    public long originalTopicTagId;//原来打的标签的id
    public long groupId;//圈的id
    public long topicId;//话题的id
}
