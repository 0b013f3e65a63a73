/*
 * Serializable payload whose only field is the long circle id to look labels up for.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

public class ReqGetLabel implements Serializable {
    public long groupId; //圈id
}
