package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

/**
 * Asks for the groups put on top of the feed, a page at a time.
 */
public class TalkGroupReq implements Serializable {
    public int page;
    public int pageSize;
}
