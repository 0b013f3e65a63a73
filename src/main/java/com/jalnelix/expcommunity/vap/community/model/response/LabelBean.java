/*
 * Label record with its id, name, description and the count of topics filed under it.
 */
package com.jalnelix.expcommunity.vap.community.model.response;

import java.io.Serializable;

public class LabelBean implements Serializable {
    /**
     * An id never assigned reads as -1 rather than 0.
     */
    public long id =-1;  //标签ID
    public String name; //标签名
    public String description; //标签描述
    public int topicNum;//舆情标签下话题数
}
