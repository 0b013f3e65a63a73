package com.jalnelix.android.wdb.my.thor.model.collect;

import java.io.Serializable;

/**
 * The promotion on a collected item's update: type 1 presale, 2 flash sale, 3 group buy (with
 * groupCount members); start and end are epoch milliseconds.
 */
public class ProductPromotionBean implements Serializable {
    public int type;
    public long starTime;
    public long endTime;
    public int groupCount;
}
