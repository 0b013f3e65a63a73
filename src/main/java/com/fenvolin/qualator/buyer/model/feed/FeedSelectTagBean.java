/*
 * A selected tag with its position, which is -1 when unset, and a cache flag.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;

public class FeedSelectTagBean implements Serializable {
    public String tag;
    public int position = -1;
    public boolean isCache = false;
}
