package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;

/**
 * One option of a feed vote and how many have voted for it.
 */
public class JoinInfo implements Serializable {
    public long id;
    public String name;
    /** The option's text as the PK view shows it. */
    public String content;
    public int voteNum;
}
