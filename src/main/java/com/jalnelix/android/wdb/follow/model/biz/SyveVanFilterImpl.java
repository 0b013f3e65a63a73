package com.jalnelix.android.wdb.follow.model.biz;

import com.jalnelix.android.wdb.follow.model.BaseFeedBean;

import java.util.List;
import java.util.Map;

import melrelor.feedstate.CollectStateUpdater;

/**
 * Shop follow changes through the feed state's CollectStateUpdater.
 */
public class SyveVanFilterImpl implements SyveVanFilter {

    private final CollectStateUpdater updater = new CollectStateUpdater();

    @Override
    public boolean applyShopFollowed(String shopId, Map<String, List<BaseFeedBean>> shopFeedMap) {
        return updater.setShopCollected(shopId, shopFeedMap);
    }

    @Override
    public boolean applyShopUnfollowed(String shopId, Map<String, List<BaseFeedBean>> shopFeedMap) {
        return updater.clearShopCollected(shopId, shopFeedMap);
    }

    @Override
    public boolean applySpecialCollected(String shopId, Map<String, List<BaseFeedBean>> shopFeedMap) {
        return updater.setSpecialCollected(shopId, shopFeedMap);
    }

    @Override
    public boolean applySpecialUncollected(String shopId, Map<String, List<BaseFeedBean>> shopFeedMap) {
        return updater.clearSpecialCollected(shopId, shopFeedMap);
    }
}
