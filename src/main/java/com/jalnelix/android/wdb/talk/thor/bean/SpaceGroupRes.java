package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The groups of a space.
 */
public class SpaceGroupRes implements Serializable {
    public List<SpaceGroupBean> groupList;
}
