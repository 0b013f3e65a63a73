/*
 * Shows a pageable list of customer-service staff that the chat with the user passed in the intent
 * can be transferred to, and performs the transfer when a row is tapped. onCreate checks the user
 * id, then initView wires the refresh helper, the list adapter and, for chain shops only, a shop
 * filter whose selection supplies the shopUid that loadData sends. loadData requests one page at a
 * time and posts the result to the UI thread, where refresh or onLoadFail updates the shared
 * mSwitchDataList and switches between list, empty, error and loading views. A successful transfer
 * returns RESULT_OK with a convert_success flag, and the screen also closes when the contact it
 * serves is removed.
 */
package com.fenvolin.lib.im.ui.customerservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.ChainShopBean;
import com.fenvolin.lib.im.request.http.bean.SwitchCustomList;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator;
import com.fenvolin.lib.im.ui.costomview.widget.RefreshLoadHelper;
import com.fenvolin.lib.im.ui.subaccount.OfflineMsgFilterShopAdapter;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

import java.util.ArrayList;
import java.util.List;

public class IMServerSwitchActivity extends IMActivity {
    /**
     * Intent extra key holding the long uid of the user whose chat is being transferred; initData
     * rejects a missing or non-positive value.
     */
    public static final String INTENT_CONNECT_USER = "connect_user";
    private static final int ERROR_CONVERT_CHILD_CODE=10004;//对方是子账号
    private static final int ERROR_CONVERT_BLACK = 10005;//被屏蔽的账号
    private long mConnectUserId;
    /**
     * Page number sent to the server, starting at 1; it is reset to 1 on refresh, advanced before
     * a load-more request and stepped back if that request fails.
     */
    private int mPage = 1;
    /**
     * Page size sent with every request; refresh also compares each page's length against it to
     * decide whether more pages exist.
     */
    private int mLimit = 20;
    private RecyclerView mRecyclerView;
    private CustomerServiceAdapter mDataAdapter;
    private RefreshLoadHelper mRLHelper;
    private View loadingView;
    private View errorView;
    private View nodataView;

//-------多店铺切换使用参数-----------
    private ChainShopBean mFilterShopBean;
    /**
     * Dropdown entries: after loadFilterShopData, index 0 is the current shop and index 1 is the
     * "all" entry, followed by the shops from the chain-shop request.
     */
    private List<ChainShopBean> mFilterShopList = new ArrayList<>();
    private View mFilterContainer;
    private RecyclerView mFilterRecyclerView;
    private FilterShopAdapter mFilterShopAdapter;
    private View mFilterShopRL;
    private TextView mFilterShopTV;
    private ImageView mFilterShopIV;
    /**
     * Backing list shared by reference with mDataAdapter, so it is only cleared or appended to in
     * place and never reassigned; every change is followed by notifyDataSetChanged.
     */
    private List<SwitchCustomList.SwitchCustomBean> mSwitchDataList = new ArrayList<>();
    private SwipeRefreshLayout mRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to be called before any content is set on the window, so it runs
        // ahead of super.onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // getLongExtra returns 0 when the extra is missing, so that case is rejected together with
        // negative ids and the screen is closed.
        if(!initData(getIntent())) {
            finish();
        }

        getToolBar().setTitle("选择转接客服");
        initView();
        // Registered here and removed in onDestroy so the listener, which finishes this screen, is
        // attached only while the activity lives.
        IMChatManager.getInstance().addChatContactRemoveListener(listener);
    }

    @Override
    public void createContentView(ViewGroup contentView) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_custom_service_layout, contentView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IMChatManager.getInstance().removeChatContactRemoveListener(listener);
    }

    private boolean initData(Intent address) {
        mConnectUserId = address.getLongExtra(INTENT_CONNECT_USER, 0);
        if(mConnectUserId <= 0) {
            ImLog.debug("customservice:can not get connect uid");
            return false;
        }

        return true;
    }

    private void initView() {
        mFilterShopRL = findViewById(R.id.im_id_custom_service_filter_ll);
        mFilterShopTV = findViewById(R.id.im_id_custom_service_filter_tv);
        mFilterShopIV = findViewById(R.id.im_id_custom_service_filter_iv);
        mFilterContainer = findViewById(R.id.im_id_custom_service_filter_container);
        mFilterRecyclerView = findViewById(R.id.im_id_custom_service_filter_recycler_view);

        mRefreshLayout = findViewById(R.id.im_id_custom_service_refresh_layout);
        mRecyclerView = findViewById(R.id.im_id_custom_service_recycler);
        loadingView = findViewById(R.id.ly_loading_container);
        errorView = findViewById(R.id.im_net_error_view);
        nodataView = findViewById(R.id.im_no_data);
        mRefreshLayout.setColorSchemeResources(R.color.im_card_title_red);

        // Load-more starts in state 0, the same state refresh uses after a short page, until the
        // first page shows whether more rows exist.
        mRLHelper = new RefreshLoadHelper(mRefreshLayout, mRecyclerView);
        mRLHelper.setLoading(0);
        // Pull-to-refresh reloads from page 1; scrolling to the end requests the next page.
        mRLHelper.setOnRefreshLoadListener(new RefreshLoadHelper.OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoad() {
                loadData(false);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDataAdapter = new CustomerServiceAdapter(this, new StViewHolderCreator(), mSwitchDataList);
        // Tapping a row goes through convertService, which may refuse offline staff before any
        // request is sent.
        mDataAdapter.setOnItemClickListener((position, item) -> {
            convertService(item);
            return false;
        });

        mRecyclerView.setAdapter(mDataAdapter);

        // Tapping the error view retries from the first page.
        errorView.setOnClickListener(v -> {
            loadData(true);
        });
        // The filter header and shop list exist only for chain shops; for other accounts loadData
        // sends an empty shopUid.
        if (IMSessionManager.getInstance().isChainShop()) {
            mFilterShopRL.setVisibility(View.VISIBLE);
            initFilterView();
            loadFilterShopData();
        } else {
            mFilterShopRL.setVisibility(View.GONE);
        }
        // loadFilterShopData has already set mFilterShopBean to the current-shop entry
        // synchronously, so for chain shops this first page is filtered to the current shop while
        // the shop list is still loading.
        loadData(true);
    }

    /**
     *  ---------------以下是分店过滤--------------
     */
    private void initFilterView() {

        // Tapping the container itself collapses the dropdown and restores the collapsed label
        // color and down arrow.
        mFilterContainer.setOnClickListener(v -> {
            mFilterShopTV.setTextColor(0xff404040);
            mFilterShopIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            mFilterContainer.setVisibility(View.GONE);
        });

        // The header toggles the dropdown, swapping label color and arrow direction; with no
        // entries it shows a toast instead of opening.
        mFilterShopRL.setOnClickListener(v -> {
            if(mFilterShopList.isEmpty()) {
                ToastUtil2.showToast(imActivity, "未获取到连锁店店铺列表，暂无法根据店铺过滤");
                return;
            }
            if (mFilterContainer.isShown() && mFilterContainer.isShown()) {
                mFilterContainer.setVisibility(View.GONE);
                mFilterShopTV.setTextColor(0xff404040);
                mFilterShopIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            } else {
                mFilterContainer.setVisibility(View.VISIBLE);
                mFilterShopTV.setTextColor(0xfff53939);
                mFilterShopIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_up);
            }
        });

        mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mFilterShopAdapter = new FilterShopAdapter(imActivity, new OfflineMsgFilterShopAdapter.DataHolderCreator(), mFilterShopList);
        mFilterRecyclerView.setAdapter(mFilterShopAdapter);
        // Selecting a shop moves the isSelect flag from the previous entry to the new one, shows
        // its name, collapses the dropdown and reloads page 1 with that shop's uid.
        mFilterShopAdapter.setOnItemClickListener((position, item) -> {
            mFilterShopBean.isSelect = false;
            mFilterShopBean = item;
            item.isSelect = true;
            mFilterShopTV.setText(item.shopName);
            mFilterShopTV.setTextColor(0xff404040);
            mFilterShopIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            mFilterContainer.setVisibility(View.GONE);
            mFilterShopAdapter.notifyDataSetChanged();
            loadData(true);

            return true;
        });
    }

    /**
     * Seeds two local entries before the request: inserting at index 0 twice leaves "current shop"
     * first and "all" second. The "all" entry carries an empty shopUid, the same value a non-chain
     * account sends.
     */
    private void loadFilterShopData() {
        mFilterShopBean = new ChainShopBean();
        mFilterShopBean.isSelect = false;
        mFilterShopBean.shopId = "";
        mFilterShopBean.shopName = "全部";
        mFilterShopBean.shopUid = "";
        mFilterShopList.add(0, mFilterShopBean);

        mFilterShopBean = new ChainShopBean();
        mFilterShopBean.isSelect = true;
        mFilterShopBean.shopId = "";
        mFilterShopBean.shopName = "当前店铺";
        // A child customer-service account uses its shop id rather than its own uid as the current
        // shop's shopUid.
        long currUid = IMSessionManager.getInstance().getCurrentUid();
        if(IMSessionManager.getInstance().isChildCustomService()){
            currUid = IMSessionManager.getInstance().getChildServiceShopId();
        }
        mFilterShopBean.shopUid = String.valueOf(currUid);
        mFilterShopList.add(0, mFilterShopBean);

        // On failure only a toast is shown and the two local entries remain selectable.
        RequestManager.sendThorRequest(HttpRequestFactory.getChainShopList(), new IRespCallback<List<ChainShopBean>>()
        {
            @Override
            public void onError(int errorCode, String errorMessage) {
                ImLog.info("-lz-  get sub account error " + errorCode + ", " + errorMessage);
                // Toasts and list changes from these callbacks are posted to the UI thread before
                // touching views.
                SystemUtils.runInUIThread(() -> {
                    String message = errorMessage;
                    if(TextUtils.isEmpty(message)) {
                        message = "获取连锁店店铺数据失败，请稍后重试";
                    }
                    ToastUtil2.showToast(imActivity, message);
                });
            }

            @Override
            public void onSuccess(List<ChainShopBean> data) {
                ImLog.info("-lz- get sub account success");

                SystemUtils.runInUIThread(() -> {
                    setupFilterData(data);
                });
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * Removes the first entry from the fetched list whose shopUid equals the current shop's (index
     * 0) so that shop is not listed twice, then appends the rest and redraws. Example: current uid
     * "55" and fetched uids [55, 60, 61] give [current, all, 60, 61].
     */
    private void setupFilterData(List<ChainShopBean> data)
    {
        for(int i = 0; i < data.size(); i++){
            if (data.get(i).shopUid.equals(mFilterShopList.get(0).shopUid)){
                data.remove(i);
                break;
            }
        }
        mFilterShopList.addAll(data);
        mFilterShopAdapter.notifyDataSetChanged();
    }

    /**
     * Refresh resets mPage to 1 without the loading overlay; load-more shows the overlay and
     * advances mPage before sending. Example: after pages 1 and 2 a load-more asks for page 3, and
     * if it fails mPage drops back to 2 so the next attempt asks for page 3 again.
     */
    private void loadData(boolean isRefresh) {
        errorView.setVisibility(View.GONE);
        if (isRefresh) {
            mPage = 1;
        } else {
            showLoading();
            mPage++;
        }
        String shopUid = "";
        // Only chain shops send the selected shop's uid; every other account sends an empty
        // string.
        if(IMSessionManager.getInstance().isChainShop() && mFilterShopBean != null) {
            shopUid = mFilterShopBean.shopUid;
        }
        RequestManager.sendThorRequest(HttpRequestFactory
                .createGetSwitchCustomerList(mPage, mLimit, shopUid), new IRespCallback<SwitchCustomList>() {
            @Override
            public void onSuccess(SwitchCustomList response) {
                SystemUtils.runInUIThread(() -> {
                    // A null response counts as a failure, while a response whose list is null
                    // still goes through refresh, which tolerates null data.
                    if(response == null) {
                        onLoadFail();
                    } else {
                        refresh(isRefresh, response.chainShopCustomerListInfos);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Undoes the increment made for load-more so the same page is requested next time;
                // refresh needs no undo because it always restarts at 1.
                if (!isRefresh) {
                    mPage--;
                }
                SystemUtils.runInUIThread(() -> onLoadFail());
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    //转接逻辑
    private void convertService(SwitchCustomList.SwitchCustomBean bean){
        // Example of the check below: a busy row (serviceStatus 3) passes even with onLineStatus
        // 2, while a non-busy row with onLineStatus 2 only gets the offline toast and no request
        // is sent.
        if(bean == null){
            return;
        }
        //非忙碌且离线时不允许转接
        if(bean.serviceStatus != 3 && bean.onLineStatus == 2){
            ToastUtil2.showToast(this,"客服离线无法转接");
            return;
        }
        handleChangeService(bean);

    }

    /**
     * Parses the row's uid to long and passes it with the connected user id to
     * changeCustomerService; the two known error codes are replaced by local messages, and any
     * other code shows the message it came with.
     */
    private void handleChangeService(SwitchCustomList.SwitchCustomBean bean) {
        long scrUserId = Long.parseLong(bean.uid);
        long hostId = mConnectUserId;
        IMChatManager.getInstance().changeCustomerService(scrUserId,hostId,
                new NetworkCallbackFactory.AbsRespDefaultCallback() {
                    @Override
                    public void onSuccess(Object notUsed) {
                        onChangeSuccess();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if(code==ERROR_CONVERT_CHILD_CODE){
                            msg="对方是子账号，子账号之间不能聊天";
                        }else if(code==ERROR_CONVERT_BLACK){
                            msg="对方被屏蔽，无法转接";
                        }
                        onChangeFail(msg);
                    }
                });
    }

    /**
     * Posts to the UI thread, returns RESULT_OK with convert_success set to true to the caller,
     * then closes the screen.
     */
    private void onChangeSuccess() {
        SystemUtils.runInUIThread(() -> {
            Intent data=new Intent();
            data.putExtra("convert_success",true);
            setResult(Activity.RESULT_OK,data);
            finish();
        });
    }

    private void onChangeFail(String msg) {
        SystemUtils.runInUIThread(() -> ToastUtil2.showToast(IMServerSwitchActivity.this, msg));
    }

    /**
     * Applies one page of results: a refresh replaces the rows, a load-more appends them. After
     * notifying the adapter it shows the no-data view when the list is empty, otherwise the list
     * itself.
     */
    private void refresh(boolean isRefresh, List<SwitchCustomList.SwitchCustomBean> data) {
        hideLoading();
        mRLHelper.setRefreshing(false);
        // Load-more is switched to state 1 after each loaded page. It drops back to 0 when a page is
        // shorter than mLimit. With mLimit 20, a page of 13 items leaves it at 0.
        mRLHelper.setLoading(1);
        // Clearing happens here, after the response arrives, so the previous rows stay on screen
        // while a refresh request is in flight.
        if (isRefresh) {
            mSwitchDataList.clear();
            mRLHelper.setLoading(1);
        }
        if(data != null && data.size() < mLimit) {
            mRLHelper.setLoading(0);
        }

        if(data != null && !data.isEmpty()) {
            mSwitchDataList.addAll(data);
        }

        mDataAdapter.notifyDataSetChanged();

        if(mSwitchDataList.isEmpty()) {
            errorView.setVisibility(View.GONE);
            nodataView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            nodataView.setVisibility(View.GONE);
        }
    }

    /**
     * Any failed page switches load-more to state 0 and hides the list behind the retry error
     * view; rows already loaded remain in mSwitchDataList.
     */
    private void onLoadFail() {
        hideLoading();
        mRLHelper.setRefreshing(false);
        mRLHelper.setLoading(0);

        mRecyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        ToastUtil2.showToast(this, "客服列表加载失败");
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Closes the screen when the contact being transferred is removed, matched by uid against
     * mConnectUserId.
     */
    private IMChatManager.IChatContactRemove listener = new IMChatManager.IChatContactRemove() {
        @Override
        public void onRemove(long userId) {
            if(mConnectUserId == userId) {
                finish();
            }
        }
    };

    /**
     * Maps every row to the same view type, bound by StViewHolder.
     */
    public static class StViewHolderCreator implements ViewHolderCreator<SwitchCustomList.SwitchCustomBean> {
        private static final int ITEM_VIEW_TYPE_DATA = 1;

        @Override
        public Class<? extends ItemViewHolder<SwitchCustomList.SwitchCustomBean>> getItemViewHolder(int viewType) {
            return StViewHolder.class;
        }

        @Override
        public int getItemViewType(int position, SwitchCustomList.SwitchCustomBean item) {
            return ITEM_VIEW_TYPE_DATA;
        }
    }

    public static class StViewHolder extends ItemViewHolder<SwitchCustomList.SwitchCustomBean> {
        public View firstSpaceView;
        public TextView cellView;
        public TextView tvStatus;
        public TextView shopNameTV;
        private Context mContext;
        private static final int LOAD_IMAGE_TAG = R.string.image_view_key;

        public StViewHolder(Context context, RecyclerView recyclerView) {
            super(context, recyclerView, R.layout.lib_im_customer_service_cell);
            this.mContext = context;
        }

        @Override
        protected void onViewCreated(View rootView) {
            firstSpaceView = rootView.findViewById(R.id.im_id_list_first_space);
            cellView = rootView.findViewById(R.id.im_custom_item_cell);
            tvStatus = rootView.findViewById(R.id.im_custom_item_status_tv);
            shopNameTV = rootView.findViewById(R.id.im_custom_item_shop_tv);
        }

        /**
         * Only the first row shows the top spacer, and the shop name shows for chain shops when
         * present. Busy (serviceStatus 3) takes precedence over online status, then onLineStatus 1
         * shows online and anything else offline, so serviceStatus 3 with onLineStatus 2 displays
         * busy.
         */
        @Override
        protected void onBindViewHolder(int position, SwitchCustomList.SwitchCustomBean item) {
            if(position == 0) {
                firstSpaceView.setVisibility(View.VISIBLE);
            } else {
                firstSpaceView.setVisibility(View.GONE);
            }

            cellView.setText(item.name);

            if(IMSessionManager.getInstance().isChainShop() && !TextUtils.isEmpty(item.shopName)) {
                shopNameTV.setVisibility(View.VISIBLE);
                shopNameTV.setText(item.shopName);
            } else {
                shopNameTV.setVisibility(View.GONE);
            }

            if (item.serviceStatus ==3) {
                tvStatus.setText("忙碌");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.im_sub_account_status_busy));
            } else if (item.onLineStatus == 1) {
                tvStatus.setText("在线");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.im_sub_account_status_online));
            } else {
                tvStatus.setText("离线");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.im_sub_account_status_offline));
            }
        }
    }

    /**
     * The activity passes mSwitchDataList here, so the adapter and the activity work on one list.
     */
    public static class CustomerServiceAdapter extends AbsAdapter<SwitchCustomList.SwitchCustomBean> {
        public CustomerServiceAdapter(Context context, ViewHolderCreator<SwitchCustomList.SwitchCustomBean> creator, List<SwitchCustomList.SwitchCustomBean> data) {
            super(context, creator, data);
        }
    }
}
