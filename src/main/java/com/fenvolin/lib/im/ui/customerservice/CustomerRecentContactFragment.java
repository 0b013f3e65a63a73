/*
 * Shows the recent contacts of one sub-account in a paged RecyclerView with pull-to-refresh and
 * load-more, fetched over HTTP. onCreate reads the sub-account id, show type and title from the
 * arguments. initView wires RefreshLoadHelper, the adapter and item clicks, and onActivityCreated
 * starts the first refresh. requestRecentContent sends one page request. On success it advances
 * mPage, updates hasMore, ends the refresh or load state, and then replaces or extends mDataList
 * on the UI thread. mDataList is handed to the adapter, and each change to it is followed by
 * notifyDataSetChanged.
 */
package com.fenvolin.lib.im.ui.customerservice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.SubAccountListBean;
import com.fenvolin.lib.im.ui.IMInnerActivityManager;
import com.fenvolin.lib.im.ui.costomview.widget.RefreshLoadHelper;
import com.fenvolin.lib.im.ui.innerbussiness.IMInnerBussinessFragment;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * RefreshLoadHelper calls onRefresh for pull-to-refresh and onLoad for loading the next page.
 */
public class CustomerRecentContactFragment extends IMInnerBussinessFragment implements RefreshLoadHelper.OnRefreshLoadListener {

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private RelativeLayout mLoadEmptyView;
    private RefreshLoadHelper mRLHelper;
    private CustomerRecentContactAdapter mAdapter;
    /**
     * Passed to the adapter at construction. It is changed only inside refreshInUIThread, on the
     * UI thread.
     */
    private List<SubAccountListBean.SubContactBean> mDataList = new ArrayList<>();

    /**
     * When true, pull-to-refresh is disabled both at setup and after every page is applied.
     */
    private boolean isHiddenRefresh = false;
    /**
     * Set true whenever the last successful page had at least one row, so paging stops only after
     * an empty page. Errors leave it unchanged.
     */
    private boolean hasMore = false;

    /**
     * For example: a refresh requests page 1, and success moves mPage to 2; the next load requests
     * page 2 and moves it to 3.
     */
    private int mPage = 1;   //当前请求数据的页数
    private int mLimit = 20;
    /**
     * -1 when the argument is missing. It is sent as a string in every request.
     */
    private long mSubId;
    //请求的好友类型，由mShowType决定
    private int mRelationType = 1;
    //页面的展示类型，决定请求的好友类型
    private int mShowType = 2;
    private String mTitle = "Ta的最近联系人";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSubId = getArguments().getLong("key_sub_user_id", -1);
        mShowType = getArguments().getInt("key_item_click_type", 2);
        mTitle = getArguments().getString("key_title", "Ta的最近联系人");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initView(View view){
        mRefreshLayout = view.findViewById(R.id.im_customer_refresh_layout);
        mRecyclerView = view.findViewById(R.id.im_customer_recycler_view);
        mRLHelper = new RefreshLoadHelper(mRefreshLayout, mRecyclerView);
        // 0 is the same value used below when hasMore is false.
        mRLHelper.setLoading(0);
        mLoadEmptyView = view.findViewById(R.id.im_customer_no_message_container);

        if (isHiddenRefresh) {
            mRLHelper.setEnableRefresh(false);
        }else{
            mRLHelper.setEnableRefresh(true);
        }
        mRLHelper.setOnRefreshLoadListener(this);

        mAdapter = new CustomerRecentContactAdapter(getActivity(),
                new CustomerRecentContactAdapter.CustomerViewHolderCreator(),
                mDataList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        setItemClickListener();
    }

    private void initData(){
        // Shows the refresh spinner first, then requests page 1.
        mRLHelper.setRefreshing(true);
        requestRecentContent( true);
    }


    /**
     * 点击联系人，带上联系人id和子账号id跳转页面
     */
    private void setItemClickListener(){
        // Returns true only when the click was handled. The bundle keys match those
        // CustomerChatHistoryFragment reads.
        mAdapter.setOnItemClickListener((position, data) -> {
            if (mAdapter == null) {
                return false;
            }
            if (data == null) {
                return false;
            }
            Bundle data1 = new Bundle();
            data1.putLong("key_to_userid", Long.valueOf(data.uid));
            // Only added when non-empty. CustomerChatHistoryFragment falls back to 0 when this key
            // is absent.
            if (!TextUtils.isEmpty(data.realUid)) {
                data1.putLong("key_to_real_uid", Long.valueOf(data.realUid));
            }
            data1.putLong("key_sub_user_id", mSubId);

            IMInnerActivityManager.startActivity(getActivity(), 261, data1);
            return true;
        });
    }


    /**请求最近联系人列表*/
    private void requestRecentContent(final boolean isRefreshRequest) {

        if (isRefreshRequest) {
            // A refresh restarts at page 1, while load-more keeps the current mPage.
            mPage = 1;
        }

        if(mShowType == 1){
            mRelationType = 0;
        } else{
            mRelationType = 1;
        }
        RequestManager.sendThorRequest(HttpRequestFactory.createCustomerRecentContact(String.valueOf(mSubId), mPage, mLimit, mRelationType), new IRespCallback<SubAccountListBean>() {

                    @Override
                    public void onSuccess(SubAccountListBean data) {
                        ImLog.i("请求最近联系人成功 " + data.subAccountList.size());

                        // The page advances on every success, including an empty page.
                        mPage++;


                        if (data.subAccountList.size() > 0) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }

                        // Success and failure both end the spinner or load state, so it never
                        // stays visible after a reply.
                        if (isRefreshRequest) {
                            refreshSuccess();
                        } else {
                            loadSuccess();
                        }

                        refreshInUIThread(isRefreshRequest, data.subAccountList);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        ImLog.i("请求最近联系人失败 " + errorMessage);
                        // On error, mPage and hasMore are unchanged, so the next load asks for the
                        // same page again.
                        if (isRefreshRequest) {
                            refreshSuccess();
                        } else {
                            loadSuccess();
                        }
                    }

                    @Override
                    public void onProgress(int iProgress) {

                    }
                }

        );

    }


    private void refreshInUIThread(final boolean isRefresh, final List<SubAccountListBean.SubContactBean> dataList) {
        SystemUtils.runInUIThread(() -> {
            // A refresh replaces the list, while a load appends to it. A null list changes nothing
            // but still refreshes the UI.
            if (isRefresh) {
                mDataList.clear();
            }
            if (dataList != null) {
                mDataList.addAll(dataList);
            }

            mAdapter.notifyDataSetChanged();
            if (!isHiddenRefresh) {
                // Pull-to-refresh stays enabled whatever the latest page returned.
                mRLHelper.setEnableRefresh(true);
            } else {
                mRLHelper.setEnableRefresh(false);
            }
            // Runs after the list update so the empty view reflects the new count.
            checkEmptyDataUIStatus();
        });
    }

    private void checkEmptyDataUIStatus() {
        // The fragment's view may be gone by the time this posted work runs.
        if (mAdapter != null && getView() != null) {
            boolean isEmpty = mAdapter.getDataCount() == 0;
            if (isEmpty) {
                mLoadEmptyView.setVisibility(View.VISIBLE);

                mLoadEmptyView.setBackgroundColor(getResources().getColor(R.color.im_background_imageview));
                TextView textView = mLoadEmptyView.findViewById(R.id.im_tv_customer_no_message_desc);
                textView.setText(getResources().getText(R.string.list_no_message));

            } else {
                mLoadEmptyView.setVisibility(View.GONE);
            }
        }
    }

    private void refreshSuccess() {
        SystemUtils.runInUIThread(() -> {
            mRLHelper.setRefreshing(false);
            // 1 is used while more pages may exist and 0 once an empty page arrived.
            mRLHelper.setLoading(hasMore? 1 : 0);
        });
    }

    private void loadSuccess() {
        SystemUtils.runInUIThread(() -> mRLHelper.setLoading(hasMore? 1 : 0));
    }

    @Override
    public void onRefresh() {
        mRLHelper.setRefreshing(true);
        requestRecentContent( true);
    }

    @Override
    public void onLoad() {
        //如果IM没有连接上，不让用户加载
        if (!IMSessionManager.getInstance().isLogin()) {
            // Sets loading state 1, the same value used when hasMore is true, and sends no
            // request.
            mRLHelper.setLoading(1);
            return;
        }

        // With no rows yet, there is nothing to page from. The first page must come from a
        // refresh.
        if (mAdapter.getDataCount() == 0) {
            return;
        }
        requestRecentContent(false);
    }

    @Override
    public void createContentView(ViewGroup container) {
        LayoutInflater.from(getActivity()).inflate(R.layout.lib_im_fragment_customer_recent_contact, container);
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setToolbarMenu(Menu menu) {

    }

    @Override
    public boolean showToolbar() {
        return true;
    }


}
