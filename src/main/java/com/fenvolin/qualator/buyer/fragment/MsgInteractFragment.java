/*
 * Shows a paged list of interaction messages for the scope and area passed to newInstance, loaded
 * through a presenter built from those arguments. onViewCreated finds the views, and
 * onActivityCreated then installs the adapter, divider and listeners before calling onVisible for
 * the first load. Further pages load only on the pull at the list end or on retry from the loading
 * view. The presenter answers through onMessagesLoaded or onLoadError, which choose between the
 * list, an end-of-list footer, an empty view or an error view. Tapping a message opens its
 * reference URL and reports the click to the presenter.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.MessageAdapter2;
import com.fenvolin.qualator.buyer.appconfig.MBoxConfigAgent;
import com.fenvolin.qualator.buyer.model.box.Message;
import com.fenvolin.qualator.buyer.model.box.MessageList;
import com.fenvolin.qualator.buyer.mvp.view.MessageInteractView;
import com.fenvolin.qualator.buyer.mvp.presenter.MessageInteractPresenter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.wdb.business.common.base.BaseMVPFragment;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;

public class MsgInteractFragment extends BaseMVPFragment<MessageInteractView, MessageInteractPresenter> implements MessageInteractView,
        LoadingInfoView.RefreshListener,
        OnRefreshListener, BaseQuickAdapter.OnRecyclerViewItemClickListener {

    private WdRecyclerView recyclerView;
    private LoadingInfoView loadingView;
    private View noMoreFooter;

    @Override
    public MessageInteractPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * The scopeId and areaId stored here are what newPresenter and getScopeId read back later.
     */
    public static MsgInteractFragment newInstance(String scopeId, String areaId) {
        Bundle bundle = new Bundle();
        bundle.putString("scopeId", scopeId);
        bundle.putString("areaId", areaId);
        MsgInteractFragment fragment = new MsgInteractFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public MessageInteractPresenter newPresenter() {
        Bundle bundle = getArguments();
        // Expects arguments to be set, as newInstance does; getArguments() returns null otherwise
        // and this line would fail.
        return new MessageInteractPresenter(bundle.getString("scopeId"), bundle.getString("areaId"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_msg_interact, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerview);
        loadingView = view.findViewById(R.id.wdb_loading_view);
        // Cleared for each new view, so a recreated list gets its own footer instead of one
        // attached to the old list.
        noMoreFooter = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final MessageAdapter2 adapter2 = new MessageAdapter2();
        adapter2.setOnRecyclerViewItemClickListener(this);
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setAdapter(adapter2);
        recyclerView.setOnRefreshListener(this);
        LinearLayoutItemDecoration decoration = new LinearLayoutItemDecoration(getContext());
        decoration.setColor(getResources().getColor(R.color.wdb_white));
        decoration.setDivideHeight(getResources().getDimensionPixelSize(R.dimen.wdb_split_line_size));
        // The right margin is the screen width minus the left padding dimension; for example a
        // width of 1080 and a padding of 48 give 1032.
        decoration.setRightMargin(AppUtil.getScreenWidth(getContext()) - getResources()
                .getDimensionPixelSize(R.dimen.wdb_msg_item_line_padding_lift));
        recyclerView.setItemDecoration(decoration);
        loadingView.setRefreshListener(this);
        // onVisible is called here because the adapter it checks only exists from this point on.
        onVisible();
    }

    @Override
    protected void onVisible() {
        // Loads only while the presenter reports more pages and no messages are shown yet. The
        // null checks cover a call before the presenter or the list exists.
        if (getPresenter() != null && getPresenter().hasMore && recyclerView != null
                && recyclerView.getAdapter() != null
                && ((MessageAdapter2) recyclerView.getAdapter()).getCount() == 0) {
            loadMessages();
        }
    }

    /**
     * The list only pulls from the end, so there is no pull-down reload.
     */
    @Override
    public void onPullDownToRefresh() {
        //do nothing
    }

    @Override
    public void onPullUpToRefresh() {
        loadMessages();
    }

    private void loadMessages() {
        getPresenter().loadMessages();
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    @Override
    public void onMessagesLoaded(MessageList messageList) {
        loadingView.setVisibility(View.GONE);
        MessageAdapter2 adapter2 = (MessageAdapter2) recyclerView.getAdapter();
        // New items are appended. With no new items and an empty list, the empty view is shown and
        // the footer logic is skipped. With no new items but an existing list, the code falls
        // through to the last-page check.
        if (messageList.messageInfos != null && !messageList.messageInfos.isEmpty()) {
            adapter2.addData(messageList.messageInfos);
        } else if (adapter2.getData() == null || adapter2.getData().isEmpty()) {
            showEmptyView();
            return;
        }
        // The presenter decides from the returned items whether more pages exist.
        if (getPresenter().isLastPage(messageList.messageInfos)) {
            showNoMoreFooter();
        } else {
            recyclerView.onAutoLoadingFinish();
        }
    }

    /**
     * Auto-loading pauses on every call, but the footer is inflated and added only once.
     */
    private void showNoMoreFooter() {
        recyclerView.pauseAutoLoading();
        if (noMoreFooter != null) {
            return;
        }
        noMoreFooter = LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data_footview, null);
        ((TextView) noMoreFooter).setText(getString(R.string.no_data));
        recyclerView.addFooterView(noMoreFooter);
    }

    private void showEmptyView() {
        String desc;
        // The dynamic scope id is turned into a string and compared with the scopeId argument. A
        // missing argument gives null, which never matches, so the community text is used.
        if (String.valueOf(MBoxConfigAgent.getDynicScopeId()).equals(getScopeId())) {
            desc = "暂无动态消息";
        } else {
            desc = "暂无社区消息";
        }
        Bundle args = new Bundle();
        args.putString("fromPlace", "MsgInteractFragment");
        args.putInt("drawableId", R.drawable.wdb_ic_msg_empty);
        args.putString("message", desc);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData(getActivity(), args);
    }

    private String getScopeId() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getString("scopeId");
        }
        return null;
    }

    @Override
    public void onLoadError(ThorException e) {
        // An empty list gets the error view, whose retry reaches onRefresh. A filled list keeps
        // its items, shows a toast and ends the auto-load so the user can pull again.
        if (((MessageAdapter2) recyclerView.getAdapter()).getCount() == 0) {
            showErrorView(e);
        } else {
            ToastManager.appDefaultToast(Globals.getApplication(), e);
            recyclerView.onAutoLoadingFinish();
        }
    }

    private void showErrorView(ThorException e) {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(1, e);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Nav routing is tried first, and HybridClient is used only when toUri returns false. The
        // presenter is told of the click in every case, even for a null message or an empty URL.
        final Message message = (Message) recyclerView.getAdapter().getData().get(position);
        if(message != null && !TextUtils.isEmpty(message.referenceUrl)) {
            if(!Nav.from(getContext()).toUri(message.referenceUrl)) {
                HybridClient.request(getContext(), message.referenceUrl);
            }
        }
        getPresenter().onMessageClick(message);
    }

    @Override
    public void onRefresh() {
        // Retry asks for the presenter's next page; paging is not reset here.
        loadMessages();
    }
}
