/*
 * Serializable public-field payload holding a new label's name, description and owning circle id.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

public class ReqAddLabel implements Serializable {
    public String name; //标签名
    public String description;//标签描述
    public long groupId;//圈id
}
