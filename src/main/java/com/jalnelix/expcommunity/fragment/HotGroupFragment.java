/*
 * Loads groups page by page from CommunityService.findGroups and shows them in a pull-up list,
 * with separate loading and error views. It can filter by the tag passed in its arguments. The
 * first page is fetched once the view exists and the page is visible to the user, and again on
 * login, reload or pull-down. The needLoad flag links onCreateView, onStart and
 * setUserVisibleHint, so a first-page load happens only after the view is built and shown. Each
 * request uses a mode: mode 1 replaces the list and mode 2 appends the next page, and the response
 * callback handles it by that mode.
 */
package com.jalnelix.expcommunity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.HotGroupAdapter;
import com.jalnelix.expcommunity.navigation.GroupNavigator;
import com.jalnelix.expcommunity.fragment.base.BaseFragment;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.GroupItemInfo;
import com.jalnelix.expcommunity.vap.community.model.request.ReqFindGroups;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotGroupFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {

    private View rootView;
    private WdRecyclerView recyclerView;
    private View loadingView;
    private LinearLayout errorView;
    private HotGroupAdapter adapter;
    /**
     * The next page number to request. A first-page load resets it to 1, and every non-empty
     * response adds one: after page 1 arrives it is 2, so a pull-up asks for page 2.
     */
    private int page = 1;
    /**
     * When true, the next loadData swaps the list for the loading view and clears the flag.
     * onStart and setUserVisibleHint also read it to tell whether the first page still has to be
     * fetched.
     */
    private boolean needLoad = false;
    /**
     * Stays -1 until the arguments are read. Only positive values are sent as a tag filter.
     */
    private int tagId = -1;
    private String tagName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS STATUS) {
        super.onLoginStatusChanged(STATUS);
        // Only a login event triggers a reload; other statuses are just passed to the base class.
        if (STATUS == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            refresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is cached, so views, adapter, listener and arguments are set up only once per
        // inflated root. Later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.community_find_hot_group, null);
            recyclerView = rootView.findViewById(R.id.content);
            loadingView = rootView.findViewById(R.id.loading);
            errorView = rootView.findViewById(R.id.error);
            adapter = new HotGroupAdapter(getContext());
            recyclerView.setAdapter(adapter);
            recyclerView.removeDefaultItemDecoration();
            recyclerView.setOnRefreshListener(this);
            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
            rootView.findViewById(R.id.reload_btn).setOnClickListener(this);
            adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position indexes the adapter's current data. The group id is passed as
                    // it is to the detail screen and is also logged as the click event's groupId.
                    GroupNavigator.openGroupDetail(getActivity(), adapter.getData().get(position).getGroupDO().getId());
                    Map<String, String> args = new HashMap<>();
                    args.put("groupId", adapter.getData().get(position).getGroupDO().getId());
                    WDUT.commitClickEvent("hgroup_find_group", args);
                }
            });
            Bundle bundle = getArguments();
            // getInt returns 0 when the key is absent, and the tagId > 0 check treats that as no
            // tag.
            tagId = bundle.getInt("tagId");
            tagName = bundle.getString("tagName");
            needLoad = true;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fragment that is not visible does not load here; its load waits for
        // setUserVisibleHint(true).
        if (needLoad && getUserVisibleHint()) {
            refresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // With no view yet, the load is marked pending and the cached root is dropped, so
            // onCreateView rebuilds the views and rereads the arguments. onStart then performs the
            // load.
            if (getView() == null) {
                needLoad = true;
                rootView = null;
            } else if (needLoad) {
                refresh();
            }
        }
    }

    private void refresh() {
        // Set so loadData shows the loading view. loadData clears it before requesting, so later
        // onStart or visibility callbacks do not request the first page again.
        needLoad = true;
        loadData(1);
    }

    /**
     * In mode 1 the first page replaces the list, and a failure or an empty result shows the error
     * view. In mode 2 the next page is appended; a failure shows a toast and pauses auto-loading,
     * and an empty page only pauses it. The callback captures mode, so each response is handled by
     * the mode of its own request.
     */
    private void loadData(final int mode) {
        if (mode == 1) {
            page = 1;
        }
        if (needLoad) {
            updateViewState(0);
            needLoad = false;
        }
        ReqFindGroups params = new ReqFindGroups();
        params.page = page;
        params.pageSize = 10;
        // The tag is sent as a string, so 7 becomes "7". Zero or a negative value leaves it unset.
        if (tagId > 0) {
            params.tagId = "" + tagId;
        }
        VapClient.getInstance().getService(CommunityService.class).findGroups(params, new FragmentVapCallback(this) {
            @Override
            protected void onFragmentResponse(Object response) {
                handleGroups((List<GroupItemInfo>) response);
            }

            protected void handleGroups(List<GroupItemInfo> groups) {
                if (groups != null && groups.size() > 0) {
                    if (mode == 1) {
                        updateViewState(1);
                        adapter.setNewData(groups);
                    } else {
                        adapter.addData(groups);
                    }
                    // The page only advances after a non-empty response, so a failed or empty
                    // load-more asks for the same page number next time.
                    page++;
                    recyclerView.onAutoLoadingFinish();
                } else {
                    if (mode == 1) {
                        updateViewState(-1);
                    } else {
                        // An empty page during load-more stops further automatic load-more
                        // requests; the list is left as it was.
                        recyclerView.pauseAutoLoading();
                    }
                }
            }

            @Override
            protected void onFragmentError(Status status) {
                if (mode == 1) {
                    updateViewState(-1);
                } else {
                    ToastUtils2.showToast(HotGroupFragment.this.getActivity(), "请稍后重试", 0);
                    recyclerView.pauseAutoLoading();
                }
            }
        });
    }

    @Override
    public void onPullUpToRefresh() {
        loadData(2);
    }

    @Override
    public void onPullDownToRefresh() {
        loadData(1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reload_btn) {
            refresh();
        }
    }

    /**
     * State 0 shows only the loading view, 1 only the list and -1 only the error view. Any other
     * value leaves visibility unchanged.
     */
    private void updateViewState(int state) {
        switch (state) {
            case 1:
                errorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                break;
            case 0:
                errorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case -1:
                errorView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
