/*
 * Serializable payload naming an existing label by circle and label id, plus the name and
 * description to store.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

public class ReqUpdateLabel implements Serializable {
    public long groupId; //圈id
    public long tagId; //标签id
    public String name; //标签名
    public String description; //标签描述
}
