package com.jalnelix.expcommunity.vap.community.model;

import java.io.Serializable;

/**
 * A group as the find-groups lists carry it; its id comes as text, the way the lists hand it on to
 * the group page and the click events.
 */
public class GroupDo implements Serializable {
    private String id;
    private String name;
    private String logo;
    private String description;
    private int groupMemberCount;
    private String privacy;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getGroupMemberCount() {
        return groupMemberCount;
    }

    public void setGroupMemberCount(int groupMemberCount) {
        this.groupMemberCount = groupMemberCount;
    }

    /** "1" for a private group. */
    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }
}
