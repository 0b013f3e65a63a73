package com.jalnelix.expcommunity.presenter;

import android.content.Context;
import android.os.Bundle;

import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.expcommunity.contract.CommunityContract;
import com.jalnelix.expcommunity.mvpbase.presenter.LcePresenter;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.Banner;
import com.jalnelix.expcommunity.vap.community.model.GroupItemInfo;
import com.jalnelix.expcommunity.vap.community.model.NullReqOrRes;
import com.jalnelix.expcommunity.vap.community.model.RecommendedIndexData;
import com.jalnelix.expcommunity.vap.community.model.request.ReqChannelPageBannerAndTopic;
import com.jalnelix.expcommunity.vap.community.model.request.ReqChannelPageHybridContent;
import com.jalnelix.expcommunity.vap.community.model.request.ReqFindGroups;
import com.jalnelix.expcommunity.vap.community.model.request.ReqRecommendPageHybridContent;
import com.jalnelix.expcommunity.vap.community.model.response.HybridContentData;
import com.jalnelix.expcommunity.vap.community.model.response.TopicInfo;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a community home's content tab. A reload (action 1) asks for the headers (the recommend
 * page, circle -1: its index with channels, banners, topics and user, then the hot groups; a
 * channel: its banners and topics), then the first page of mixed content; action 2 asks for the
 * next page and adds it to the list.
 */
public class ContentPresenter implements LcePresenter<CommunityContract.ContentView> {

    private static final int PAGE_SIZE = 20;
    private static final int HOT_GROUP_COUNT = 10;

    private final Context context;
    private CommunityContract.ContentView view;
    private int circleId = -1;
    private int page = 1;
    private final List<HybridContentData> contents = new ArrayList<HybridContentData>();

    public ContentPresenter(Context context) {
        this.context = context;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void loadData(final int action) {
        if (action != 1) {
            loadContent(action);
            return;
        }
        VapCallback<RecommendedIndexData> headers = new VapCallback<RecommendedIndexData>() {
            @Override
            public void onResponse(RecommendedIndexData data) {
                if (view == null) {
                    return;
                }
                view.showBanners(data == null || data.banner == null ? new ArrayList<Banner>() : data.banner, circleId);
                final List<TopicInfo> topics = data == null || data.topic == null ? new ArrayList<TopicInfo>() : data.topic;
                if (circleId != -1) {
                    view.showTopics(topics);
                    loadContent(action);
                    return;
                }
                if (data != null && data.channel != null) {
                    view.showChannels(data.channel);
                }
                if (data != null && data.user != null) {
                    view.showUserInfo(data.user);
                }
                ReqFindGroups request = new ReqFindGroups();
                request.page = 1;
                request.pageSize = HOT_GROUP_COUNT;
                VapClient.getInstance().getService(CommunityService.class).findGroups(request, new BaseVapCallback<List<GroupItemInfo>>() {
                    @Override
                    public void onResponse(List<GroupItemInfo> groups) {
                        showRest(groups);
                    }

                    @Override
                    public void onError(Status status) {
                        showRest(null);
                    }

                    private void showRest(List<GroupItemInfo> groups) {
                        if (view == null) {
                            return;
                        }
                        view.showHotGroups(groups);
                        view.showTopics(topics);
                        loadContent(action);
                    }
                });
            }

            @Override
            public void onError(Status status) {
                if (view != null) {
                    view.onLoadFailed(action);
                }
            }
        };
        CommunityService service = VapClient.getInstance().getService(CommunityService.class);
        if (circleId == -1) {
            service.getRecommendIndex(new NullReqOrRes(), headers);
        } else {
            ReqChannelPageBannerAndTopic request = new ReqChannelPageBannerAndTopic();
            request.setCircleId(circleId);
            service.getChannelPageBannerAndTopic(request, headers);
        }
    }

    private void loadContent(final int action) {
        final int asked = action == 1 ? 1 : page + 1;
        VapCallback<List<HybridContentData>> callback = new VapCallback<List<HybridContentData>>() {
            @Override
            public void onResponse(List<HybridContentData> data) {
                if (view == null) {
                    return;
                }
                if (action == 1) {
                    contents.clear();
                }
                if (data != null) {
                    contents.addAll(data);
                }
                page = asked;
                view.showContentList(new ArrayList<HybridContentData>(contents));
                view.onLoadSuccess(action);
                if (data == null || data.size() < PAGE_SIZE) {
                    view.onNoMoreData();
                }
            }

            @Override
            public void onError(Status status) {
                if (view != null) {
                    view.onLoadFailed(action);
                }
            }
        };
        CommunityService service = VapClient.getInstance().getService(CommunityService.class);
        if (circleId == -1) {
            ReqRecommendPageHybridContent request = new ReqRecommendPageHybridContent();
            request.page = asked;
            request.pageSize = PAGE_SIZE;
            service.getRecommendPageHybridContent(request, callback);
        } else {
            ReqChannelPageHybridContent request = new ReqChannelPageHybridContent();
            request.setCircleId(circleId);
            request.page = asked;
            request.pageSize = PAGE_SIZE;
            service.getChannelPageHybridContent(request, callback);
        }
    }

    @Override
    public void attachView(CommunityContract.ContentView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
