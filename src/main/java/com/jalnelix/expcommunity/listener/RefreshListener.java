package com.jalnelix.expcommunity.listener;

import com.jalnelix.expcommunity.vap.community.model.grouppage.CommunityGroupAllData;

/**
 * Hears how a group page's list load ended: the loaded group data, or a failure.
 */
public interface RefreshListener {

    void onRefreshSuccess(CommunityGroupAllData data, ApplyListener listener);

    void onRefreshFailure();
}
