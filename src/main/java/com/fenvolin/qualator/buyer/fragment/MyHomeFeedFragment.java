package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.FeedAdapter;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.userfeeds.ReqGetUserFeedsParam;
import com.fenvolin.qualator.buyer.model.userfeeds.RespGetUserFeedsResult;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base.ScrollAbleFragment;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;

import java.util.List;

/**
 * The dynamics tab of a user's profile: the author's dynamics (set by setAuthorId), 20 a page,
 * more loaded by pulling from the end. On the viewer's own page (self mode) the empty list says
 * they have posted nothing yet.
 */
public class MyHomeFeedFragment extends ScrollAbleFragment implements OnRefreshListener, LoadingInfoView.RefreshListener {
    private static final int PAGE_SIZE = 20;

    private String authorId;
    private boolean selfMode;
    private int page = 1;
    private WdRecyclerView recyclerView;
    private LoadingInfoView loadingInfoView;
    private FeedAdapter feedAdapter;

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setSelfMode(boolean selfMode) {
        this.selfMode = selfMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wdb_mine_info_list_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.shopnews);
        loadingInfoView = rootView.findViewById(R.id.loading);
        loadingInfoView.setRefreshListener(this);
        feedAdapter = new FeedAdapter(getActivity(), 3);
        recyclerView.setAdapter(feedAdapter);
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        page = 1;
        loadFeeds();
    }

    @Override
    public View getScrollableView() {
        return recyclerView == null ? null : recyclerView.getContentView();
    }

    private void loadFeeds() {
        ReqGetUserFeedsParam param = new ReqGetUserFeedsParam();
        param.setPage(page);
        param.setLimit(PAGE_SIZE);
        param.setAuthorId(authorId);
        param.setUserId(AuthorityManager.getFenvolinToken(getActivity()));
        VapClient.getInstance().feedGetUserFeed(param, new FragmentVapCallback(this) {
            @Override
            protected void onFragmentResponse(Object result) {
                onFeedsLoaded((RespGetUserFeedsResult) result);
            }

            @Override
            protected void onFragmentError(Status status) {
                recyclerView.onRefreshComplete();
                if (feedAdapter.isEmpty()) {
                    loadingInfoView.setVisibility(View.VISIBLE);
                    loadingInfoView.showError(status);
                }
            }
        });
    }

    private void onFeedsLoaded(RespGetUserFeedsResult result) {
        List<BaseFeedBean> feeds = result == null ? null : RespGetUserFeedsResult.parseFeedList(result);
        if (page == 1) {
            feedAdapter.clear();
        }
        if (feeds != null && !feeds.isEmpty()) {
            feedAdapter.addData(feeds);
            page++;
        }
        if (feedAdapter.isEmpty()) {
            loadingInfoView.setVisibility(View.VISIBLE);
            loadingInfoView.showNoData(selfMode ? "你还没有发布过动态" : "TA还没有发布过动态");
        } else {
            loadingInfoView.setVisibility(View.GONE);
        }
        feedAdapter.setTimestamp(String.valueOf(System.currentTimeMillis()));
        if (feeds != null && feeds.size() >= PAGE_SIZE) {
            recyclerView.onAutoLoadingFinish();
        } else {
            recyclerView.pauseAutoLoading();
        }
    }

    @Override
    public void onPullDownToRefresh() {
    }

    @Override
    public void onPullUpToRefresh() {
        loadFeeds();
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadFeeds();
    }
}
