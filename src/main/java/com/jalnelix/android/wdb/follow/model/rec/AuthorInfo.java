package com.jalnelix.android.wdb.follow.model.rec;

import java.io.Serializable;

/**
 * The author of a recommended feed: id, name and avatar.
 */
public class AuthorInfo implements Serializable {
    public String authorId;
    public String authorName;
    public String authorLogo;
}
