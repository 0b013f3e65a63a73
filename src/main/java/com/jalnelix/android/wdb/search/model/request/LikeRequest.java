/*
 * Carries the feed id, author id and integer status of a like request.
 */
package com.jalnelix.android.wdb.search.model.request;

import java.io.Serializable;

public class LikeRequest implements Serializable {
    public String feedId;
    public String authorId;
    public int status;
}
