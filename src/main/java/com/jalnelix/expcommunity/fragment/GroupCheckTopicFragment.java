/*
 * Shows one group's topic list, fetched with request type 2, in pages of 10, with pull-down
 * refresh and pull-up load-more. Login, visibility changes, onStart, pin and unpin results and
 * apply success all lead to loadPage, whose callback passes a response through handleData into
 * handleGroupData, which fills the adapter and advances page. The page counter is reset to 1 by
 * every refresh and advanced after each handled response, so a load-more asks for the page after
 * the last one handled. needsLoad and the static pendingRefresh decide whether onStart reloads.
 * LabelEvent posts on EventBus patch one row in place, and a decor-view layout listener records
 * the keyboard height once.
 */
package com.jalnelix.expcommunity.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.GroupStateAdapter2;
import com.jalnelix.expcommunity.fragment.base.BaseFragment;
import com.jalnelix.expcommunity.listener.ApplyListener;
import com.jalnelix.expcommunity.model.LabelEvent;
import com.jalnelix.expcommunity.presenter.LoadWhat;
import com.jalnelix.expcommunity.utils.KeyboardUtils;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.grouppage.CommunityGroupAllData;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupStateInfo;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGoodTxt;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGroupListAll;
import com.jalnelix.expcommunity.vap.community.model.response.LabelBean;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <pre>
 * description: 小组-审核
 */


public class GroupCheckTopicFragment extends BaseFragment implements GroupStateAdapter2.ApplyCallback, ApplyListener, OnRefreshListener {
    /**
     * Static, so one flag is shared by every instance of this fragment; onStart reloads when it is
     * set and then clears it.
     */
    public static boolean pendingRefresh = false;
    private View rootView;
    public WdRecyclerView recyclerView;
    private GroupStateAdapter2 adapter;
    private String groupId;
    private RecyclerView.LayoutManager layoutManager;
    View loadingView;
    private LinearLayout noTopicLayout;
    private String blackUserDesc;
    private String verifyQuestion;
    int verifyType;
    /**
     * True until an onStart with the visible hint set has triggered a load; onCreateView sets it
     * again each time it rebuilds the views.
     */
    private boolean needsLoad = true;
    /**
     * The same value is given to the adapter as its list limit, item limit and page limit.
     */
    private int listLimit = 100;
    private boolean isBlackUser = false;
    private boolean isAdmin;
    List<LabelBean> labels;
    /**
     * Kept so that a listener from an earlier onCreateView pass can be removed before a new one is
     * added, and so that onDestroy can remove it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Page number sent with the next request: set to 1 by a refresh and incremented at the end of
     * handleGroupData.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        super.onLoginStatusChanged(status);
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            reload();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is built only once and then reused; setUserVisibleHint clears rootView to
        // force a rebuild, and onDestroyView detaches it so it can be returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wd_lib_exp_group_check_topic_list, null);
            recyclerView = rootView.findViewById(R.id.ptrRecycle_group);
            noTopicLayout = rootView.findViewById(R.id.no_check_topic_layout);
            loadingView = rootView.findViewById(R.id.loading);
            // The group id is required and is later parsed with Integer.parseInt, so it must be a
            // numeric string; an empty id finishes the hosting activity.
            groupId = getArguments().getString("groupId");
            if (TextUtils.isEmpty(groupId)) {
                getActivity().finish();
            }
            adapter = new GroupStateAdapter2(groupId);
            adapter.setListLimit(listLimit);
            adapter.setApplyListener(this);
            adapter.setItemLimit(listLimit);
            adapter.setApplyCallback(this);
            recyclerView.setAdapter(adapter);

            // Removing the previous listener first keeps at most one keyboard listener attached
            // when this block runs again.
            if (keyboardListener != null) {
                getActivity().getWindow().getDecorView().getViewTreeObserver()
                        .removeOnGlobalLayoutListener(keyboardListener);
            }
            getActivity().getWindow().getDecorView().getViewTreeObserver()
                    .addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onGlobalLayout() {
                            // Any exception in the measurement, such as getActivity() returning
                            // null once the fragment is detached, is caught and ignored.
                            try {
                                Rect r = new Rect();
                                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                                int heightDiff = getActivity().getWindow().getDecorView()
                                        .getHeight() - r.bottom;
                                // A gap of more than 200 px between the decor height and the
                                // visible bottom counts as an open keyboard. For example, a height
                                // of 1920 and a bottom of 1100 give 820, which is stored, and the
                                // listener then removes itself, so it measures only once.
                                if (heightDiff > 200) {
                                    KeyboardUtils.keyboardHeight = heightDiff;
                                    getActivity().getWindow().getDecorView()
                                            .getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });


            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // BOTH turns on pull-down, which calls onPullDownToRefresh, and pull-up, which calls
            // onPullUpToRefresh.
            recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
            recyclerView.setOnRefreshListener(this);
            recyclerView.removeDefaultItemDecoration();
            needsLoad = true;
            // This block can run again after rootView is cleared, and EventBus throws if a
            // subscriber is registered twice, hence the check.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // Shows the loading view and hides the list until the first response reaches
            // showState(1) or showState(-1).
            showState(0);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only while the fragment is marked visible; both flags are then cleared, so a later
        // onStart does not load again unless pendingRefresh is set.
        if ((needsLoad || pendingRefresh) && getUserVisibleHint()) {
            if (pendingRefresh || needsLoad) {
                reload();
            }
            needsLoad = false;
            pendingRefresh = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If the view does not exist yet, clearing rootView makes the next onCreateView rebuild
        // it; otherwise a reload runs only while needsLoad is set, and needsLoad is not cleared
        // here.
        if (isVisibleToUser) {
            if (getView() == null) {
                rootView = null;
            } else if (needsLoad) {
                reload();
            }
        }
    }


    /**
     * The layout change is posted with a 300 ms delay on a Handler bound to the calling thread's
     * looper, so the empty-topic layout switches after the list has been updated.
     */
    public void showNoTopic(final boolean isNoTopic) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isNoTopic) {
                    noTopicLayout.setVisibility(View.GONE);
                } else {
                    noTopicLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 300);
    }

    /**
     * Refreshes from page 1 and, once handleData accepts the response, scrolls the list back to
     * position 0.
     */
    public void refreshTop() {
        loadPage(LoadWhat.REFRESH, true);
    }

    public void reload() {
        load(LoadWhat.REFRESH);
    }

    @Override
    public void onTopSet(GroupStateInfo groupStateInfo) {
        setTop(true, groupStateInfo);
    }

    @Override
    public void onTopCancel(GroupStateInfo groupStateInfo) {
        setTop(false, groupStateInfo);
    }

    /**
     * Sends the state's id to the pin or unpin call. A true result after pinning calls refreshTop,
     * which also scrolls to the top, while a true result after unpinning calls reload. A false
     * result shows nothing, and an error shows the status description.
     */
    private void setTop(boolean isSet, GroupStateInfo groupStateInfo) {
        ReqGoodTxt reqZhiDing = new ReqGoodTxt();
        reqZhiDing.id = groupStateInfo.getGroupState().getId();
        if (isSet) {
            VapClient.getInstance().getService(CommunityService.class).topGroupState(reqZhiDing, new VapCallback() {
                @Override
                public void onResponse(Object obj) {
                    handleResult((Boolean) obj);
                }

                @Override
                public void onError(Status status) {
                    ToastUtils2.show(getActivity(), status.getDescription(), Toast.LENGTH_SHORT);
                }

                public void handleResult(Boolean result) {
                    if (result) {
                        refreshTop();
                        ToastUtils2.show(getActivity(), "置顶成功", Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            VapClient.getInstance().getService(CommunityService.class).cancelTopGroupState(reqZhiDing, new VapCallback() {
                @Override
                public void onResponse(Object obj) {
                    handleResult((Boolean) obj);
                }

                @Override
                public void onError(Status status) {
                    ToastUtils2.show(getActivity(), status.getDescription(), Toast.LENGTH_SHORT);
                }

                public void handleResult(Boolean result) {
                    if (result) {
                        reload();
                        ToastUtils2.show(getActivity(), "已取消置顶", Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * The position is not used; the whole list is reloaded from page 1.
     */
    @Override
    public void onApplySuccess(int position) {
        reload();
    }

    @Override
    public void onApplyFailed() {

    }

    private void load(LoadWhat loadWhat) {
        loadPage(loadWhat, false);
    }

    /**
     * A refresh resets page to 1 before the request is built, while load-more sends the current
     * page. Any exception raised while the request is built or sent, such as a non-numeric
     * groupId, is caught, and no callback follows.
     */
    private void loadPage(final LoadWhat load, final boolean isRefreshTop) {
        if (LoadWhat.REFRESH.equals(load)) {
            page = 1;
        }
        try {
            ReqGroupListAll reqGroupListAll = new ReqGroupListAll();
            // The request filters by group id and passes type 2 and topic tag id -1; pageSize is
            // 10.
            reqGroupListAll.setType(2);
            reqGroupListAll.setTopicTagId(-1L);
            reqGroupListAll.setGroupId(Integer.parseInt(groupId));
            reqGroupListAll.setPage(page);
            reqGroupListAll.setPageSize(pageSize);
            VapClient.getInstance().getService(CommunityService.class).queryGroupList(reqGroupListAll, new FragmentVapCallback(this) {
                @Override
                protected void onFragmentResponse(Object obj) {
                    handleData((CommunityGroupAllData) obj);
                }

                @Override
                protected void onFragmentError(Status status) {
                    ToastUtils2.show(ToastUtils2.getContext(), "" + status.getDescription(), Toast.LENGTH_SHORT);
                    // Only a failed refresh ends the pull indicator and shows the empty state. A
                    // failed load-more leaves the list as it is and ends its footer's loading.
                    if (LoadWhat.REFRESH.equals(load)) {
                        recyclerView.onRefreshComplete();
                        showState(-1);
                    } else {
                        recyclerView.onAutoLoadingFinish();
                    }
                }

                // The response is handled when the data or its group info is null, when privacy is
                // not 1, or when ToastUtils2.canView allows it. Otherwise nothing runs: page is
                // not advanced and the refresh indicator is not completed.
                protected void handleData(CommunityGroupAllData data) {
                    if (data == null || data.getGroupInfo() == null || data.getGroupInfo().getPrivacy() != 1 ||
                            ToastUtils2.canView(getActivity())) {
                        handleGroupData(data, load);
                        // Only the refreshTop path asks for this scroll, and it runs after the
                        // list data has been set.
                        if(isRefreshTop){
                            ((RecyclerView) recyclerView.getContentView()).scrollToPosition(0);
                        }
                    }
                }
            });

        } catch (Exception e) {
        }
    }


    /**
     * Null data after a refresh shows the empty state (list and loading both hidden). Null data
     * after a load-more pauses auto loading. Both cases return before page is incremented.
     */
    private void handleGroupData(CommunityGroupAllData data, LoadWhat loadWhat) {
        if (data == null) {
            if (LoadWhat.REFRESH.equals(loadWhat)) {
                showState(-1);
                return;
            }
            recyclerView.pauseAutoLoading();
            return;
        }
        // The list is made visible before the hidden and activity checks, so those early returns
        // leave it visible but skip onRefreshComplete and the page increment.
        showState(1);
        isBlackUser = data.isBlackUser();
        blackUserDesc = data.getBlackUserDesc();
        if (LoadWhat.REFRESH.equals(loadWhat)) {
            if (isHidden()) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            if (data != null && data.getGroupStateTag() != null) {
                labels = data.getGroupStateTag();
                adapter.setLabels(labels);
            }
            // A non-empty list replaces the adapter data and hides the no-topic layout. An empty
            // but non-null list also replaces the data, which clears the rows, and shows the
            // no-topic layout.
            if (data.getGroupStateList() != null && data.getGroupStateList().size() > 0) {
                adapter.setNewData(data.getGroupStateList());
                adapter.setAdmin(data.isWhetherAdmin());
                adapter.setDisplayNum(data.getDisplayNum());
                if (data.getGroupInfo() != null) {
                    adapter.setMold(data.getGroupInfo().getMold());
                }
                showNoTopic(false);
            } else {
                if (data.getGroupStateList() != null) {
                    adapter.setNewData(data.getGroupStateList());
                    isAdmin = data.isWhetherAdmin();
                    adapter.setAdmin(data.isWhetherAdmin());
                }
                showNoTopic(true);
            }
            adapter.setMemberStatus(data.getMemberStatus());
            if (data.getGroupInfo() != null) {
                verifyQuestion = data.getGroupInfo().getVerifyQuestion();
                verifyType = data.getGroupInfo().getVerify();
                adapter.setVerifyInfo(data.getGroupInfo().getVerify(), data.getGroupInfo().getVerifyQuestion());
            }
            adapter.setBlackUserInfo(isBlackUser, blackUserDesc);
            adapter.setPageLimit(listLimit);
            // After a refresh, pull-up is reopened, which pairs with the pauseAutoLoading calls
            // made when a load-more returned nothing.
            recyclerView.reopenPullUp();
            recyclerView.onRefreshComplete();
        } else {
            // Load-more appends a non-empty page and ends the footer's loading; an empty or
            // missing page pauses auto loading instead.
            if (data != null && data.getGroupStateList() != null && data.getGroupStateList().size() > 0) {
                adapter.addData(data.getGroupStateList());
                recyclerView.onAutoLoadingFinish();
            } else {
                recyclerView.pauseAutoLoading();
            }
        }
        // The increment runs for both refresh and load-more whenever data was non-null. For
        // example, a refresh requests page 1 and leaves page at 2, and the next pull-up requests 2
        // and leaves 3, even if that page was empty.
        page++;
    }

    /**
     * State -1 hides both the list and the loading view and leaves the no-topic layout as it is, 0
     * shows loading, and 1 shows the list; any other value changes nothing.
     */
    private void showState(int state) {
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
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Detaching the cached root lets the next onCreateView return it to a new container, since
     * Android throws IllegalStateException when a view that already has a parent is added again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * Removing the listener covers the case where no keyboard height above 200 px was ever seen,
     * so it never removed itself; unregistering stops LabelEvent delivery.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keyboardListener != null && getActivity() != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(keyboardListener);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Only type 5 events with a non-negative position are applied. The position must index the
     * adapter's current data, and the tag name and id of that row are replaced before the whole
     * list is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshLabel(LabelEvent labelEvent) {
        if (labelEvent.getType() == 5) {
            int position = labelEvent.getLabelRefresh().getPositionTopic();
            if (position >= 0) {
                LabelBean labelBean = labelEvent.getLabelRefresh().getNewLabel();
                adapter.getData().get(position).getGroupState().setTagName(labelBean.name);
                adapter.getData().get(position).getGroupState().setTagId(labelBean.id);
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A pull-down refresh starts again from page 1.
     */
    @Override
    public void onPullDownToRefresh() {
        load(LoadWhat.REFRESH);
    }

    /**
     * A pull-up loads the page after the last one handled.
     */
    @Override
    public void onPullUpToRefresh() {
        load(LoadWhat.LOAD_MORE);
    }
}
