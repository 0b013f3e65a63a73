package com.jalnelix.android.wdb.talk.model;

import java.io.Serializable;

/**
 * A notice of a group: type 1 opens referenceUrl, otherwise it leads to the message referenceId
 * (a message id); position is where that message stands in the list, allLimit how many messages
 * have been looked through.
 */
public class GroupConfigBean implements Serializable {
    public int type;
    public String title;
    public String content;
    public String icon;
    public String referenceId;
    public String referenceUrl;
    public int position = -1;
    public int allLimit;

    @Override
    public String toString() {
        return "GroupConfigBean{type=" + type + ", referenceId=" + referenceId + ", position=" + position
                + ", allLimit=" + allLimit + '}';
    }
}
