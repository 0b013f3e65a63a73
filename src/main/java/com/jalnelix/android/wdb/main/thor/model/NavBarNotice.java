package com.jalnelix.android.wdb.main.thor.model;

import java.io.Serializable;

/**
 * The personal page tab's red dot: unread comment notices.
 */
public class NavBarNotice implements Serializable {
    public int unReadNumAboutCommentNotice;
}
