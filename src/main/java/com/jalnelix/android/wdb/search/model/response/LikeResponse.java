/*
 * Holds whether the item is liked, in reply to a like request.
 */
package com.jalnelix.android.wdb.search.model.response;

import java.io.Serializable;

public class LikeResponse implements Serializable {
    public boolean isLike;
}
