package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a group's message history.
 */
public class TalkMessageRes implements Serializable {
    public List<TalkMessageInfo> spaceMessages;
}
