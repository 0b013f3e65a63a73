package com.jalnelix.android.wdb.follow.model.biz;

import com.jalnelix.android.wdb.business.common.group.collect.bean.UserCollectEvent;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;

import java.util.List;
import java.util.Map;

/**
 * Applies a user follow change to the cards of that user; tells whether any card changed.
 */
public interface UserCollectFilter {

    boolean applyUserCollect(Map<String, List<BaseFeedBean>> userFeedMap, UserCollectEvent event);
}
