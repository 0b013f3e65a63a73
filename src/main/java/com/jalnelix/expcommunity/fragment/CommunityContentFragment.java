/*
 * A pager page that shows one circle's feed: header views (banner, jump view, hot groups, topics)
 * above a content list, with pull-to-refresh, load-more and a back-to-top button. The
 * ContentPresenter is created with the circle id from the arguments. loadData sends it action 1
 * for a full reload and action 2 for the next page, and the presenter answers through the
 * ContentView methods, which rebuild the adapter headers and settle the refresh state. The
 * refreshing flag is shared by pulls, login changes, resume and the load callbacks. Lifecycle
 * hooks start and stop banner autoplay and register a login receiver.
 */
package com.jalnelix.expcommunity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.community.CommunityAdapter;
import com.jalnelix.expcommunity.adapter.community.CommunityDataSource;
import com.jalnelix.expcommunity.contract.CommunityContract;
import com.jalnelix.expcommunity.mvpbase.fragment.MvpViewPagerFragment;
import com.fenvolin.qualator.buyer.mvp.base.MvpPresenter;
import com.jalnelix.expcommunity.presenter.ContentPresenter;
import com.jalnelix.expcommunity.utils.KeyboardUtils;
import com.jalnelix.expcommunity.utils.KeyboardUtils.TrackEvent;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.utils.EventSender;
import com.jalnelix.expcommunity.vap.community.model.Banner;
import com.jalnelix.expcommunity.vap.community.model.GroupItemInfo;
import com.jalnelix.expcommunity.vap.community.model.RecommendedIndexData;
import com.jalnelix.expcommunity.vap.community.model.response.HybridContentData;
import com.jalnelix.expcommunity.vap.community.model.response.TopicInfo;
import com.jalnelix.expcommunity.vap.community.model.response.UserInfo;
import com.jalnelix.expcommunity.view.CommunityHomeJumpView;
import com.jalnelix.expcommunity.view.HotGroups.FindHotGroupsArea;
import com.jalnelix.expcommunity.view.SelectedTopics.SelectedTopicsArea;
import com.jalnelix.expcommunity.view.autobanner.AutoPlayBannerView;
import com.jalnelix.expcommunity.view.autobanner.BannerPagerAdapter;
import com.jalnelix.expcommunity.view.pullToRefresh.WdBuyerFrameLayout;
import com.jalnelix.expcommunity.view.recyclerView.PtrBaseRecyvleViewAdapter;
import com.jalnelix.expcommunity.view.recyclerView.PtrRecycleView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区页面的Fragment
 */
public class CommunityContentFragment extends MvpViewPagerFragment implements View.OnClickListener, CommunityContract.ContentView {


    /**
     * setUserVisibleHint updates this field. showChannels forwards channels only while it is true,
     * and it starts true so channels are forwarded before any hint arrives.
     */
    protected boolean visibleToUser = true;

    private int circleId;
    private String circleName;
    private View rootView;
    private ImageButton backTopButton;
    private Button reloadButton;

    private CommunityAdapter adapter;
    /**
     * Set in onPause so that onResume can close a pull header that was left open.
     */
    private boolean paused = false;
    /**
     * True while a refresh-style full reload is in progress. While it is set, it consumes touches
     * on the pull frame, blocks new pulls and stops loadData from showing the loading screen.
     * onLoadSuccess or onLoadFailed clears it for action 1, and onResume clears it after a pause.
     */
    private boolean refreshing = false;

    private WdBuyerFrameLayout pullFrame;
    private PtrRecycleView recycleView;

    private AutoPlayBannerView bannerView;
    private BannerPagerAdapter bannerAdapter;

    private SelectedTopicsArea topicsArea;

    private FindHotGroupsArea hotGroupsArea;
    private CommunityHomeJumpView jumpView;
    private CommunityDataSource dataSource;
    /**
     * The root view is cached, so the adapter, the layout manager and the scroll callback are
     * attached only on the first onViewCreated.
     */
    private boolean firstLayout = true;
    private ContentListener contentListener;

    /**
     * The receiver is registered for both the login and the logout actions, but only login is
     * passed on to the data source.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.jalnelix.expcommunity.login".equals(intent.getAction())) {
                if (dataSource != null) {
                    dataSource.onLogin();
                }
            }
        }
    };

    /**
     * A static flag shared by all instances. When it is 1 at a login status change, the jump view
     * shows its closed tip and the flag is reset to 0.
     */
    public static int pendingJumpFlag = 0;

    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        super.onLoginStatusChanged(status);
        // refreshing is set before the load starts, so the result is handled as a refresh: the
        // pull header completes, and a failure shows a toast instead of the error page.
        refreshing = true;
        ((ContentPresenter) getPresenter()).loadData(1);
        if (pendingJumpFlag == 1) {
            if (jumpView != null) {
                jumpView.showClosedTip();
            }
            pendingJumpFlag = 0;
        }
    }

    public static CommunityContentFragment newInstance(RecommendedIndexData.Channel channel) {
        Bundle bundle = new Bundle();
        // circleId arrives as a string and is parsed with Integer.valueOf, so a non-numeric id
        // throws NumberFormatException.
        bundle.putInt("circleId", Integer.valueOf(channel.circleId));
        bundle.putString("circleName", channel.circleName);

        CommunityContentFragment fragment = new CommunityContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are expected to come from newInstance; if they are missing, getArguments
        // returns null and this line throws.
        circleId = getArguments().getInt("circleId");
        circleName = getArguments().getString("circleName");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalnelix.expcommunity.login");
        intentFilter.addAction("com.jalnelix.expcommunity.logout");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // The receiver is registered on the activity and unregistered in onDestroy, so the two
        // calls must stay paired.
        getActivity().registerReceiver(loginReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only once. Later calls return the same rootView with its
        // listeners already wired.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wd_lib_exp_fragment_community_page, container, false);

            recycleView = rootView.findViewById(R.id.ptrRecycle);
            reloadButton = rootView.findViewById(R.id.reload_btn);
            backTopButton = rootView.findViewById(R.id.wd_lib_back_top);
            backTopButton.setVisibility(View.GONE);

            // 初始化 CommunityAdapter
            dataSource = new CommunityDataSource();
            adapter = new CommunityAdapter(new ArrayList<HybridContentData>(), getContext(), true, dataSource);
            // Load-more calls loadData(2), which never shows the loading screen.
            adapter.setLoadMoreListener(new PtrBaseRecyvleViewAdapter.LoadMoreListener() {

                @Override
                public void onLoadMore() {
                    loadData(2);
                }
            });

            pullFrame = rootView.findViewById(R.id.ptr_frame);

            pullFrame.disableWhenHorizontalMove(true);

            pullFrame.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true while refreshing consumes every touch, so the frame ignores
                    // gestures until the load finishes.
                    return refreshing;
                }
            });

            pullFrame.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    refreshing = true;
                    ((ContentPresenter) getPresenter()).loadData(1);
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // A pull can start only when the list cannot scroll further up, no refresh is
                    // running and no horizontal scroll is in progress.
                    return !recycleView.canScrollVertically(-1) && !refreshing && !pullFrame.getNeedHorzontalScroll();
                }
            });

            pullFrame.disableWhenHorizontalMove(true);

            reloadButton.setOnClickListener(this);
            backTopButton.setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (firstLayout) {
            recycleView.setAdapter(adapter);
            recycleView.setLayoutManager(new LinearLayoutManager(getContext()));
            recycleView.setScrollCallback(new PtrRecycleView.ScrollCallback() {
                @Override
                public void onScroll(LinearLayoutManager manager) {
                    // For example, when the last visible position reaches 8 the button appears,
                    // and when it drops back to 7 the button is hidden.
                    if (manager.findLastVisibleItemPosition() >= 8) {
                        backTopButton.setVisibility(View.VISIBLE);
                    } else {
                        backTopButton.setVisibility(View.GONE);
                    }
                }
            });
            firstLayout = false;
        }
    }

    public ContentPresenter newPresenter() {
        // The presenter copies circleId when it is created, so it must be created after onCreate
        // has read the arguments.
        ContentPresenter presenter = new ContentPresenter(getContext());
        presenter.setCircleId(circleId);
        return presenter;
    }

    protected void loadData(int action) {
        // The loading screen appears only for a full reload that is not already a refresh. The
        // reload button shows it when refreshing is false; a pull, which sets refreshing first,
        // does not.
        if (!refreshing && action == 1) {
            showLoading();
        }
        ((ContentPresenter) getPresenter()).loadData(action);
    }

    @Override
    protected void lazyLoadData() {
        loadData(1);
    }

    @Override
    protected void onUserInvisible() {//不可见的时候停止自动滚动的轮播
        if (bannerView != null) {
            bannerView.stopAutoPlay();
        }
    }

    @Override
    public void lazyLoad() {
        if (bannerView != null) {
            bannerView.startAutoPlay();
        }
    }

    @Override
    public void showContentList(List<HybridContentData> data) {
        adapter.setData(data);
    }

    @Override
    public void showHotGroups(List<GroupItemInfo> groups) {
        // A null or empty list adds nothing. Each call with groups adds a new header, and
        // showBanners is the only place here that clears headers.
        if (groups != null && groups.size() > 0) {
            hotGroupsArea = new FindHotGroupsArea(getContext());
            hotGroupsArea.setGroups(groups);
            adapter.addHeader(hotGroupsArea);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadSuccess(int action) {
        if (action == 1) {
            if (refreshing) {
                pullFrame.refreshComplete();
                refreshing = false;
            }
            // A successful full reload with no headers shows the error view. The content view is
            // shown and load-more is reset only when at least one header exists.
            if (adapter.getHeaderCount() == 0) {
                showError();
            } else {
                showContent();
                adapter.resetLoadMore();
            }
        } else {
            // Any action other than 1, such as a page load, turns load-more back on.
            adapter.setLoadMoreEnabled(true);
        }
    }

    @Override
    public void onLoadFailed(int action) {
        if (action == 1) {
            // A failed refresh keeps the current content and shows a toast. A failed first load,
            // where refreshing is false, shows the error view instead.
            if (refreshing) {
                ToastUtils2.show(ToastUtils2.getAppContext(), R.string.wdb_network_disable, Toast.LENGTH_SHORT);
                pullFrame.refreshComplete();
                refreshing = false;
            } else {
                showError();
            }
        } else {
            // A failed page load shows a toast and puts the load-more row into its error state.
            ToastUtils2.show(ToastUtils2.getAppContext(), R.string.wdb_network_disable, Toast.LENGTH_SHORT);
            adapter.showLoadMoreError();
        }
    }

    @Override
    public void onNoMoreData() {
        adapter.showLoadMoreNoMore();
    }

    @Override
    public void showChannels(List<RecommendedIndexData.Channel> channels) {
        String msg = "class: " + this.getClass().toString() + "afterHandled: " + this.circleName + " " + this.visibleToUser;
        Log.e("isVisible", msg);
        if (visibleToUser && contentListener != null) {
            contentListener.onChannels(channels);
        }
    }

    @Override
    public void showBanners(List<Banner> data, int action) {
        // All headers are cleared first, so any hot-group or topic headers added before this call
        // are removed.
        adapter.clearHeaders();
        // With at least one banner, a new banner view replaces the old reference. Its autoplay is
        // started and stopped by lazyLoad, onResume, onPause and onUserInvisible.
        if (data.size() >= 1) {
            bannerView = new AutoPlayBannerView(getContext());
            bannerAdapter = new BannerPagerAdapter(getContext());
            bannerAdapter.setBanners(data);
            bannerView.setupWithPagerAdapter(bannerAdapter);
            adapter.addHeader(bannerView);
        }
        //添加 jumpView 到头部
        if (action == -1) {
            jumpView = new CommunityHomeJumpView(getContext());
            adapter.addHeader(jumpView);
        }

        pageVisible = true;
    }

    @Override
    public void showTopics(List<TopicInfo> topics) {
        // The list needs more than one topic: a list with exactly one topic adds no header. The
        // same topics area is reused, but it is added as a header again on each call.
        if (topics.size() > 1) {
            if (topicsArea == null) {
                topicsArea = new SelectedTopicsArea(getContext(), circleId);
            }
            topicsArea.setTopics(topics);
            // A circleId of -1 uses the "selected" title; any other id uses the "newest" title.
            if (circleId == -1) {
                topicsArea.setTitle(getResources().getString(R.string.seleted_topics_title_selected));
            } else {
                topicsArea.setTitle(getResources().getString(R.string.seleted_topics_title_newest));
            }

            adapter.addHeader(topicsArea);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        Log.e("CommunityContentFragmen", "showUserInfoAfterHandled: " + userInfo);
        if (contentListener != null) {
            contentListener.onUserInfo(userInfo);
        }
    }

    @Override
    public void onPageVisible() {

    }

    public void setContentListener(ContentListener listener) {
        this.contentListener = listener;
    }

    public interface ContentListener{
        void onUserInfo(UserInfo userInfo);

        void onChannels(List<RecommendedIndexData.Channel> channels);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a pause, the pull header is closed and refreshing is cleared so that new pulls can
        // start. A load that finishes later is then handled as a non-refresh.
        if (paused) {
            paused = false;
            pullFrame.refreshComplete();
            if (refreshing) {
                refreshing = false;
            }
        }
        // 需要刷新时重新加载
        if (KeyboardUtils.needRefresh) {
            // KeyboardUtils.needRefresh is a static flag. It is consumed once here by starting a
            // refresh-style reload and is then reset.
            refreshing = true;
            ((ContentPresenter) getPresenter()).loadData(1);
            KeyboardUtils.needRefresh = false;
        }

        // If the load-more row was left loading, the next page is requested again.
        if (adapter.isLoadingMore()) {
            loadData(2);
        }
        if (bannerView != null) {
            bannerView.startAutoPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!paused) {
            paused = true;
        }
        if (bannerView != null) {
            bannerView.stopAutoPlay();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Mirrors the pager's visibility hint for showChannels.
        visibleToUser = isVisibleToUser;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.wd_lib_back_top) {
            recycleView.smoothScrollToPosition(0);
            EventSender.send(TrackEvent.CLICK_BACK_TOP);// 点击【回到顶部】
            // After the smooth scroll, the button is hidden 300 ms later and the list jumps
            // straight to position 0, which fixes the final position.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backTopButton.setVisibility(View.GONE);
                    recycleView.requestFocusFromTouch();
                    recycleView.scrollToPosition(0);
                }
            }, 300);
        } else if (viewId == R.id.reload_btn) {
            // The reload button starts a full reload, which shows the loading screen unless a
            // refresh is already running.
            loadData(1);
        }

    }

}
