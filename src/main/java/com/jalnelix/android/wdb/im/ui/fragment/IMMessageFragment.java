/*
 * Shows a pull-to-refresh list of IM message cards whose kind comes from the "type" argument, and
 * takes the header from the optional "title" argument. The same "type" builds both the
 * MessageContentPresenter and the CommentMessageAdapter. The presenter is asked to load on the
 * first view creation, on a reload tap and on each pull. It answers through the contract
 * callbacks, which feed the adapter and use setState to switch between the loading, content, error
 * and empty panels. The inflated root view is cached across view recreation, so panels and adapter
 * survive and the first load runs only once.
 */
package com.jalnelix.android.wdb.im.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.wdb.business.common.base.BaseMVPFragment;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.model.AbsMsgResponse;
import com.jalnelix.android.wdb.im.ui.view.ImMessageContentContract;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import java.util.List;

import melrelor.chat.CommentMessageAdapter;
import melrelor.chat2.MessageContentPresenter;

/**
 *
 * @desc IM消息卡片聚合界面
 */
public class IMMessageFragment extends BaseMVPFragment implements ImMessageContentContract.MessageContentView,OnRefreshListener{

    private View rootView;
    private CommentMessageAdapter adapter;
    private WdRecyclerView recyclerView;
    /**
     * Values of the "type" argument; only TYPE_BUYTIP changes the fallback title, while any other
     * value, or none, gives the comment title.
     */
    public final static String TYPE_COMMENT="comment";
    public final static String TYPE_BUYTIP="buytip";

    protected View contentView;
    protected LoadingInfoView loadingView;
    protected View errorView;
    protected View noDataView;
    /**
     * True until the first onViewCreated; because rootView is reused, this keeps the initial
     * REFRESH from running again when the view is recreated.
     */
    boolean needsRefresh = true;

    @Override
    public MvpPresenter createPresenter() {
        return buildPresenter();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the same "type" argument as onCreateView; with no arguments the presenter gets a null
     * type.
     */
    public MessageContentPresenter buildPresenter() {
        Bundle args = getArguments();
        return new MessageContentPresenter(getActivity(),args != null ? args.getString("type"):null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean shouldRefresh = needsRefresh;
        needsRefresh = false;
        if (shouldRefresh) {
            ((MessageContentPresenter) getPresenter()).loadComments(
                ImMessageContentContract.LoadWhat.REFRESH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the views only once; later calls return the cached rootView, which
        // onDestroyView has detached from its old parent so it can be added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_im_fragment_message, null);
            Bundle args = getArguments();
            String type = args != null ? args .getString("type"):null;
            TextView titleTxt = rootView.findViewById(R.id.title_txt);
            String title = args != null ? args .getString("title"):null;
            // A non-empty "title" argument wins; otherwise the title is picked from the type.
            if(!TextUtils.isEmpty(title)) {
                titleTxt.setText(title);
            }else {
                if (TYPE_BUYTIP.equals(type)) {
                    titleTxt.setText("喜欢我的");
                } else {
                    titleTxt.setText("评论我的");
                }
            }

            adapter = new CommentMessageAdapter(type);
            rootView.findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            recyclerView = rootView.findViewById(R.id.content);
            // BOTH enables pull-down and pull-up, which reach this fragment through the refresh
            // listener set at the end of this block.
            recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
            recyclerView.setAdapter(adapter);
            recyclerView.removeDefaultItemDecoration();
            rootView.findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MessageContentPresenter) getPresenter()).loadComments(
                        ImMessageContentContract.LoadWhat.REFRESH);
                }
            });

            // recyclerView and contentView are looked up by the same id, so setState hides and
            // shows the pull-to-refresh list itself.
            contentView = rootView.findViewById(R.id.content);
            loadingView = rootView.findViewById(R.id.loading);
            errorView = rootView.findViewById(R.id.error);
            noDataView = rootView.findViewById(R.id.no_data);
            recyclerView.setOnRefreshListener(this);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached root must leave the old container before onCreateView returns it again, since
        // a view can have only one parent.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup)(rootView.getParent())).removeView(rootView);
        }
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {
        // Here the presenter's loading signal only ends a running pull gesture; the loading panel
        // itself is shown through setState(0).
        recyclerView.onRefreshComplete();
    }

    @Override
    public void showComments(List<AbsMsgResponse.CommentInfo> data) {
        adapter.addData(data);
    }

    @Override
    public void appendComments(List<AbsMsgResponse.CommentInfo> data) {
        adapter.setNewData(data);
    }

    @Override
    public void setState(int state) {
        // Maps presenter states to panels: -1 error, 0 loading, 1 content, 2 no data; any other
        // value leaves the panels as they are.
        switch (state) {
            case -1:
                showError();
                break;
            case 1:
                showContent();
                break;
            case 0:
                showLoading3();
                break;
            case 2:
                showNoData();
                break;
        }

    }

    /**
     * Each show method makes exactly one of the four panels visible and hides the rest, starting
     * or dismissing the loading view in step; the null checks let it run before onCreateView has
     * found the views.
     */
    public void showError() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.dimissLoading();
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

    public void showContent() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.dimissLoading();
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

    public void showLoading3() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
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

    public void showNoData() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.dimissLoading();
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

    /**
     * Pull-down, like the reload button, restarts the list with REFRESH, while pull-up asks for
     * more with LOAD_MORE.
     */
    @Override
    public void onPullDownToRefresh() {
        ((MessageContentPresenter) getPresenter()).loadComments(
            ImMessageContentContract.LoadWhat.REFRESH);
    }

    @Override
    public void onPullUpToRefresh() {
        ((MessageContentPresenter) getPresenter()).loadComments(
            ImMessageContentContract.LoadWhat.LOAD_MORE);
    }

    @Override
    public void showLoadFailed() {
        // Called when a load fails; the panels are left unchanged and only the list's auto-loading
        // is paused.
        recyclerView.pauseAutoLoading();
    }
}
