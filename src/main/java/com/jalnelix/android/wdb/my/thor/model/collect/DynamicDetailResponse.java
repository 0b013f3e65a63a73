package com.jalnelix.android.wdb.my.thor.model.collect;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the collected items' update feed.
 */
public class DynamicDetailResponse implements Serializable {
    public List<DynamicDetailBean> feedList;
}
