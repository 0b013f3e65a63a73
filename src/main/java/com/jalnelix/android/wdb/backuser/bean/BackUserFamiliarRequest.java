package com.jalnelix.android.wdb.backuser.bean;

import java.io.Serializable;

/**
 * One page of the shops the buyer may write a saying for (familiar shops), or of the shops bought
 * from: page counts from 1, limit is the page size.
 */
public class BackUserFamiliarRequest implements Serializable {
    public int page;
    public int limit;
}
