package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

/**
 * A group of a space as listed: official is 1 for the space's own group, inGroup 1 when the user
 * is a member.
 */
public class SpaceGroupBean implements Serializable {
    public String groupId;
    public String groupName;
    public String groupImg;
    public int memberCount;
    public int official;
    public int inGroup;
}
