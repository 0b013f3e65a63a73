package com.jalnelix.expcommunity.vap.community.model.response;

import java.io.Serializable;

/**
 * A medal of a group.
 */
public class MedalBean implements Serializable {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Whether the medal is the one chosen in the medal list.
     */
    public boolean isSelect;
}
