/*
 * Serializable payload identifying one label by its id within a circle.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

public class ReqCancelLabel implements Serializable {
    public long groupId; //圈id
    public long tagId; //标签id
}
