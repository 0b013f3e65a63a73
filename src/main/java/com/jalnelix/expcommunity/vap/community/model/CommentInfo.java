package com.jalnelix.expcommunity.vap.community.model;

import java.io.Serializable;

/**
 * A group member picked in the commenter picker, to be mentioned in a topic comment.
 */
public class CommentInfo implements Serializable {

    private String id;
    private String name;

    public CommentInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
