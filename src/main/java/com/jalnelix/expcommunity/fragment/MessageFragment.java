/*
 * Shows group messages in a pull-to-refresh list whose loading is driven by a MessagePresenter.
 * The fragment passes pull-down, pull-up and reload-button events to the presenter as REFRESH or
 * LOAD_MORE requests. The presenter calls back through the MessageView methods to replace or
 * append data, end the refresh, pause load-more or clear the unread count. Only the first lazyLoad
 * makes a request, and the inflated view is kept when the view is recreated.
 */
package com.jalnelix.expcommunity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.MessageAdapter;
import com.jalnelix.expcommunity.activity.GroupDetailActivity;
import com.jalnelix.expcommunity.contract.MessageContract;
import com.jalnelix.expcommunity.mvpbase.fragment.MvpLceFragment;
import com.fenvolin.qualator.buyer.mvp.base.MvpPresenter;
import com.jalnelix.expcommunity.presenter.LoadWhat;
import com.jalnelix.expcommunity.presenter.MessagePresenter;
import com.jalnelix.expcommunity.vap.community.model.groupmessage.MessageInfo;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import java.util.List;

public class MessageFragment extends MvpLceFragment implements MessageContract.MessageView, OnRefreshListener {
    private MessageAdapter adapter;
    private View rootView;
    private WdRecyclerView recyclerView;
    protected boolean refreshing = false;
    boolean firstLoad = true;//仅首次懒加载时请求数据

    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A subclass can override this to supply the presenter, but it must still return a
     * MessagePresenter, since every use of getPresenter here casts to that type.
     */
    public MessagePresenter newPresenter() {
        return new MessagePresenter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views and the adapter are built once. Later calls return the same root, which
        // onDestroyView has detached from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wd_lib_exp_fragment_message, null);
            adapter = new MessageAdapter(getActivity());
            recyclerView = rootView.findViewById(R.id.content);
            // BOTH lets a pull-down reach onPullDownToRefresh (REFRESH) and a pull-up reach
            // onPullUpToRefresh (LOAD_MORE).
            recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
            recyclerView.setAdapter(adapter);
            recyclerView.removeDefaultItemDecoration();
            rootView.findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MessagePresenter) MessageFragment.this.getPresenter()).loadData(LoadWhat.REFRESH);
                }
            });
            recyclerView.setOnRefreshListener(this);
        }
        return rootView;
    }

    //懒加载的时候去加载
    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        loadData();
    }

    private void loadData() {
        if (firstLoad) {
            // The flag is cleared before the request, so repeated lazyLoad calls never ask for
            // data again; later loads come only from pulls or the reload button.
            firstLoad = false;
            ((MessagePresenter) getPresenter()).loadData(LoadWhat.REFRESH);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An Android view can have only one parent, so the cached root is removed from its
        // container here. Otherwise it could not be attached again when onCreateView returns it
        // next time.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void finishRefresh() {
        recyclerView.onRefreshComplete();
    }


    @Override
    public void showData(List<MessageInfo> messages, int page) {
        // The adapter gets the page number with each batch; showData replaces the list, while
        // appendData adds the messages to its end.
        adapter.setPage(page);
        adapter.setNewData(messages);
    }

    @Override
    public void appendData(List<MessageInfo> messages, int page) {
        adapter.setPage(page);
        adapter.addData(messages);
    }

    @Override
    public void clearUnread() {
        // Any exception from the static unread-count call is swallowed, so clearing the count
        // cannot break the message view.
        try {
            GroupDetailActivity.clearUnReadMessageNum();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPullDownToRefresh() {
        ((MessagePresenter) getPresenter()).loadData(LoadWhat.REFRESH);
    }

    @Override
    public void onPullUpToRefresh() {
        ((MessagePresenter) getPresenter()).loadData(LoadWhat.LOAD_MORE);
    }

    @Override
    public void pauseLoading() {
        recyclerView.pauseAutoLoading();
    }

    @Override
    public String getPageName() {
        return "group_notice";
    }

}
