package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the user's groups, and the ids of groups that are gone.
 */
public class TalkGroupRes implements Serializable {
    public List<TalkGroupBean> groupInfos;
    public List<String> invalidGroups;
}
