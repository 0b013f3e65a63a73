package com.jalnelix.expcommunity.contract;

import com.jalnelix.expcommunity.mvpbase.view.LceView;
import com.jalnelix.expcommunity.vap.community.model.Banner;
import com.jalnelix.expcommunity.vap.community.model.GroupItemInfo;
import com.jalnelix.expcommunity.vap.community.model.RecommendedIndexData;
import com.jalnelix.expcommunity.vap.community.model.response.HybridContentData;
import com.jalnelix.expcommunity.vap.community.model.response.TopicInfo;
import com.jalnelix.expcommunity.vap.community.model.response.UserInfo;

import java.util.List;

/**
 * A community home's content tab (CommunityContentFragment) and what its presenter tells it. The
 * load action is 1 for a full reload and 2 for the next page of content.
 */
public interface CommunityContract {

    interface ContentView extends LceView {
        /** The whole content list so far. */
        void showContentList(List<HybridContentData> data);

        void showHotGroups(List<GroupItemInfo> groups);

        void onLoadSuccess(int action);

        void onLoadFailed(int action);

        /** The last page of content arrived. */
        void onNoMoreData();

        /** The recommend page's channels. */
        void showChannels(List<RecommendedIndexData.Channel> channels);

        /** Comes first on a reload: it clears the headers. action -1 is the recommend page's. */
        void showBanners(List<Banner> data, int action);

        void showTopics(List<TopicInfo> topics);

        /** The signed-in user of the recommend page. */
        void showUserInfo(UserInfo userInfo);

        void onPageVisible();
    }
}
