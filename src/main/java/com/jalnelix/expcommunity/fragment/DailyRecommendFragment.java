/*
 * Shows a paged list of daily recommended topics in a pull-to-refresh recycler view. loadTopics
 * takes a mode: 1 asks for the first page and replaces the adapter's data, and 2 sends the
 * paginationKey from the last non-empty response and appends the results. The first load runs when
 * the login status becomes logged in, or from the loading layout's retry hook. The pull callbacks
 * map onto modes 1 and 2, and a failed request switches the loading layout to its no-network
 * state.
 */
package com.jalnelix.expcommunity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.DailyInfoAdapter;
import com.jalnelix.expcommunity.fragment.base.BaseFragment;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.request.ReqDailyTopic;
import com.jalnelix.expcommunity.vap.community.model.response.ResponseDailyTopic;
import com.jalnelix.expcommunity.view.WDLoadingLayout;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

/**
 * 发现圈子-每日推荐Tab
 */
public class DailyRecommendFragment extends BaseFragment implements OnRefreshListener {

    private View rootView;
    private DailyInfoAdapter adapter;
    private WdRecyclerView recyclerView;
    private WDLoadingLayout loadingLayout;
    /**
     * Holds the key from the last response that contained topics; it is sent only with mode 2
     * requests.
     */
    private String paginationKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view and adapter are created once and reused if onCreateView runs again, so loaded
        // topics survive view recreation.
        if (rootView == null) {
            adapter = new DailyInfoAdapter();
            rootView = inflater.inflate(R.layout.community_find_daily_group, container, false);
            loadingLayout = rootView.findViewById(R.id.loading_layout);
            recyclerView = rootView.findViewById(R.id.daily_recyclerview);
            recyclerView.setAdapter(adapter);
            // Only pulls from the end are enabled; mode 2 loads come from onPullUpToRefresh.
            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
            recyclerView.setOnRefreshListener(this);
            loadingLayout.showLoading(new WDLoadingLayout.RetryListener() {
                @Override
                public void onRetry() {
                    loadTopics(1);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        super.onLoginStatusChanged(status);
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            loadFirstPage();
        }
    }

    /**
     * 加载数据
     */
    private void loadFirstPage() {
        loadTopics(1);
    }

    @Override
    public void onPullDownToRefresh() {
        loadTopics(1);
    }

    @Override
    public void onPullUpToRefresh() {
        loadTopics(2);
    }

    private void loadTopics(final int mode) {
        ReqDailyTopic req = new ReqDailyTopic();
        // In mode 2 with no key yet, the request goes out keyless, like a first-page request, but
        // its results are still appended.
        if (mode == 2 && !TextUtils.isEmpty(paginationKey)) {
            req.key = paginationKey;
        }
        VapClient.getInstance().getService(CommunityService.class).getDailyTopics(req, new VapCallback() {
            @Override
            public void onError(Status status) {
                // On error only the no-network state is shown; auto-loading is neither paused nor
                // finished.
                loadingLayout.showNoNetwork();
            }

            @Override
            public void onResponse(Object rsp) {
                handleTopics((ResponseDailyTopic) rsp, mode);
            }
        });
    }

    private void handleTopics(ResponseDailyTopic response, int mode) {
        // A null response or an empty topic list counts as the end of data: auto-loading pauses,
        // and the key and the adapter are left unchanged.
        if (response != null && response.selectedTopicInfos.size() > 0) {
            paginationKey = response.key;
            // Mode 1 replaces the list and mode 2 appends. For example, a first page of 10 topics
            // followed by a pull-up returning 10 more gives 20 items.
            if (mode == 1){
                adapter.setNewData(response.selectedTopicInfos);
            }else {
                adapter.addData(response.selectedTopicInfos);
            }
            recyclerView.onAutoLoadingFinish();
        }else {
            recyclerView.pauseAutoLoading();
        }
        // The loader is hidden in both branches, so an empty first page shows an empty list rather
        // than the loader.
        loadingLayout.hideLoading();
    }
}
