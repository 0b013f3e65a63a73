/*
 * Callback reporting a group comment action, tagged with one of three kinds, plus a message.
 */
package com.jalnelix.expcommunity.listener;

public interface GroupCommentListener {
    enum GroupCommentWhat {
        GROUP_COMMENT_PHOTO,
        GROUP_COMMENT_CAMERA,
        GROUP_COMMENT_SELECT
    }

    void onGroupComment(GroupCommentWhat what, String msg);
}
