package com.jalnelix.android.wdb.talk.model;

/**
 * A group member mentioned with @ in the message being written: user id and shown name.
 */
public class GroupAtBean {
    public String id;
    public String name;
}
