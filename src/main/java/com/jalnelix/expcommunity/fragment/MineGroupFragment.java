/*
 * Fetches the group list from CommunityService.getMyGroups and shows it in one list with no paging
 * or pull gestures. A loading view, an error view with a reload button and a blank state cover the
 * other cases. A request starts on every onViewCreated, on a reload click and on a login event.
 * The needLoad flag only decides whether the loading view replaces the list before the request.
 * Tapping an item opens that group's detail screen and logs a click event carrying its id.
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
import com.jalnelix.expcommunity.adapter.MineGroupAdapter;
import com.jalnelix.expcommunity.navigation.GroupNavigator;
import com.jalnelix.expcommunity.fragment.base.BaseFragment;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.MyGroupBean;
import com.jalnelix.expcommunity.vap.community.model.MyGroupList;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.vap.android.Status;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.network.vap.core.VapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NavAuth
public class MineGroupFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private WdRecyclerView recyclerView;
    private View loadingView;
    private LinearLayout errorView;
    private MineGroupAdapter adapter;

    /**
     * Set just before each triggered load and cleared by loadData once the loading view is shown.
     * It does not stop a request from being made.
     */
    private boolean needLoad = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS STATUS) {
        super.onLoginStatusChanged(STATUS);
        // Only a login event reloads the list; other statuses are just passed to the base class.
        if (STATUS == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            refresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is cached and uses the same layout ids as the hot group list: content, loading,
        // error and reload_btn.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.community_find_hot_group, null);
            recyclerView = rootView.findViewById(R.id.content);
            loadingView = rootView.findViewById(R.id.loading);
            errorView = rootView.findViewById(R.id.error);
            adapter = new MineGroupAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.removeDefaultItemDecoration();
            // DISABLED turns off pull-to-refresh and load-more, since the whole list arrives in
            // one response.
            recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
            rootView.findViewById(R.id.reload_btn).setOnClickListener(this);
            adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    GroupNavigator.openGroupDetail(getActivity(), adapter.getData().get(position).getGroup().getId());
                    Map<String, String> args = new HashMap<>();
                    // The id is turned into a String because the event arguments map holds only
                    // strings.
                    args.put("groupId", String.valueOf(adapter.getData().get(position).getGroup().getId()));
                    WDUT.commitClickEvent("group_find_me_group", args);
                }
            });

        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs each time a view is created, including when the cached root is returned again,
        // so the list is refetched behind the loading view every time.
        needLoad = true;
        loadData();
    }

    private void refresh() {
        needLoad = true;
        loadData();
    }

    private void loadData() {
        if (needLoad) {
            updateViewState(0);
            needLoad = false;
        }
        // getMyGroups takes no page or filter parameters, so each response replaces the whole
        // list.
        VapClient.getInstance().getService(CommunityService.class).getMyGroups(new FragmentVapCallback(this) {
            @Override
            protected void onFragmentResponse(Object response) {
                handleResponse((MyGroupList) response);
            }

            protected void handleResponse(MyGroupList groups) {
                // Starting from an empty list sends a null response to the empty branch.
                // getGroupList may itself return null, which the next check also handles.
                List<MyGroupBean> list = new ArrayList<>();
                if (groups != null) {
                    list = groups.getGroupList();
                }
                if (list != null && list.size() > 0) {
                    updateViewState(1);
                    adapter.setNewData(list);
                    recyclerView.onAutoLoadingFinish();
                } else {
                    // An empty result hides the list, loading and error views alike, leaving a
                    // blank page with no reload button.
                    updateViewState(2);
                }
            }

            @Override
            protected void onFragmentError(Status status) {
                updateViewState(-1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reload_btn) {
            refresh();
        }
    }

    /**
     * State 0 shows only loading, 1 only the list, -1 only the error view, and 2 hides all three.
     * Any other value leaves visibility unchanged.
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
            case 2:
                errorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
