package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

/**
 * Answer of a group action (join, leave): whether it was done.
 */
public class BaseStatusRes implements Serializable {
    public boolean status;

    @Override
    public String toString() {
        return "BaseStatusRes{status=" + status + '}';
    }
}
