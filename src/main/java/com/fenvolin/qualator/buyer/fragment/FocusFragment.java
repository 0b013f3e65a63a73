/*
 * Shows a tag-filtered feed in a pull-to-refresh list that loads ten items per page and falls back
 * to an empty or error panel. The list is asked to refresh once the view exists and the page is
 * visible, 1.5 seconds after an in-app publish-success broadcast, or through the list's own
 * refresh callbacks. Each request goes through requestFeedPage, and the response goes to
 * handleFeedResult or handleFeedError. mCurrentPage is shared between them as the next page to
 * fetch. Shop collect events from the message bus are passed to the adapter, and each resume
 * updates the page's tracking properties.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.compat.BaseFragment;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.FeedAdapter;
import com.fenvolin.qualator.buyer.event.SyveVanEvent;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.FocusBeanVap;
import com.fenvolin.qualator.buyer.model.feed.SupportTweetFeedBeanVap;
import com.fenvolin.qualator.buyer.request.FeedSearchByTagRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.messager.core.MessageEvent;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own refresh listener, so the list's pull-down and pull-up callbacks land in
 * onPullDownToRefresh and onPullUpToRefresh.
 */
public class FocusFragment extends BaseFragment implements OnRefreshListener {

    private FeedAdapter mFeedAdapter;
    private WdRecyclerView mRecyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    /**
     * Page number the next request uses. A refresh resets it to 1, and it goes up by one only
     * after a non-empty result.
     */
    private int mCurrentPage = 1;
    private BroadcastReceiver mReceiver;
    private View mRootView;
    private boolean mIsSelect;
    private String mTagName;
    private boolean isViewCreated;     //标示fragment是否执行过onViewCreate
    private boolean isViewUse;         //标示页面是否正在使用中

    /**
     * Registers with the message bus as soon as the fragment is constructed, before any view
     * exists, and onDestroy unregisters it.
     */
    public FocusFragment(){
        MessageBus.getInstance().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver waits 1500 ms before asking the list to refresh, and does nothing if the
        // list view has not been created by then.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerView != null)
                            mRecyclerView.refresh();
                    }
                }, 1500);
            }
        };
        // Matches only the publish-success action with the default category, delivered in-process
        // through LocalBroadcastManager; onDestroy unregisters the same receiver.
        IntentFilter fliter = new IntentFilter();
        fliter.addAction("com.android.action.publish.success");
        fliter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, fliter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is built once and returned again on later calls, so the arguments,
        // adapter, listener and header spacer are set up only the first time.
        if (mRootView == null) {
            View rootView = inflater.inflate(R.layout.fragment_focus, null);
            mRootView = rootView;
            mRecyclerView = rootView.findViewById(R.id.recyclerview);
            emptyLayout = rootView.findViewById(R.id.empty_layout);
            emptyText = rootView.findViewById(R.id.empty_text);
            // getArguments() must be non-null. tagName goes into every request, and is_select
            // becomes the request's recommend flag.
            mTagName = getArguments().getString("tagName");
            mIsSelect = getArguments().getBoolean("is_select");
            if (mFeedAdapter == null) {
                mFeedAdapter = new FeedAdapter(getActivity(), 4);
                MessageBus.getInstance().register(this);
            }
            mRecyclerView.setAdapter(mFeedAdapter);
            mRecyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
            mRecyclerView.setOnRefreshListener(this);
            addTopSpacer();
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        // The visible hint may arrive before or after this call. Both paths call refreshIfReady,
        // and the one that finds both flags set does the refresh.
        refreshIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isViewUse = true;
            refreshIfReady();
        } else {
            isViewUse = false;
        }
    }

    /**
     * Adds a blank header 4 dp tall, converted to pixels for the screen density, above the first
     * feed item.
     */
    private void addTopSpacer() {
        View spacer = new View(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.DensityUtil.dip2px(getContext(), 4));
        spacer.setLayoutParams(params);
        mRecyclerView.addHeaderView(spacer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageBus.getInstance().unregister(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    /**
     * Returns how far the first visible child is pushed above the top, not the total scrolled
     * distance. It is 0 with no list, a non-linear layout manager, no attached child, or item 0
     * exactly at the top. For example, first visible position 3 with its top at -120 px gives 120.
     */
    public int getScrollOffset() {
        if (mRecyclerView == null) {
            return 0;
        }

        int computedOffset = 0;
        RecyclerView.LayoutManager lm = mRecyclerView.getContentView().getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            int firstPos = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
            View firstView = mRecyclerView.getContentView().getChildAt(0);
            if (firstView != null && (firstPos != 0 || firstView.getTop() != 0)) {
                computedOffset = Math.abs(firstView.getTop());
            }
        }
        return computedOffset;
    }

    /**
     * Refreshes only when both flags are set and then clears both, so this happens once per view
     * creation after the page is visible. Later visible hints do nothing until onViewCreated runs
     * again.
     */
    public void refreshIfReady() {
        if (isViewCreated && isViewUse) {
            mRecyclerView.refresh();
            isViewCreated = false;
            isViewUse = false;
        }

    }


    @Override
    public void onPullDownToRefresh() {
        loadFirstPage();
    }

    @Override
    public void onPullUpToRefresh() {
        loadNextPage();
    }

    private void loadNextPage() {
        requestFeedPage(2);
    }

    private void loadFirstPage() {
        requestFeedPage(1);
    }

    // type: 1 = refresh from the first page, 2 = load the next page
    private void requestFeedPage(final int type) {
        // Type 2 sends mCurrentPage unchanged. Type 1 resets both the local page and mCurrentPage
        // to 1 before the request, so handleFeedResult treats the response as a first page.
        int page = mCurrentPage;
        if (type == 1) {
            page = 1;
            mCurrentPage = 1;
        }

        FeedSearchByTagRequest feedSearchByTagRequest = new FeedSearchByTagRequest();
        // Ten items per page, matching the one-page-per-success step of mCurrentPage.
        feedSearchByTagRequest.limit = 10;
        feedSearchByTagRequest.recommend = mIsSelect;
        feedSearchByTagRequest.page = page;
        feedSearchByTagRequest.tagName = mTagName;

        // The captured type tells the result and error handlers whether this call was a refresh.
        VapClient.getInstance().getFeedByTag(feedSearchByTagRequest, new FragmentVapCallback(this) {
            @Override
            protected void onFragmentResponse(Object obj) {
                handleResponse((FocusBeanVap) obj);
            }

            protected void handleResponse(FocusBeanVap focusBeanVap) {
                handleFeedResult(focusBeanVap, type);
            }

            @Override
            protected void onFragmentError(Status status) {
                handleFeedError(status, type);
            }
        });
    }

    private void handleFeedResult(FocusBeanVap bean, int type) {
        // The empty check uses mCurrentPage, not type, so a next-page call made while mCurrentPage
        // is still 1 is also handled as a first page. An empty first page ends the refresh, shows
        // the empty panel and returns.
        if (mCurrentPage == 1 && (bean == null || bean.feedList == null || bean.feedList.size() == 0)) {
            mRecyclerView.onRefreshComplete();
            showEmptyState();
            return;
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

        // Page 1 replaces the list, so old items are cleared before the new batch is added.
        if (mCurrentPage == 1)
            mFeedAdapter.clear();
        if (bean != null && bean.feedList != null && bean.feedList.size() != 0) {
            List<BaseFeedBean> feedList = FocusBeanVap.parseFeedList(bean);

            // 第一次刷新时，检查是否需要展示收藏提示
            if (FileUtil.loadBoolean(getActivity(), "collectNeedShowMention", true) && type == 1) {
                // Only on a refresh while the stored flag is still true (default true). It marks
                // the first tweet item whose authorInfo.authorId differs from the value of
                // AuthorityManager.getFenvolinToken and whose shop is not collected. It then
                // stores false, so later refreshes skip this loop.
                for (BaseFeedBean baseFeedBean : feedList) {
                    if (baseFeedBean instanceof SupportTweetFeedBeanVap && !TextUtils.equals(AuthorityManager.getFenvolinToken(getActivity()), ((SupportTweetFeedBeanVap) baseFeedBean).authorInfo.authorId)) {
                        if (((SupportTweetFeedBeanVap) baseFeedBean).currentUserInfo.isCollectShop == 0) {     // 未收藏该店铺
                            ((SupportTweetFeedBeanVap) baseFeedBean).isShowCollect = true;
                            FileUtil.saveBoolean(getActivity(), "collectNeedShowMention", false);
                            break;
                        }
                    }
                }
            }

            mRecyclerView.onRefreshComplete();
            mFeedAdapter.setTimestamp(String.valueOf(System.currentTimeMillis()));
            mFeedAdapter.addData(feedList);
            if (mCurrentPage == 1) {
                mRecyclerView.setSelection(0);
            }

            // Advanced only after a non-empty batch. For example, a refresh returning ten items
            // leaves mCurrentPage at 2, and the next pull-up requests page 2.
            mCurrentPage++;
        } else {
            // An empty page after the first stops auto loading, keeps the current items and leaves
            // mCurrentPage unchanged.
            mRecyclerView.pauseAutoLoading();
        }
    }


    private void handleFeedError(Status status, int type) {
        // With nothing listed, the error replaces the list with the empty panel. Otherwise the
        // items stay and the error is only toasted.
        if (mFeedAdapter == null || mFeedAdapter.getContentCount() == 0) {
            showLoadError(status);
        } else {
            ToastManager.appDefaultToast(getActivity(), status);
            // Only a refresh ends the pull state and returns to the top, while both kinds of
            // request pause auto loading.
            if (type == 1) {
                mRecyclerView.onRefreshComplete();

                if (mFeedAdapter != null && mFeedAdapter.getContentCount() > 0) {
                    mRecyclerView.setSelection(0);
                }
            }
            mRecyclerView.pauseAutoLoading();
        }
    }

    private void showLoadError(Status status) {
        mRecyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText("加载失败");
    }

    /**
     * The message depends on whether AuthorityManager reports the current user as a seller.
     */
    private void showEmptyState() {
        mRecyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

        if (AuthorityManager.isQualatorSeller(getActivity()))
            emptyText.setText(R.string.wdb_focus_seller_empty_text);
        else
            emptyText.setText(R.string.wdb_focus_no_seller_empty_text);
    }



    /**
     * The event data must be a SyveVanEvent. The call does nothing until the adapter exists.
     */
    @WDSubscribe(route = "shop_collect_from_Shop")
    public void onSyveVanEvent(final MessageEvent e) {
        if (mFeedAdapter == null)
            return;
        SyveVanEvent event = (SyveVanEvent)e.getData();
        if (event.collected) {          // 收藏了相应店铺
            mFeedAdapter.onShopCollected(event.shopId, -1);
        } else {
            mFeedAdapter.onShopUncollected(event.shopId, -1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePageTrack();
    }

    private void updatePageTrack() {
        // Sets pageType to the string "1" through WDUT on each resume.
        Map<String, String> properties = new HashMap<>();
        properties.put("pageType", 1 + "");
        WDUT.updatePageProperties(properties);
    }
}
