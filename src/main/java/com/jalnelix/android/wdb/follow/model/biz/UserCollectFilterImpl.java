package com.jalnelix.android.wdb.follow.model.biz;

import com.jalnelix.android.wdb.business.common.group.collect.bean.UserCollectEvent;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;

import java.util.List;
import java.util.Map;

import melrelor.feedstate.FollowStateUpdater;

/**
 * User follow changes through the feed state's FollowStateUpdater.
 */
public class UserCollectFilterImpl implements UserCollectFilter {

    private final FollowStateUpdater updater = new FollowStateUpdater();

    @Override
    public boolean applyUserCollect(Map<String, List<BaseFeedBean>> userFeedMap, UserCollectEvent event) {
        return updater.updateFollowUser(userFeedMap, event);
    }
}
