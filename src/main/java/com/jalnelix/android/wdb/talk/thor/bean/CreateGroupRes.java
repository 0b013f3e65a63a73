package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

/**
 * The group a create call made.
 */
public class CreateGroupRes implements Serializable {
    public String groupId;
}
