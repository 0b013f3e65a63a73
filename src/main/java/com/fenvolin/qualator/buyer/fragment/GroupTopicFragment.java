/*
 * Lists a group's topics in a pull-to-refresh list, ten per page, and opens a topic's detail when
 * an item is tapped. Every onViewCreated builds a new adapter and loads the first page at once,
 * and becoming visible later reloads it again. loadData sends each request, and handleGroupInfo
 * replaces or extends items, the list that both the click handler and the adapter are given. page
 * advances only after a full page.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.GroupTopicAdapter;
import com.fenvolin.qualator.buyer.model.GroupStateDosBean;
import com.fenvolin.qualator.buyer.model.PersonGroupStateInfo;
import com.fenvolin.qualator.buyer.request.GroupInfoRequest;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base.ScrollAbleFragment;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.expcommunity.navigation.GroupNavigator;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupTopicFragment extends ScrollAbleFragment implements OnRefreshListener {
    private WdRecyclerView recyclerView;
    protected boolean pendingLoad;
    private GroupTopicAdapter adapter;
    private boolean viewCreated;
    private boolean dataReady;
    private long groupId;
    private int page = 1;
    private View rootView;
    private View loadingView;
    private String userId;

    /**
     * Click positions index into this list, so it has to stay in step with what the adapter shows.
     * A refresh replaces it with the response's own list.
     */
    private List<PersonGroupStateInfo> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept, but the list and loading views are looked up again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_group_topic, container, false);
        }

        recyclerView = rootView.findViewById(R.id.recyclerview);

        loadingView = rootView.findViewById(R.id.loadingview);
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getLong("groupId");
        userId = bundle.getString("userId");
        // A new adapter and new listeners are installed on every view creation, then the first
        // page is loaded right away.
        adapter = new GroupTopicAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The item id is turned into text and parsed as an int, so it must be a number in
                // int range or parseInt throws. groupId is passed as text.
                GroupNavigator.openTopicDetail(getContext(), Integer.parseInt(items.get(position).id.toString()), groupId + "");
                HashMap<String,String> params=new HashMap<String,String>();
                params.put("Id",items.get(position).id.toString());

                WDUT.commitClickEvent("act_group_topic_detail",params);
            }
        });
        dataReady = true;
        loadData(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible reloads from page 1 once onViewCreated has run, and logs
        // act_group_topic. Before that, only pendingLoad is set.
        if (isVisibleToUser) {
            if (dataReady) {
                pendingLoad = false;
                loadData(true);
                WDUT.commitClickEvent("act_group_topic");
            } else {
                pendingLoad = true;
            }
        }else {
            onInVisible();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only clears the flag, since canLoad becomes true in onViewCreated, which has already
        // loaded the first page.
        if (pendingLoad && canLoad()) {
            pendingLoad = false;
        }
    }

    protected boolean canLoad() {
        return viewCreated && dataReady;
    }
    @Override
    protected void onInVisible() {
        if (!viewCreated) {
            return;
        }
        // Only the list is hidden; the next load shows it again through showContent.
        recyclerView.setVisibility(View.GONE);
    }
    @Override
    public View getScrollableView() {
        return recyclerView == null ? null : recyclerView.getContentView();
    }
    /**
     * A refresh shows the loading view, resets page to 1 and clears items before sending. A
     * next-page call sends the current page as is, ten per page.
     */
    private void loadData(final boolean refresh) {
        if (refresh) {
            showLoading();
            page = 1;
            items.clear();
            adapter.notifyDataSetChanged();
        }
        GroupInfoRequest request = new GroupInfoRequest();
        request.setType(2);
        request.setGroupId(groupId);
        request.setUserId(userId);
        request.setPage(page);
        request.setLimit(10);
        VapClient.getInstance().getGroupInfo(request, new FragmentVapCallback(this) {


            @Override
            protected void onFragmentResponse(Object obj) {
                handleResponse((GroupStateDosBean) obj);
            }

            protected void handleResponse(GroupStateDosBean groupStateDosBean) {
                handleGroupInfo(groupStateDosBean, refresh);
            }

            @Override
            protected void onFragmentError(Status status) {
                handleLoadError(status);
            }
        });
    }

    private void handleGroupInfo(GroupStateDosBean groupStateDosBean, boolean refresh) {
        // The response and its list must be non-null. On a refresh the response list itself
        // becomes items and is given to the adapter, so later appends go into that same list.
        List<PersonGroupStateInfo> groupStateInfos = groupStateDosBean.getPersonGroupStateInfos();
        if (refresh) {
            items = groupStateInfos;
            adapter.setNewData(items);
        } else {
            items.addAll(groupStateInfos);
            adapter.notifyDataSetChanged();
        }
        // Ten or more items count as a full page and advance page, while fewer stop auto loading
        // and close pull-up. For example, a refresh of ten moves page to 2, and a next page of
        // three is appended and ends paging.
        if (groupStateInfos.size() >= 10) {
            page++;
            recyclerView.onAutoLoadingFinish();
        } else {
            recyclerView.pauseAutoLoading();
            recyclerView.closePullUp();
        }
        showContent();
    }

    /**
     * An error finishes auto loading and reveals the list, keeping the current items, with no
     * message.
     */
    private void handleLoadError(Status status) {
        recyclerView.onAutoLoadingFinish();
        showContent();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onPullDownToRefresh() {
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh() {
        loadData(false);
    }
}
