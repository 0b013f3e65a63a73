package com.jalnelix.expcommunity.vap.community.model.grouppage;

import java.io.Serializable;

/**
 * The reply to a saved comment on a group topic: the new comment's id.
 */
public class CommentBean implements Serializable {
    public long id;
}
