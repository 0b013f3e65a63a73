package com.jalnelix.android.wdb.follow.model.biz;

import com.jalnelix.android.wdb.follow.model.BaseFeedBean;

import java.util.List;
import java.util.Map;

/**
 * Applies a shop's follow (collect) and special-follow changes to the cards of that shop; each
 * call tells whether any card changed and so needs a redraw.
 */
public interface SyveVanFilter {

    boolean applyShopFollowed(String shopId, Map<String, List<BaseFeedBean>> shopFeedMap);

    boolean applyShopUnfollowed(String shopId, Map<String, List<BaseFeedBean>> shopFeedMap);

    boolean applySpecialCollected(String shopId, Map<String, List<BaseFeedBean>> shopFeedMap);

    boolean applySpecialUncollected(String shopId, Map<String, List<BaseFeedBean>> shopFeedMap);
}
