package com.jalnelix.android.wdb.follow.model.rec;

import java.io.Serializable;
import java.util.List;

/**
 * The recommended feeds under a dynamic's detail, similar or hot ones.
 */
public class RecFeedsResponse implements Serializable {
    public List<RecFeedItem> feedDatas;
}
