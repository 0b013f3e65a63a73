/*
 * Message list screen in MVP form: the fragment is the view, a MessagePresenter built from the
 * activity loads the data, and the fragment only renders what the presenter tells it. The root
 * view is inflated once and reused, and onDestroyView detaches it from its old parent so it can be
 * returned again. The first onViewCreated asks for a refresh, pull-down and the reload button
 * refresh, and pull-up loads more. showState switches between four panes (error, loading, content,
 * empty), and the list methods either append or replace the adapter's data.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.MessageAdapter;
import com.fenvolin.qualator.buyer.model.box.MsgCommentsResponse;
import com.fenvolin.qualator.buyer.mvp.contract.ImMessageContentContract;
import com.fenvolin.qualator.buyer.mvp.presenter.MessagePresenter;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.wdb.business.common.base.BaseMVPFragment;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.loadview.DefaultLoadingAnimation;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import java.util.List;

public class IMMessageFragment extends BaseMVPFragment implements ImMessageContentContract.MessageContentView, OnRefreshListener{
    private MessageAdapter adapter;
    private WdRecyclerView recyclerView;
    private View rootView;

    /**
     * contentView is looked up with the same id as recyclerView, so the state panes show and hide
     * the list itself.
     */
    protected View contentView;
    protected View loadingView, errorView, noDataView;

    /**
     * Delegates to createMessagePresenter, which a subclass can override to supply another
     * presenter.
     */
    @Override
    public MvpPresenter createPresenter() {
        return createMessagePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public MessagePresenter createMessagePresenter() {
        return new MessagePresenter(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard makes the first refresh run once per fragment instance, not again each time
        // the cached view is recreated.
        if (firstLoad) {
            firstLoad = false;
            ((MessagePresenter) getPresenter()).loadData(ImMessageContentContract.LoadWhat.REFRESH);
        }
    }

    boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated once without a parent; onDestroyView detaches it so later calls can return it
        // again.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.wd_im_fragment_message, null);
            adapter = new MessageAdapter();
            rootView.findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            recyclerView = (WdRecyclerView) rootView.findViewById(R.id.content);
            // BOTH mode lets pull-down call onPullDownToRefresh (refresh) and pull-up call
            // onPullUpToRefresh (load more).
            recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
            recyclerView.setAdapter(adapter);
            recyclerView.removeDefaultItemDecoration();
            // The reload button restarts loading from a refresh.
            rootView.findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MessagePresenter) getPresenter()).loadData(ImMessageContentContract.LoadWhat.REFRESH);
                }
            });
            contentView = rootView.findViewById(R.id.content);
            loadingView = rootView.findViewById(R.id.loading);
            errorView = rootView.findViewById(R.id.error);
            noDataView = rootView.findViewById(R.id.no_data);
            recyclerView.setOnRefreshListener(this);
            new DefaultLoadingAnimation(getContext())
                    .bind((ImageView) rootView.findViewById(R.id.load_progress));
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the cached root from its old container lets onCreateView hand it back without
        // it already having a parent.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void showError() {
        // Only pauses auto-loading; the error pane itself is shown through showState(-1).
        recyclerView.pauseAutoLoading();
    }

    @Override
    public void showLoading() {
        // Only ends the pull indicator; the loading pane itself is shown through showState(0).
        recyclerView.onRefreshComplete();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showComments(List<MsgCommentsResponse.CommentInfo> data) {
        // Appends to the list already in the adapter.
        adapter.addData(data);
    }

    @Override
    public void showMoreComments(List<MsgCommentsResponse.CommentInfo> data) {
        // Replaces the adapter's data with this list.
        adapter.setNewData(data);
    }

    @Override
    public void showState(int state) {
        // Codes: -1 error, 0 loading, 1 content, 2 empty; any other value leaves the panes as they
        // are.
        switch (state) {
            case -1:
                showErrorView();
                break;
            case 0:
                showLoadingView();
                break;
            case 1:
                showContentView();
                break;
            case 2:
                showEmptyView();
                break;
            default:
                break;
        }
    }

    /**
     * Each show*View method makes exactly one of the four panes visible and hides the other three;
     * the null checks cover calls made before onCreateView has found the views.
     */
    public void showErrorView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    public void showContentView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    public void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    public void showEmptyView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPullDownToRefresh() {
        ((MessagePresenter) getPresenter()).loadData(ImMessageContentContract.LoadWhat.REFRESH);
    }

    /**
     * Pull-up asks the presenter for the next page.
     */
    @Override
    public void onPullUpToRefresh() {
        ((MessagePresenter) getPresenter()).loadData(ImMessageContentContract.LoadWhat.LOAD_MORE);
    }
}
