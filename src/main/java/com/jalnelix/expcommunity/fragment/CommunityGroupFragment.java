/*
 * Shows one tab of a group's topics as a paged, pull-up-to-load list, hosted by
 * GroupDetailActivity, which supplies the static group id and receives this fragment through
 * setDetailGroupRefreshListener. onCreateView builds and caches the view once, reads the tab's
 * type, tag and preloaded data from the arguments, and wires the adapter, the keyboard-height
 * probe and the scroll listeners. onStart, setUserVisibleHint, login changes, applying, pinning
 * and the pull gestures all end in loadPage, which requests one page from CommunityService. The
 * answer goes to handleData, which replaces or appends the adapter's items and stores the
 * membership, verification and black-user state that onReleaseClick checks. handleData also
 * advances pageIndex, so each pull-up asks for the page after the last one loaded.
 */
package com.jalnelix.expcommunity.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.GroupStateAdapter;
import com.jalnelix.expcommunity.activity.GroupDetailActivity;
import com.jalnelix.expcommunity.dialog.ReleaseDialog;
import com.jalnelix.expcommunity.listener.ApplyListener;
import com.jalnelix.expcommunity.listener.GroupActionListener;
import com.jalnelix.expcommunity.listener.GroupHeadViewListener;
import com.jalnelix.expcommunity.listener.GroupScrollListener;
import com.jalnelix.expcommunity.listener.GroupTagListener;
import com.jalnelix.expcommunity.listener.RefreshListener;
import com.jalnelix.expcommunity.model.LabelEvent;
import com.jalnelix.expcommunity.presenter.LoadWhat;
import com.jalnelix.expcommunity.utils.DensityUtils2;
import com.jalnelix.expcommunity.utils.KeyboardUtils;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.grouppage.CommunityGroupAllData;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupStateInfo;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGoodTxt;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGroupListAll;
import com.jalnelix.expcommunity.vap.community.model.response.LabelBean;
import com.jalnelix.expcommunity.widget.scrollAbleLayout.base.ScrollAbleFragment;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 社群详情页话题tab页fragment
 */
public class CommunityGroupFragment extends ScrollAbleFragment implements GroupStateAdapter.AdapterListener, ApplyListener, GroupActionListener, OnRefreshListener {
    /**
     * Pull-to-refresh wrapper; the real RecyclerView is reached through getContentView() and a
     * cast, as every scroll call below does.
     */
    public WdRecyclerView recyclerView;
    private GroupStateAdapter adapter;
    /**
     * True from view creation until onStart has loaded once; while it stays true, becoming visible
     * through setUserVisibleHint also triggers a refresh.
     */
    private boolean needsLoad = true;
    //第几页
    private int pageIndex = 1;
    //每页几条
    private int pageSize = 10;
    private GroupHeadViewListener headViewListener;
    private GroupTagListener tagListener;
    /**
     * Static, so it is shared by every instance: the first visible instance to run onStart while
     * it is true reloads and clears it for all of them.
     */
    public static boolean needsRefresh = false;
    View loadingView;

    /**
     * Built once per instance and reused by later onCreateView calls; onDestroyView detaches it
     * from its parent so it can be returned again.
     */
    private View rootView;
    /**
     * Preloaded data from the arguments, shown by onStart instead of a request when nonRefresh is
     * set; later refresh answers replace it only while it is non-null.
     */
    private CommunityGroupAllData allData;
    private ScrollCallback scrollCallback;

    public interface ScrollCallback {
        public void scroll();
    }

    /**
     * Verification data from the last refresh, passed to checkCanRelease before the release dialog
     * may open.
     */
    private String verifyQuestion;
    private boolean isGroupLeader;
    int verifyType;
    private int scrollY = 0;
    private LinearLayout noTopicLayout;
    private LinearLayout noGoodTopicLayout;
    private Button addTopicButton;
    private TextView noTopicText;
    private TextView noGoodTopicText;

    private RefreshListener refreshListener;
    private String blackUserDesc;
    private boolean isBlackUser = false;
    /**
     * Pixel sizes used by the comment-box scroll math: the header that scrolls away, the screen
     * height, and the keyboard height, which starts as a 252dp estimate until the global-layout
     * probe measures the real one.
     */
    private int headerHeight = 0;
    private int screenHeight = 0;
    private int keyboardHeight = 0;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Taken from each non-null answer in handleData and passed to checkCanRelease.
     */
    private int memberStatus = 0;
    List<LabelBean> labels;
    //小于2时直接作为话题类型请求，否则按标签筛选
    private int groupType = 0;
    String groupId;
    /**
     * Defaults to -1 when the argument is missing; it is sent only when groupType is 2 or more.
     */
    private long tagId;
    /**
     * Distance of the first visible child's top above the list's top, kept for getScrollOffset.
     */
    private int scrollOffset = 0;
    /**
     * Set from the "isNonRefresh" argument and cleared after the first onStart load, so the
     * preload is used at most once.
     */
    private boolean nonRefresh = false;
    /**
     * Kept so the probe can be removed before a new one is added and again in onDestroy.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A new login changes what the list answer carries, such as member status, so the list is
     * loaded again.
     */
    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        super.onLoginStatusChanged(status);
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            refresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole setup runs only when no cached view exists; otherwise the cached root is
        // returned unchanged.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wd_lib_exp_group_list, null);
            recyclerView = rootView.findViewById(R.id.ptrRecycle_group);
            noGoodTopicLayout = rootView.findViewById(R.id.no_good_topic_layout);
            noGoodTopicText = rootView.findViewById(R.id.no_good_topic_txt);
            noTopicLayout = rootView.findViewById(R.id.no_topic_layout);
            noTopicText = rootView.findViewById(R.id.no_topic_txt);
            addTopicButton = rootView.findViewById(R.id.notopic_add_topic_btn);
            loadingView = rootView.findViewById(R.id.loading);
            //创建适配器
            Bundle bundle = getArguments();
            // getInt falls back to 0, the all-topics type, when "type" is absent.
            groupType = bundle.getInt("type");
            tagId = bundle.getLong("tagId", -1L);
            nonRefresh = bundle.getBoolean("isNonRefresh", false);
            allData = (CommunityGroupAllData) bundle.getSerializable("allData");
            groupId = GroupDetailActivity.mGroupId;
            if (TextUtils.isEmpty(groupId)) {
                getActivity().finish();
            }
            // The head-view and tag listeners are read here only once, so their setters must be
            // called before the view is created.
            adapter = new GroupStateAdapter(GroupDetailActivity.mGroupId);
            adapter.setType(groupType);
            adapter.setApplyListener(this);
            adapter.setHeadViewListener(headViewListener);
            adapter.setTagListener(tagListener, groupType);
            adapter.setAdapterListener((GroupStateAdapter.AdapterListener) this);
            recyclerView.setAdapter(adapter);
            addTopicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReleaseClick();
                }
            });
            // The header height depends on the API level: 169dp on Lollipop and later, 193dp
            // before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                headerHeight = DensityUtils2.dp2px(169.0F);
            } else {
                headerHeight = DensityUtils2.dp2px(193.0F);
            }
            keyboardHeight = DensityUtils2.dp2px(252.0F);
            screenHeight = ToastUtils2.getScreenHeight(getContext());
            // Removing an earlier probe first keeps at most one probe attached to the decor view.
            if (keyboardListener != null) {
                getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
            }
            // Measures the keyboard from the gap between the decor view's height and the bottom of
            // the visible frame; for example 2000 − 1200 = 800 px. A gap over 200 px counts as an
            // open keyboard, is stored here and in KeyboardUtils, and the probe then removes
            // itself.
            keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    // Any exception, for example from getActivity() returning null after the
                    // fragment detaches, is ignored for that layout pass.
                    try {
                        Rect rect = new Rect();
                        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        int heightDifference = getActivity().getWindow().getDecorView().getHeight() - rect.bottom;
                        if (heightDifference > 200) {
                            keyboardHeight = heightDifference;
                            KeyboardUtils.keyboardHeight = heightDifference;
                            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    } catch (Exception e) {
                    }
                }
            };
            getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
            recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
                @Override
                public void onScrollStateChanged(ViewGroup listView, int scrollState) {

                }

                @Override
                public void onScroll(ViewGroup recycleView, int firstVisibleItem, int visibleItemCount) {
                    try {
                        // For a first child whose top is at −120 px this stores 120; with no
                        // children the exception is ignored and the old value stays.
                        scrollOffset = Math.abs(((RecyclerView) recyclerView.getContentView()).getChildAt(0).getTop());
                    } catch (Exception e) {
                    }

                }
            });
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // Only the pull-up gesture at the end of the list is enabled, which drives
            // onPullUpToRefresh and load-more.
            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
            recyclerView.setOnRefreshListener(this);
            recyclerView.removeDefaultItemDecoration();
            // Must run after the adapter is created, because it registers on the adapter.
            bindScrollListener();
            needsLoad = true;
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // Shows the loading view and hides the list until the first answer arrives.
            setLoadingState(0);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        // Registers this tab with the activity under its groupType on every start.
        super.onStart();
        ((GroupDetailActivity) getActivity()).setDetailGroupRefreshListener(this, groupType);
        //回到当前fragment页面时触发刷新
        if ((needsLoad || needsRefresh) && getUserVisibleHint()) {
            // A private group's list goes through refresh, whose answer checks the login first.
            if (nonRefresh && allData != null && !needsRefresh && !Integer.valueOf(1).equals(allData.getGroupInfo().getPrivacy())) {
                // The preload is handled like a refresh answer, so pageIndex moves to 2 and the
                // next pull-up requests page 2.
                handleData(allData, LoadWhat.REFRESH);
            } else {
                refresh();
            }
            // All flags are cleared after either path, so a later onStart only loads again once
            // needsLoad or needsRefresh is set anew. The preloaded data is shown once: a view
            // inflated again refreshes.
            needsLoad = false;
            needsRefresh = false;
            nonRefresh = false;
            getArguments().putBoolean("isNonRefresh", false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before the view exists, rootView is cleared so onCreateView builds it fresh; onStart
        // then does the first load. Once a view exists, becoming visible refreshes only while
        // needsLoad is still set.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getView() == null) {
                rootView = null;
            } else {
                if (needsLoad) {
                    refresh();
                }
            }
        }
    }

    @Override
    public View getScrollableView() {
        // The scrollable-layout container reads this inner RecyclerView to coordinate its
        // scrolling with the list.
        return recyclerView == null ? null : recyclerView.getContentView();
    }

    @Override
    public void onGroupChanged(int verifiedLeft) {
        refresh();
    }


    /**
     * Must be set before onCreateView, because the adapter takes it only during view setup.
     */
    public void setHeadViewListener(GroupHeadViewListener headViewListener) {
        this.headViewListener = headViewListener;
    }


    //再接再厉按钮重新加载
    public void bindRetryButton(Button retryButton) {
        // Each press reloads the first page through refresh().
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
    }


    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Like the head-view listener, it has to be set before the view is created.
     */
    public void setTagListener(GroupTagListener tagListener) {
        this.tagListener = tagListener;
    }

    //发布话题
    private void onReleaseClick() {
        try {
            if (isBlackUser) {
                ToastUtils2.showToast(getActivity(), blackUserDesc, 1);
            } else {
                if (!ToastUtils2.checkCanRelease(getActivity(), groupId, memberStatus, this, verifyQuestion, verifyType)) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("groupId", groupId);
                bundle.putBoolean("isGroupLeader", isGroupLeader);
                ReleaseDialog dialog = new ReleaseDialog();
                dialog.setArguments(bundle);
                showDialog(dialog);
                if (labels != null) {
                    dialog.setGroupLabels(labels);
                }
            }
        } catch (Exception e) {
        }

    }

    private void showDialog(DialogFragment dialog) {
        // The isAdded check keeps one dialog instance from being added twice;
        // commitAllowingStateLoss lets the commit go through even after the activity saved its
        // state.
        if (!dialog.isAdded()) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, dialog.getClass().toString());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Runs 300 ms later through a Handler on the calling thread's looper. When flag is false, both
     * empty layouts are hidden. Otherwise type 0 shows the no-topics prompt, with its own text for
     * admins, type 1 the no-essence text, and any other type the empty-category text.
     */
    public void showEmptyState(final boolean flag, final int type, final boolean isAdmin) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!flag) {
                    noTopicLayout.setVisibility(View.GONE);
                    noGoodTopicLayout.setVisibility(View.GONE);
                } else {
                    if (type == 0) {
                        noTopicLayout.setVisibility(View.VISIBLE);
                        noGoodTopicLayout.setVisibility(View.GONE);
                        if (isAdmin) {
                            noTopicText.setText("发表第一条话题，迎接组员的到来吧~");
                        } else {
                            noTopicText.setText("快来发表第一条话题吧~");
                        }
                    } else {
                        if (type == 1) {
                            noTopicLayout.setVisibility(View.GONE);
                            noGoodTopicLayout.setVisibility(View.VISIBLE);
                            noGoodTopicText.setText("还没有精华话题");
                        } else {
                            noTopicLayout.setVisibility(View.GONE);
                            noGoodTopicLayout.setVisibility(View.VISIBLE);
                            noGoodTopicText.setText("该分类下还没有话题");
                        }
                    }
                }
            }
        }, 300);
    }


    /**
     * Used after pinning, so the list reloads page 1 and then jumps to its first row.
     */
    public void refreshAndScrollTop() {
        loadPage(LoadWhat.REFRESH, true);
    }

    public void refresh() {
        loadData(LoadWhat.REFRESH);
    }

    @Override
    public void onTopSet(GroupStateInfo groupStateInfo) {
        setTopState(true, groupStateInfo);
    }

    @Override
    public void onTopCancelled(GroupStateInfo groupStateInfo) {
        setTopState(false, groupStateInfo);
    }

    /**
     * Sends the topic's id to setTopTopic or cancelTopTopic. A true answer reloads the list,
     * scrolling to the top after a pin, and shows a toast; a false answer changes nothing; an
     * error toasts the server's description.
     */
    private void setTopState(final boolean isTop, GroupStateInfo groupStateInfo) {
        ReqGoodTxt reqGoodTxt = new ReqGoodTxt();
        reqGoodTxt.id = groupStateInfo.getGroupState().getId();
        if (isTop) {
            VapClient.getInstance().getService(CommunityService.class).setTopTopic(reqGoodTxt, new VapCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((Boolean) response);
                }

                public void handleResponse(Boolean response) {
                    if (response) {
                        refreshAndScrollTop();
                        ToastUtils2.showToast(CommunityGroupFragment.this.getActivity(), "置顶成功", 0);
                    }
                }

                @Override
                public void onError(Status status) {
                    ToastUtils2.showToast(CommunityGroupFragment.this.getActivity(), status.getDescription(), 0);
                }
            });
        } else {
            VapClient.getInstance().getService(CommunityService.class).cancelTopTopic(reqGoodTxt, new VapCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((Boolean) response);
                }

                public void handleResponse(Boolean response) {
                    if (response) {
                        refresh();
                        ToastUtils2.showToast(CommunityGroupFragment.this.getActivity(), "已取消置顶", 0);
                    }
                }

                @Override
                public void onError(Status status) {
                    ToastUtils2.showToast(CommunityGroupFragment.this.getActivity(), status.getDescription(), 0);
                }
            });
        }
    }


    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    /**
     * ShrinkContent and ShrinkComment jump back to the item's position. Comment first calls
     * scrollCallback, which must be set by then, and scrolls the list so the item's bottom stays
     * above the keyboard and the header that scrolls away.
     */
    private void bindScrollListener() {
        adapter.setScrollListener(new GroupScrollListener() {
            @Override
            public void onScrollChanged(ScrollType type, int position) {
                switch (type) {
                    case ShrinkContent:
                        ((RecyclerView) recyclerView.getContentView()).scrollToPosition(position);
                        break;
                    case ShrinkComment:
                        ((RecyclerView) recyclerView.getContentView()).scrollToPosition(position);
                        break;
                    case Comment:
                        scrollCallback.scroll();
                        //item在可见子view中的下标
                        int firstChild = recyclerView.getFirstVisiblePosition();
                        // Converts the adapter position into an index among attached children; for
                        // example, first visible 5 and position 7 give child 2.
                        int itColum = position - firstChild;
                        //评论框在除了第一个之外的item
                        if (position > firstChild) {
                            int itemHeight = layoutManager.getChildAt(itColum).getHeight();
                            int itemY = ((RecyclerView) recyclerView.getContentView()).getChildAt(itColum).getTop();
                            int scrollY;
                            // An item taller than the area above the keyboard is scrolled up by
                            // its top, plus the part that does not fit, plus the header. For
                            // example, a screen of 2000, a keyboard of 800 and a 1500-px item at
                            // top 300 with a 500-px header give 300 + 300 + 500 = 1100.
                            if (itemHeight > (screenHeight - keyboardHeight)) {
                                //itemHeight是基于屏幕坐标系,上出屏幕的距离是itemY,即向上滑动这个距离
                                scrollY = itemY + (itemHeight - (screenHeight - keyboardHeight)) + headerHeight;
                                ((RecyclerView) recyclerView.getContentView()).scrollBy(0, scrollY);
                            } else {
                                // Both branches below work out to bottom − (screenHeight −
                                // keyboardHeight) + headerHeight. Example: a bottom of 1500, a
                                // visible height of 1200 and a header of 500 give 800 up; a bottom
                                // of 600 gives −100, scrolling back toward the start.
                                if (itemY + itemHeight > screenHeight - keyboardHeight) {
                                    //上出部分出屏幕：屏幕-key是虚拟屏幕底部距离手机屏幕顶部的距离==需要向上滚动头部的距离+item本身的高度-这个距离
                                    scrollY = screenHeight - keyboardHeight - (itemY + itemHeight) - headerHeight;
                                    scrollY = -scrollY;
                                    ((RecyclerView) recyclerView.getContentView()).scrollBy(0, scrollY);
                                } else {
                                    //下出屏幕:key与上面的item差距+item高度与虚拟屏幕的差距+headerHeight（头滑走的部分）即要向下滑动
                                    // headerHeight + （（itemY + itemHeight） - （screenHeight - keyboardHeight）)
                                    scrollY = keyboardHeight - (screenHeight - (itemY + itemHeight));
                                    scrollY = headerHeight + scrollY;
                                    ((RecyclerView) recyclerView.getContentView()).scrollBy(0, scrollY);
                                }
                            }
                        } else if (firstChild == position) {//评论功能在第一个item的时候
                            // The item's own height comes from its child index; the child after it
                            // decides whether it is the only attached item.
                            int itemHeight = layoutManager.getChildAt(itColum).getHeight();
                            View item = ((RecyclerView) recyclerView.getContentView()).getChildAt(itColum + 1);
                            if (item == null) {//如果是第一个并且只有一个item
                                int itemY = ((RecyclerView) recyclerView.getContentView()).getChildAt(itColum).getTop();
                                //itemHeight是基于屏幕坐标系,上出屏幕的距离是itemY,即向上滑动这个距离
                                int scrollY = itemY + itemHeight - screenHeight + keyboardHeight + headerHeight;
                                ((RecyclerView) recyclerView.getContentView()).scrollBy(0, scrollY);
                            } else {
                                // The next child's top stands in for the first item's bottom,
                                // since the default item decoration is removed.
                                int itemY = item.getTop();
                                int scrollY;
                                // True whenever the keyboard is shorter than the screen. The
                                // scroll is then itemY − (screenHeight − keyboardHeight) +
                                // headerHeight; for example 900 − 1200 + 500 = 200 up.
                                if (0 < screenHeight - keyboardHeight) {
                                    int keyOffset = screenHeight - itemY - keyboardHeight;
                                    //在屏幕上方需要往上动的距离，由于是第一个所以不用考虑内部距离只需要考虑头部距离
                                    scrollY = keyOffset - headerHeight;
                                    scrollY = -scrollY;
                                    ((RecyclerView) recyclerView.getContentView()).scrollBy(0, scrollY);
                                } else {
                                    //下出屏幕:key与上面的item差距+headerHeight（头滑走的部分）即要向下滑动
                                    scrollY = keyboardHeight - (screenHeight - itemY);
                                    scrollY = headerHeight + scrollY;
                                    ((RecyclerView) recyclerView.getContentView()).scrollBy(0, scrollY);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onApplySuccess(int verifiedLeft) {
        refresh();
    }

    @Override
    public void onApplyFailed() {

    }

    private void loadData(LoadWhat what) {
        loadPage(what, false);
    }

    /**
     * A refresh resets pageIndex to 1; load-more reuses the value that handleData advanced. Types
     * 0 and 1 are sent as the topic type with tag −1; higher types are sent as type 0 filtered by
     * tagId, so groupType 3 with tagId 42 sends type 0 and tag 42. A groupId that does not parse,
     * or any other exception, is swallowed: no request is sent and the view state stays as it was.
     */
    private void loadPage(final LoadWhat what, final boolean isRefreshScrollTop) {
        if (LoadWhat.REFRESH.equals(what)) {
            pageIndex = 1;
        }
        try {
            ReqGroupListAll reqGroupList = new ReqGroupListAll();
            if (groupType < 2) {
                reqGroupList.setType(groupType);
                reqGroupList.setTopicTagId(-1L);
            } else {
                reqGroupList.setType(0);
                reqGroupList.setTopicTagId(tagId);
            }
            reqGroupList.setGroupId(Integer.parseInt(groupId));
            reqGroupList.setPage(pageIndex);
            reqGroupList.setPageSize(pageSize);
            VapClient.getInstance().getService(CommunityService.class).getGroupListAll(reqGroupList, new FragmentVapCallback(this) {
                @Override
                protected void onFragmentResponse(Object object) {
                    onDataReceived((CommunityGroupAllData) object);
                }

                protected void onDataReceived(CommunityGroupAllData groupData) {
                    // For a private group (privacy 1) that fails the access check, the answer is
                    // dropped before any state or list change.
                    if (null != groupData && null != groupData.getGroupInfo()) {
                        if (groupData.getGroupInfo().getPrivacy() == 1) {
                            if (!ToastUtils2.checkPrivateGroupAccess(CommunityGroupFragment.this.getActivity())) {
                                return;
                            }
                        }
                    }
                    // Only a fragment that started with preloaded data keeps it current from
                    // refresh answers.
                    if (LoadWhat.REFRESH.equals(what) && allData != null) {
                        allData = groupData;
                    }
                    handleData(groupData, what);
                    // The jump to the top comes after handleData has replaced the items.
                    if (isRefreshScrollTop) {
                        ((RecyclerView) recyclerView.getContentView()).scrollToPosition(0);
                    }
                }

                @Override
                protected void onFragmentError(Status status) {
                    ToastUtils2.showToast(ToastUtils2.getAppContext(), "" + status.getDescription(), 0);
                    // Only refresh failures hide the list and notify refreshListener. A failed
                    // load-more leaves the shown items as they are and ends its footer's loading.
                    if (LoadWhat.REFRESH.equals(what)) {
                        setLoadingState(-1);
                        if (refreshListener != null) {
                            refreshListener.onRefreshFailure();
                        }
                    } else {
                        recyclerView.onAutoLoadingFinish();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * A null refresh answer hides both the list and the loading view. Any other result shows the
     * list, then replaces the items on a refresh or appends them on load-more, and advances
     * pageIndex. An empty or null load-more answer still advances pageIndex.
     */
    private void handleData(CommunityGroupAllData groupData, LoadWhat what) {
        int loadingState;
        if (groupData == null && LoadWhat.REFRESH.equals(what)) {
            loadingState = -1;
            setLoadingState(loadingState);
        } else {
            loadingState = 1;
            setLoadingState(loadingState);
            if (groupData != null) {
                memberStatus = groupData.getMemberStatus();
                isBlackUser = groupData.isBlackUser();
                blackUserDesc = groupData.getBlackUserDesc();
            }
            if (LoadWhat.REFRESH.equals(what)) {
                // Without an activity the method returns before pageIndex is advanced, so the next
                // load repeats the same page.
                if (getActivity() == null) {
                    return;
                }
                if (groupData != null && groupData.getGroupStateTag() != null) {
                    labels = groupData.getGroupStateTag();
                    adapter.setLabels(labels);
                }
                // A non-empty page replaces the items and passes the admin flag, display count and
                // mold to the adapter, then hides the empty views.
                if (groupData.getGroupStateList() != null && groupData.getGroupStateList().size() > 0) {
                    adapter.setNewData(groupData.getGroupStateList());
                    adapter.setAdmin(groupData.isWhetherAdmin());
                    adapter.setDisplayNum(groupData.getDisplayNum());
                    if (groupData.getGroupInfo() != null) {
                        adapter.setMold(groupData.getGroupInfo().getMold());
                    }
                    showEmptyState(false, groupType, groupData.isWhetherAdmin());
                } else {
                    // An empty but non-null list clears the items and records the leader flag that
                    // the release dialog receives; a null list keeps the old items. Both cases
                    // show the empty view.
                    if (groupData.getGroupStateList() != null) {
                        adapter.setNewData(groupData.getGroupStateList());
                        isGroupLeader = groupData.isWhetherAdmin();
                        adapter.setAdmin(groupData.isWhetherAdmin());
                    }
                    showEmptyState(true, groupType, groupData.isWhetherAdmin());
                }
                adapter.setMemberStatus(groupData.getMemberStatus());
                if (groupData.getGroupInfo() != null) {
                    verifyQuestion = groupData.getGroupInfo().getVerifyQuestion();
                    verifyType = groupData.getGroupInfo().getVerify();
                    adapter.setVerifyInfo(groupData.getGroupInfo().getVerify(), groupData.getGroupInfo().getVerifyQuestion());
                }
                adapter.setBlackUserInfo(isBlackUser, blackUserDesc);
                adapter.updateType(groupType);
                // Turns load-more back on if an earlier empty page paused it.
                recyclerView.reopenPullUp();
                if (refreshListener != null) {
                    refreshListener.onRefreshSuccess(groupData, this);
                }
            } else {
                //加载更多：有数据则追加，否则暂停自动加载
                if (groupData != null && groupData.getGroupStateList() != null && groupData.getGroupStateList().size() > 0) {
                    adapter.addData(groupData.getGroupStateList());
                    recyclerView.onAutoLoadingFinish();
                } else {
                    // Stops automatic load-more until the next refresh reopens it through
                    // reopenPullUp.
                    recyclerView.pauseAutoLoading();
                }
            }
            pageIndex++;
        }
    }

    /**
     * −1 hides both views (failure or no data), 0 shows only the loading view, and 1 shows only
     * the list; any other value changes nothing.
     */
    private void setLoadingState(int state) {
        switch (state) {
            case -1:
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;
            case 0:
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 1:
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view can have only one parent, so the cached root is detached here to let the next
        // onCreateView return it again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the keyboard probe if it never measured a keyboard, and stops receiving label
        // events.
        if (keyboardListener != null && getActivity() != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshLabel(LabelEvent event) {
        if (event.getType() == 1) {
            int positionTopic = event.getLabelRefresh().getPositionTopic();
            if (positionTopic >= 0) {
                LabelBean labelBean = event.getLabelRefresh().getNewLabel();
                adapter.getData().get(positionTopic).getGroupState().setTagName(labelBean.name);
                adapter.getData().get(positionTopic).getGroupState().setTagId(labelBean.id);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the current group id to WDUT.updatePageProperties each time the page resumes.
        HashMap<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        WDUT.updatePageProperties(map);
    }

    @Override
    public void onPullDownToRefresh() {
        loadData(LoadWhat.REFRESH);
    }
    @Override
    public void onPullUpToRefresh() {
        loadData(LoadWhat.LOAD_MORE);
    }

    /**
     * Returns the value last stored by the list's scroll listener, or 0 before any scroll.
     */
    public int getScrollOffset() {
        return scrollOffset;
    }
}
