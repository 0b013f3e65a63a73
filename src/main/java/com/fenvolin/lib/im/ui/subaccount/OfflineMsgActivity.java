/*
 * Shows a paged list of offline contacts for a sub-account customer-service session, with four
 * dropdown filters (sub-account, waiting time, chain shop and consultation source), each of which
 * reloads the list from the first page. createContentView inflates the layout and wires views and
 * adapters through initView; initData then fills the filter lists and sends the first
 * loadOfflineMsgData request. Network callbacks post their changes to mDataList, mSelectedList and
 * the adapters through SystemUtils.runInUIThread. The chosen filter beans are kept in fields and
 * read by loadOfflineMsgData on every request, and mSelectedList tracks checked rows for batch
 * reception and batch deletion. Reception and deletion first pass through checkCustomOffline,
 * which blocks them while the session is offline and offers to switch the session back online.
 */
package com.fenvolin.lib.im.ui.subaccount;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMClientConfManager;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.CommonRequestManager;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.ChainShopBean;
import com.fenvolin.lib.im.request.http.bean.subaccount.OfflineMsgBean;
import com.fenvolin.lib.im.request.http.bean.subaccount.SubAccountListBean;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.ui.costomview.CustomDialog;
import com.fenvolin.lib.im.ui.costomview.CustomFloatMenu;
import com.fenvolin.lib.im.ui.costomview.widget.RefreshLoadHelper;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

import java.util.ArrayList;
import java.util.List;

public class OfflineMsgActivity extends IMActivity {

    /**
     * Each of the four filter bars has a clickable row, a label and an arrow. While that bar's
     * dropdown is open, the label is coloured 0xFFF53939 and the arrow points up. Otherwise the
     * label is 0xFF404040 and the arrow points down.
     */
    private View mFilterAccountRL;
    private TextView mFilterAccountTV;
    private ImageView mFilterAccountIV;
    private View mFilterTimeRL;
    private TextView mFilterTimeTV;
    private ImageView mFilterTimeIV;
    private View mFilterShopRL;
    private TextView mFilterShopTV;
    private ImageView mFilterShopIV;
    private View mFilterSourceRL;
    private TextView mFilterSourceTV;
    private ImageView mFilterSourceIV;
    /**
     * Overlay that holds the four filter RecyclerViews. The bar handlers keep only one of those
     * lists visible at a time, and a tap on the overlay itself closes whichever dropdown is open.
     */
    private View mFilterContainer;
    private RecyclerView mFilterAccountRecyclerView;
    private RecyclerView mFilterTimeRecyclerView;
    private RecyclerView mFilterShopRecyclerView;
    private RecyclerView mFilterSourceRecyclerView;
    private TextView mFilterDescTV;
    /**
     * Declared as a TextView but used as a toggle through its selected state. It is selected
     * exactly when the count of checked rows equals the count of loaded rows.
     */
    private TextView mAllSelectCB;
    private TextView mReceptionMultiBtn;
    private TextView mDeleteMultiBtn;
    private View mEmptyContainer;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    private OfflineMsgAdapter mAdapter;
    private OfflineMsgFilterAccountAdapter mFilterAccountAdapter;
    private OfflineMsgFilterTimeAdapter mFilterTimeAdapter;
    private OfflineMsgFilterShopAdapter mFilterShopAdapter;
    private OfflineMsgFilterSourceAdapter mFilterSourceAdapter;
    /**
     * Rows currently shown. The same list object is handed to mAdapter, so it is always changed in
     * place and followed by notifyDataSetChanged, never replaced.
     */
    private List<OfflineMsgBean.OfflineContact> mDataList = new ArrayList();
    /**
     * Checked subset of mDataList, holding the same object references. List.remove and removeAll
     * match entries here and in mDataList by equals.
     */
    private List<OfflineMsgBean.OfflineContact> mSelectedList = new ArrayList();
    private LinearLayoutManager mLayoutManager;
    private RefreshLoadHelper mRLHelper;

    /**
     * Current choice for each dropdown. Each starts as an "all" entry that is also the first
     * element of the matching list, and the click handlers clear isSelect on the old choice before
     * storing the new one.
     */
    private SubAccountListBean.SubAccountBean mFilterAccount;
    private SubAccountListBean.FilterTime mFilterTimeBean;
    private ChainShopBean mFilterShopBean;
    private IMClientConfManager.RecentSourceItem mFilterSourceBean;
    /**
     * Backing lists given to the filter adapters at construction. They are filled later, in
     * initData or in network callbacks, and each fill is followed by notifyDataSetChanged on the
     * matching adapter.
     */
    private List<SubAccountListBean.SubAccountBean> mFilterAccountList = new ArrayList<>();
    private List<SubAccountListBean.FilterTime> mFilterTimeList = new ArrayList<>();
    private List<ChainShopBean> mFilterShopList = new ArrayList<>();
    private List<IMClientConfManager.RecentSourceItem> mFilterSourceList = new ArrayList<>();

    /**
     * Page size sent with every list request. A returned page shorter than this is how refresh
     * recognises the last page.
     */
    private int mLimit = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolBar().setTitle("离线消息池");
    }

    @Override
    public void createContentView(ViewGroup parentView) {
        // initView must run before initData, because the filter loaders call notifyDataSetChanged
        // on adapters that initView creates.
        LayoutInflater.from(OfflineMsgActivity.this).inflate(R.layout.lib_im_subaccount_offline_msg, parentView);
        initView();
        initData();
    }

    private void initView() {
        mFilterAccountRL = findViewById(R.id.im_id_sub_account_filter_account_rl);
        mFilterAccountTV = findViewById(R.id.im_id_sub_account_filter_account_tv);
        mFilterAccountIV = findViewById(R.id.im_id_sub_account_filter_account_iv);
        mFilterTimeRL = findViewById(R.id.im_id_sub_account_filter_time_rl);
        mFilterTimeTV = findViewById(R.id.im_id_sub_account_filter_time_tv);
        mFilterTimeIV = findViewById(R.id.im_id_sub_account_filter_time_iv);
        mFilterShopRL = findViewById(R.id.im_id_sub_account_filter_shop_rl);
        mFilterShopTV = findViewById(R.id.im_id_sub_account_filter_shop_tv);
        mFilterShopIV = findViewById(R.id.im_id_sub_account_filter_shop_iv);
        mFilterSourceRL = findViewById(R.id.im_id_sub_account_filter_source_rl);
        mFilterSourceTV = findViewById(R.id.im_id_sub_account_filter_source_tv);
        mFilterSourceIV = findViewById(R.id.im_id_sub_account_filter_source_iv);
        mFilterContainer = findViewById(R.id.im_id_sub_account_filter_container);
        mFilterAccountRecyclerView = findViewById(R.id.im_id_sub_account_filter_account_recycler_view);
        mFilterTimeRecyclerView = findViewById(R.id.im_id_sub_account_filter_time_recycler_view);
        mFilterShopRecyclerView = findViewById(R.id.im_id_sub_account_filter_shop_recycler_view);
        mFilterSourceRecyclerView = findViewById(R.id.im_id_sub_account_filter_source_recycler_view);
        mFilterDescTV = findViewById(R.id.im_id_sub_account_filter_desc_tv);
        mAllSelectCB = findViewById(R.id.im_id_sub_account_control_all_select);
        mReceptionMultiBtn = findViewById(R.id.im_id_sub_account_control_reception_multi);
        mDeleteMultiBtn = findViewById(R.id.im_id_sub_account_control_delete_multi);
        mEmptyContainer = findViewById(R.id.im_id_sub_account_empty_container);
        mRefreshLayout = findViewById(R.id.im_id_sub_account_refresh_layout);
        mRecyclerView = findViewById(R.id.im_id_sub_account_recycler_view);
        // Adapters and the refresh helper are created before the click listeners are attached and
        // before initData puts anything into their lists.
        initFilterRecyclerView();
        initRecyclerView();

        // A tap on the overlay outside the lists resets all four bars to the closed look and hides
        // every dropdown at once.
        mFilterContainer.setOnClickListener(view -> {
            mFilterAccountTV.setTextColor(0xFF404040);
            mFilterAccountIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            mFilterTimeTV.setTextColor(0xFF404040);
            mFilterTimeIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            mFilterShopTV.setTextColor(0xFF404040);
            mFilterShopIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            mFilterSourceTV.setTextColor(0xFF404040);
            mFilterSourceIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);

            mFilterContainer.setVisibility(View.GONE);
        });
        // Each bar toggles its own dropdown. A second tap while its list is open closes the
        // overlay; otherwise the overlay opens with only this list visible and a matching hint
        // line. In both cases the other three bars are reset afterwards, so at most one label
        // stays highlighted.
        mFilterAccountRL.setOnClickListener(view -> {
            // The account list stays empty until loadFilterAccountData succeeds, because that
            // callback is the only place entries are added. Until then the dropdown refuses to
            // open and shows a toast.
            if (mFilterAccountList.isEmpty()) {
                ToastUtil2.showToast(imActivity, "未获取到子账户列表，暂无法根据子账户过滤");
                return;
            }
            // isShown is true only when the view and all of its ancestors are visible. So this
            // test is true only when the overlay is open and showing this particular list.
            if (mFilterContainer.isShown() && mFilterAccountRecyclerView.isShown()) {
                mFilterContainer.setVisibility(View.GONE);

                mFilterAccountTV.setTextColor(0xFF404040);
                mFilterAccountIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            } else {
                mFilterContainer.setVisibility(View.VISIBLE);

                mFilterAccountRecyclerView.setVisibility(View.VISIBLE);
                mFilterTimeRecyclerView.setVisibility(View.GONE);
                mFilterShopRecyclerView.setVisibility(View.GONE);
                mFilterSourceRecyclerView.setVisibility(View.GONE);
                mFilterDescTV.setText("可根据最近接待子账户来筛选消息");

                mFilterAccountTV.setTextColor(0xFFF53939);
                mFilterAccountIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_up);
            }
            mFilterTimeTV.setTextColor(0xFF404040);
            mFilterTimeIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            mFilterShopTV.setTextColor(0xFF404040);
            mFilterShopIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            mFilterSourceTV.setTextColor(0xFF404040);
            mFilterSourceIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
        });
        // There is no emptiness guard here because loadFilterTimeData fills this list
        // synchronously during initData.
        mFilterTimeRL.setOnClickListener(view -> {
            if (mFilterContainer.isShown() && mFilterTimeRecyclerView.isShown()) {
                mFilterContainer.setVisibility(View.GONE);

                mFilterTimeTV.setTextColor(0xFF404040);
                mFilterTimeIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            } else {
                mFilterContainer.setVisibility(View.VISIBLE);

                mFilterAccountRecyclerView.setVisibility(View.GONE);
                mFilterTimeRecyclerView.setVisibility(View.VISIBLE);
                mFilterShopRecyclerView.setVisibility(View.GONE);
                mFilterSourceRecyclerView.setVisibility(View.GONE);
                mFilterDescTV.setText("可根据联系人的等待时长来筛选消息");

                mFilterTimeTV.setTextColor(0xFFF53939);
                mFilterTimeIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_up);
            }
            mFilterAccountTV.setTextColor(0xFF404040);
            mFilterAccountIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            mFilterShopTV.setTextColor(0xFF404040);
            mFilterShopIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            mFilterSourceTV.setTextColor(0xFF404040);
            mFilterSourceIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
        });
        mFilterShopRL.setOnClickListener(view -> {
            // Same guard as for accounts. The shop list gains entries only in the success callback
            // of loadFilterShopData, so a failed or skipped request keeps this dropdown closed.
            if (mFilterShopList.isEmpty()) {
                ToastUtil2.showToast(imActivity, "未获取到连锁店店铺列表，暂无法根据店铺过滤");
                return;
            }
            if (mFilterContainer.isShown() && mFilterShopRecyclerView.isShown()) {
                mFilterContainer.setVisibility(View.GONE);

                mFilterShopTV.setTextColor(0xFF404040);
                mFilterShopIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            } else {
                mFilterContainer.setVisibility(View.VISIBLE);

                mFilterAccountRecyclerView.setVisibility(View.GONE);
                mFilterTimeRecyclerView.setVisibility(View.GONE);
                mFilterShopRecyclerView.setVisibility(View.VISIBLE);
                mFilterSourceRecyclerView.setVisibility(View.GONE);
                mFilterDescTV.setText("可根据来源店铺筛选消息");

                mFilterShopTV.setTextColor(0xFFF53939);
                mFilterShopIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_up);
            }
            mFilterAccountTV.setTextColor(0xFF404040);
            mFilterAccountIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            mFilterTimeTV.setTextColor(0xFF404040);
            mFilterTimeIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            mFilterSourceTV.setTextColor(0xFF404040);
            mFilterSourceIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
        });
        // There is no guard here either, since loadFilterSourceData always adds at least the "all"
        // entry synchronously.
        mFilterSourceRL.setOnClickListener(view -> {
            if (mFilterContainer.isShown() && mFilterSourceRecyclerView.isShown()) {
                mFilterContainer.setVisibility(View.GONE);
                mFilterSourceTV.setTextColor(0xFF404040);
                mFilterSourceIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            } else {
                mFilterContainer.setVisibility(View.VISIBLE);

                mFilterAccountRecyclerView.setVisibility(View.GONE);
                mFilterTimeRecyclerView.setVisibility(View.GONE);
                mFilterShopRecyclerView.setVisibility(View.GONE);
                mFilterSourceRecyclerView.setVisibility(View.VISIBLE);
                mFilterDescTV.setText("可根据咨询来源筛选消息");

                mFilterSourceTV.setTextColor(0xFFF53939);
                mFilterSourceIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_up);
            }
            mFilterAccountTV.setTextColor(0xFF404040);
            mFilterAccountIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            mFilterTimeTV.setTextColor(0xFF404040);
            mFilterTimeIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            mFilterShopTV.setTextColor(0xFF404040);
            mFilterShopIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
        });
        // A tap on the empty-state view retries the request from the first page.
        mEmptyContainer.setOnClickListener(view -> loadOfflineMsgData(true));
        mAllSelectCB.setOnClickListener(view -> allSelectChang());
        mReceptionMultiBtn.setOnClickListener(view -> receptionMulti());
        // Passing null sends showDeleteDialog down its batch path, which works on mSelectedList.
        mDeleteMultiBtn.setOnClickListener(view -> showDeleteDialog(null));
    }

    /**
     * Every filter click handler follows the same steps: unmark the previous choice, store and
     * mark the new one, show its title on the bar, close the overlay, redraw the filter list, and
     * reload with isRefresh true. Passing true makes the request start from Long.MAX_VALUE, and
     * refresh clears the old rows and selections.
     */
    private void initFilterRecyclerView() {
        mFilterAccountRecyclerView.setLayoutManager(new LinearLayoutManager(OfflineMsgActivity.this));
        mFilterAccountAdapter = new OfflineMsgFilterAccountAdapter(imActivity, new OfflineMsgFilterAccountAdapter.DataHolderCreator(), mFilterAccountList);
        mFilterAccountRecyclerView.setAdapter(mFilterAccountAdapter);
        mFilterAccountAdapter.setOnItemClickListener((position, filterAccount) -> {
            // mFilterAccount is not null when this runs, because the dropdown can only open after
            // loadFilterAccountData has added it as the first list entry.
            mFilterAccount.isSelect = false;
            mFilterAccount = filterAccount;
            filterAccount.isSelect = true;
            mFilterAccountTV.setText(filterAccount.name);
            mFilterAccountTV.setTextColor(0xFF404040);
            mFilterAccountIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            mFilterContainer.setVisibility(View.GONE);
            mFilterAccountAdapter.notifyDataSetChanged();
            loadOfflineMsgData(true);
            return true;
        });

        mFilterTimeRecyclerView.setLayoutManager(new LinearLayoutManager(OfflineMsgActivity.this));
        mFilterTimeAdapter = new OfflineMsgFilterTimeAdapter(imActivity, new OfflineMsgFilterTimeAdapter.DataHolderCreator(), mFilterTimeList);
        mFilterTimeRecyclerView.setAdapter(mFilterTimeAdapter);
        mFilterTimeAdapter.setOnItemClickListener((position, time) -> {
            // The previous time choice was set in loadFilterTimeData during initData, so it is
            // present before any item can be clicked.
            mFilterTimeBean.isSelect = false;
            mFilterTimeBean = time;
            time.isSelect = true;
            mFilterTimeTV.setText(time.title);
            mFilterTimeTV.setTextColor(0xFF404040);
            mFilterTimeIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            mFilterContainer.setVisibility(View.GONE);
            mFilterTimeAdapter.notifyDataSetChanged();
            loadOfflineMsgData(true);
            return true;
        });

        // The shop filter is only set up for chain shops. Otherwise the bar is hidden and
        // mFilterShopAdapter stays null, which is why initData calls loadFilterShopData under the
        // same check.
        if (IMSessionManager.getInstance().isChainShop()) {
            mFilterShopRecyclerView.setLayoutManager(new LinearLayoutManager(OfflineMsgActivity.this));
            mFilterShopAdapter = new OfflineMsgFilterShopAdapter(imActivity, new OfflineMsgFilterShopAdapter.DataHolderCreator(), mFilterShopList);
            mFilterShopRecyclerView.setAdapter(mFilterShopAdapter);
            mFilterShopAdapter.setOnItemClickListener((position, shop) -> {
                mFilterShopBean.isSelect = false;
                mFilterShopBean = shop;
                shop.isSelect = true;
                mFilterShopTV.setText(shop.shopName);
                mFilterShopTV.setTextColor(0xFF404040);
                mFilterShopIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
                mFilterContainer.setVisibility(View.GONE);
                mFilterShopAdapter.notifyDataSetChanged();
                loadOfflineMsgData(true);
                return true;
            });
        } else {
            mFilterShopRL.setVisibility(View.GONE);
        }

        mFilterSourceRecyclerView.setLayoutManager(new LinearLayoutManager(OfflineMsgActivity.this));
        mFilterSourceAdapter = new OfflineMsgFilterSourceAdapter(imActivity, new OfflineMsgFilterSourceAdapter.DataHolderCreator(), mFilterSourceList);
        mFilterSourceRecyclerView.setAdapter(mFilterSourceAdapter);
        mFilterSourceAdapter.setOnItemClickListener((position, source) -> {
            // mFilterSourceBean starts as the "all" entry from loadFilterSourceData, so it is set
            // before the list can be clicked.
            mFilterSourceBean.isSelect = false;
            mFilterSourceBean = source;
            source.isSelect = true;
            mFilterSourceTV.setText(source.title);
            mFilterSourceTV.setTextColor(0xFF404040);
            mFilterSourceIV.setImageResource(R.drawable.lib_im_offline_msg_filter_arrow_down);
            mFilterContainer.setVisibility(View.GONE);
            mFilterSourceAdapter.notifyDataSetChanged();
            loadOfflineMsgData(true);
            return true;
        });
    }

    private void initRecyclerView() {
        mRefreshLayout.setColorSchemeResources(R.color.im_card_title_red);
        // refresh sets the helper's loading state to 1 after a first-page load and drops it back
        // to 0 when a page has fewer than mLimit rows. Starting at 0 matches the state refresh
        // uses when no further page is expected.
        mRLHelper = new RefreshLoadHelper(mRefreshLayout, mRecyclerView);
        mRLHelper.setLoading(0);
        // Pull-to-refresh reloads from the top. A load-more request passes false, so the last
        // loaded row's time is used as the paging cursor and new rows are appended.
        mRLHelper.setOnRefreshLoadListener(new RefreshLoadHelper.OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                loadOfflineMsgData(true);
            }

            @Override
            public void onLoad() {
                loadOfflineMsgData(false);
            }
        });

        mLayoutManager = new LinearLayoutManager(imActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new OfflineMsgAdapter(OfflineMsgActivity.this, new OfflineMsgAdapter.DataHolderCreator(), mDataList);
        // A checkbox tap toggles selection, a plain tap receives the single contact, and a long
        // press opens a one-item floating menu whose entry asks to delete that contact.
        mAdapter.setItemListener(new OfflineMsgAdapter.ItemListener() {
            @Override
            public void onItemCheck(int i, OfflineMsgBean.OfflineContact data) {
                handleOfflineMsgItemCheck(data);
            }

            @Override
            public void onItemClick(int i, OfflineMsgBean.OfflineContact data) {
                receptionSingle(data);
            }

            @Override
            public void onItemLong(int i, OfflineMsgBean.OfflineContact data, int x, int y) {
                CustomFloatMenu floatMenu = new CustomFloatMenu(OfflineMsgActivity.this.imActivity);
                CustomFloatMenu.ItemBean itemBean = new CustomFloatMenu.ItemBean(1, "删除");
                floatMenu.addItem(itemBean);
                floatMenu.setOnFloatMenuItemClickListener(item -> {
                    showDeleteDialog(data);
                    floatMenu.dismiss();
                });
                // The row view is looked up by adapter position to anchor the menu. x and y are
                // the coordinates the adapter passes with the long press.
                View view = mLayoutManager.findViewByPosition(i);
                floatMenu.showAtLocation(view, x, y);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // This is a second click route on the adapter; it ends in the same receptionSingle call as
        // onItemClick.
        mAdapter.setOnItemClickListener((position, data) -> {
            receptionSingle(data);
            return true;
        });
    }

    /**
     * The time and source filters are filled synchronously before the first list request. The
     * account and shop requests are asynchronous, so the first loadOfflineMsgData can run while
     * mFilterAccount and mFilterShopBean are still null; in that case it falls back to subUid 0
     * and an empty shopUid.
     */
    private void initData() {
        loadFilterAccountData();
        loadFilterTimeData();
        // This is the same chain-shop check as in initFilterRecyclerView. Only under it does
        // mFilterShopAdapter exist for the success callback to notify.
        if (IMSessionManager.getInstance().isChainShop()) {
            loadFilterShopData();
        }
        loadFilterSourceData();
        loadOfflineMsgData(true);
    }

    /**
     * Toggles one row's checked state and keeps the select-all toggle in step by comparing counts.
     * With 3 rows loaded and 2 already checked, checking the third gives 3 == 3 and selects the
     * toggle; unchecking any row afterwards gives 2 and clears it.
     */
    private void handleOfflineMsgItemCheck(OfflineMsgBean.OfflineContact data) {
        if (mSelectedList.contains(data)) {
            data.isSelect = false;
            mSelectedList.remove(data);
        } else {
            data.isSelect = true;
            mSelectedList.add(data);
        }
        if (mSelectedList.size() == mDataList.size()) {
            mAllSelectCB.setSelected(true);
        } else {
            mAllSelectCB.setSelected(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Flips the select-all state, then rebuilds mSelectedList from mDataList. Afterwards the
     * selection holds every loaded row or none of them.
     */
    private void allSelectChang() {
        // Clearing first keeps select-all from adding a second copy of rows that were already
        // checked.
        mSelectedList.clear();
        if (mAllSelectCB.isSelected()) {
            mAllSelectCB.setSelected(false);
        } else {
            mAllSelectCB.setSelected(true);
        }
        for (OfflineMsgBean.OfflineContact data : mDataList) {
            data.isSelect = mAllSelectCB.isSelected();
            if (data.isSelect) {
                mSelectedList.add(data);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Applies one page result. It stops the refresh spinner, and on a first-page load it also
     * clears rows, selections and the select-all toggle before appending the new rows. Each row
     * with a non-empty msgData gets lastMsg parsed from its first message through
     * IMChatManager.parseChatMessage, using the row's uid.
     */
    private void refresh(boolean isRefresh, List<OfflineMsgBean.OfflineContact> list) {
        mRLHelper.setRefreshing(false);
        // The loading state goes to 0, then to 1 on a first-page load, then back to 0 for a short
        // page. With mLimit 20, a refresh returning 20 rows ends at 1, and one returning 7 rows
        // ends at 0.
        mRLHelper.setLoading(0);
        if (isRefresh) {
            mDataList.clear();
            mSelectedList.clear();
            mAllSelectCB.setSelected(false);
            mRLHelper.setLoading(1);
        }
        // A null list comes from the error path. On a refresh it still clears the old rows, and
        // checkEmpty then shows the empty view.
        if (list != null && list.size() < mLimit) {
            mRLHelper.setLoading(0);
        }
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                OfflineMsgBean.OfflineContact data = list.get(i);
                // Rows whose msgData is null or empty are added with lastMsg unchanged.
                if (data.msgData != null && !data.msgData.isEmpty()) {
                    data.lastMsg = IMChatManager.getInstance().parseChatMessage(data.uid, data.msgData.get(0));
                }
                mDataList.add(data);
            }
        }
        mAdapter.notifyDataSetChanged();
        checkEmpty();
    }

    /**
     * Shows the empty container whenever no rows remain. It is called after every load and after
     * every local removal, so deleting the last row also reveals it.
     */
    private void checkEmpty() {
        if (mDataList.isEmpty()) {
            mEmptyContainer.setVisibility(View.VISIBLE);
        } else {
            mEmptyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * On success, builds the account filter list: an "all sub-accounts" entry with subUid 0,
     * selected by default, followed only by entries whose isShop is 0. On failure it shows a toast
     * and the list stays empty, which keeps the account dropdown disabled.
     */
    private void loadFilterAccountData() {
        CommonRequestManager.INSTANCE.getSubAccountList(new NetworkCallbackFactory.AbsCommonCallback<List<SubAccountListBean.SubAccountBean>>() {
            @Override
            public void onSuccess(List<SubAccountListBean.SubAccountBean> list) {
                ImLog.info("-lz- get sub account success");
                SystemUtils.runInUIThread(() -> {
                    mFilterAccount = new SubAccountListBean.SubAccountBean();
                    mFilterAccount.isSelect = true;
                    mFilterAccount.name = "全部子账户";
                    // loadOfflineMsgData also sends subUid 0 while mFilterAccount is null, so
                    // before and after this callback the default means no account filter.
                    mFilterAccount.subUid = 0;
                    mFilterAccountList.add(mFilterAccount);
                    for (SubAccountListBean.SubAccountBean subAccount : list) {
                        if (subAccount.isShop == 0) {
                            mFilterAccountList.add(subAccount);
                        }
                    }
                    mFilterAccountAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ImLog.info("-lz-  get sub account error " + errorCode + ", " + errorMsg);
                SystemUtils.runInUIThread(() -> ToastUtil2.showToast(imActivity, "获取子账户数据失败，请稍后重试"));
            }
        });
    }

    /**
     * Builds the fixed waiting-time options synchronously. Each positive time matches its title in
     * minutes: 5, 30, 60, 1440 for one day and 2880 for two days. The "over two days" option uses
     * -2880, and the "all" option uses 0, which is also loadOfflineMsgData's fallback when no time
     * is chosen.
     */
    private void loadFilterTimeData() {
        mFilterTimeBean = new SubAccountListBean.FilterTime();
        mFilterTimeBean.title = "全部时间";
        mFilterTimeBean.time = 0;
        mFilterTimeBean.isSelect = true;
        mFilterTimeList.add(mFilterTimeBean);
        SubAccountListBean.FilterTime filterTime2 = new SubAccountListBean.FilterTime();
        filterTime2.title = "5 分钟以内";
        filterTime2.time = 5;
        mFilterTimeList.add(filterTime2);
        SubAccountListBean.FilterTime filterTime3 = new SubAccountListBean.FilterTime();
        filterTime3.title = "30分钟以内";
        filterTime3.time = 30;
        mFilterTimeList.add(filterTime3);
        SubAccountListBean.FilterTime filterTime4 = new SubAccountListBean.FilterTime();
        filterTime4.title = "1小时以内";
        filterTime4.time = 60;
        mFilterTimeList.add(filterTime4);
        SubAccountListBean.FilterTime filterTime5 = new SubAccountListBean.FilterTime();
        filterTime5.title = "1天以内";
        filterTime5.time = 1440;
        mFilterTimeList.add(filterTime5);
        SubAccountListBean.FilterTime filterTime6 = new SubAccountListBean.FilterTime();
        filterTime6.title = "2天以内";
        filterTime6.time = 2880;
        mFilterTimeList.add(filterTime6);
        SubAccountListBean.FilterTime filterTime7 = new SubAccountListBean.FilterTime();
        filterTime7.title = "超过2天";
        filterTime7.time = -2880;
        mFilterTimeList.add(filterTime7);
        // This notifies the adapter created in initFilterRecyclerView, so it fails if called
        // before initView.
        mFilterTimeAdapter.notifyDataSetChanged();
    }

    /**
     * Requests the chain-shop list. On success, an "all" entry with an empty shopUid is placed
     * first and selected; loadOfflineMsgData sends that same empty value when no shop is chosen,
     * so both mean no shop filter.
     */
    private void loadFilterShopData() {
        RequestManager.sendThorRequest(HttpRequestFactory.getChainShopList(), new IRespCallback<List<ChainShopBean>>() {
            @Override
            public void onSuccess(List<ChainShopBean> list) {
                ImLog.info("-lz- get sub account success");
                SystemUtils.runInUIThread(() -> {
                    mFilterShopBean = new ChainShopBean();
                    mFilterShopBean.isSelect = true;
                    mFilterShopBean.shopId = "";
                    mFilterShopBean.shopName = "全部";
                    mFilterShopBean.shopUid = "";
                    mFilterShopList.add(mFilterShopBean);
                    mFilterShopList.addAll(list);
                    mFilterShopAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ImLog.info("-lz-  get sub account error " + errorCode + ", " + errorMsg);
                SystemUtils.runInUIThread(() -> {
                    // Error code 19 shows the server message, or a fixed no-permission text when
                    // it is empty, and closes the screen. Any other error only shows a toast and
                    // leaves the shop list empty, so the shop dropdown stays closed.
                    if (errorCode == 19) {
                        if (TextUtils.isEmpty(errorMsg)) {
                            ToastUtil2.showToast(OfflineMsgActivity.this, "尚无操作权限,请联系店主开通");
                        } else {
                            ToastUtil2.showToast(OfflineMsgActivity.this, errorMsg);
                        }
                        finish();
                    } else {
                        ToastUtil2.showToast(imActivity, TextUtils.isEmpty(errorMsg) ? "获取连锁店店铺数据失败，请稍后重试" : errorMsg);
                    }
                });
            }

            @Override
            public void onProgress(int percent) {
            }
        });
    }

    /**
     * Builds the source filter list: an "all" entry with type 0, selected by default, followed by
     * every item of IMClientConfManager.RecentSourceConfig.recentSourceList. The type of the
     * chosen entry is sent as clientType.
     */
    private void loadFilterSourceData() {
        mFilterSourceBean = new IMClientConfManager.RecentSourceItem();
        mFilterSourceBean.type = 0;
        mFilterSourceBean.title = "全部";
        mFilterSourceBean.isSelect = true;
        mFilterSourceList.add(mFilterSourceBean);
        // addAll copies references, so isSelect set by the click handler lands on the same item
        // objects held by recentSourceList.
        mFilterSourceList.addAll(IMClientConfManager.RecentSourceConfig.recentSourceList);
        mFilterSourceAdapter.notifyDataSetChanged();
    }

    /**
     * Sends one page request built from the current filters. Paging is by cursor: a refresh asks
     * with lastTime Long.MAX_VALUE, and load-more asks with the time of the last loaded row. If
     * the last row's time is 500, the next request carries lastTime 500 and mLimit 20.
     */
    private void loadOfflineMsgData(boolean isRefresh) {

        long childServiceShopId = IMSessionManager.getInstance().getChildServiceShopId();

        long lastTime = Long.MAX_VALUE;
        // On load-more with no rows loaded, the cursor stays at Long.MAX_VALUE, and refresh then
        // appends to the empty list without clearing.
        if (!isRefresh && !mDataList.isEmpty()) {
            lastTime = mDataList.get(mDataList.size() - 1).time;
        }

        // The account and time filters fall back to 0 when their beans are still null.
        long subUid = mFilterAccount != null ? mFilterAccount.subUid : 0;
        long waitTime = mFilterTimeBean != null ? mFilterTimeBean.time : 0;

        String shopUid = "";
        // A shop uid is sent only for chain shops that already have a choice; in every other case
        // an empty string is sent.
        if (IMSessionManager.getInstance().isChainShop() && mFilterShopBean != null) {
            shopUid = mFilterShopBean.shopUid;
        }

        // There is no null check here. It relies on loadFilterSourceData having set
        // mFilterSourceBean in initData before the first call.
        int clientType = mFilterSourceBean.type;

        RequestManager.sendThorRequest(HttpRequestFactory.createGetOfflineMsgContactList(
                childServiceShopId, lastTime, mLimit, subUid, waitTime, shopUid, clientType),
                new IRespCallback<OfflineMsgBean>() {
                    @Override
                    public void onSuccess(OfflineMsgBean offlineMsgBean) {
                        ImLog.info("-lz- get sub account offline msg success");
                        // offlineMsgList is passed as delivered; refresh treats null as no rows.
                        SystemUtils.runInUIThread(() -> refresh(isRefresh, offlineMsgBean.offlineMsgList));
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ImLog.info("-lz-  get sub account offline msg error " + errorCode + ", " + errorMsg);
                        SystemUtils.runInUIThread(() -> {
                            // Error code 19 shows a permission message and closes the screen, and
                            // any other error shows a generic toast. Every error then calls
                            // refresh with null, which stops the spinner and, on a refresh, clears
                            // the list.
                            if (errorCode == 19) {
                                if (TextUtils.isEmpty(errorMsg)) {
                                    ToastUtil2.showToast(OfflineMsgActivity.this, "尚无操作权限,请联系店主开通");
                                } else {
                                    ToastUtil2.showToast(OfflineMsgActivity.this, errorMsg);
                                }
                                finish();
                            } else {
                                ToastUtil2.showToast(imActivity, "获取离线消息池数据失败，请稍后重试");
                            }
                            refresh(isRefresh, null);
                        });
                    }

                    @Override
                    public void onProgress(int percent) {
                    }
                });
    }

    /**
     * Receives one contact after the online check by sending its uid as a one-element list. On
     * success, it opens the chat screen with the contact's uid, realUid and name, chat type 0 and
     * click type 2, then closes this screen.
     */
    private void receptionSingle(OfflineMsgBean.OfflineContact contact) {
        if (!checkCustomOffline()) {
            // 不在线无法接待联系人
            return;
        }
        List<Long> list = new ArrayList<>();
        list.add(contact.uid);
        RequestManager.sendThorRequest(HttpRequestFactory.createReceptionCustomer(list), new IRespCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                ImLog.info("-lz- reception offline contact success");
                Intent intent = new Intent(IMUtils.ActionUtil.getStartChatAction(imActivity));
                intent.putExtra("key_to_userid", contact.uid);
                intent.putExtra("key_to_real_uid", contact.realUid);
                intent.putExtra("key_chat_type", 0);
                intent.putExtra("key_title", contact.name);
                intent.putExtra("key_item_click_type", 2);
                AppUtils2.startActivitySafely(imActivity, intent);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ImLog.info("-lz- reception offline contact error " + errorCode + ", " + errorMsg);
                SystemUtils.runInUIThread(() -> {
                    // Codes 10006 and 10007 drop the contact from both lists and show the server
                    // message. 10008 only shows the server message, and anything else shows a
                    // generic failure. The batch reception and both delete methods use the same
                    // mapping.
                    if (errorCode == 10006 || errorCode == 10007) {
                        mDataList.remove(contact);
                        mSelectedList.remove(contact);
                        mAdapter.notifyDataSetChanged();
                        checkEmpty();
                        ToastUtil2.showToast(imActivity, errorMsg);
                    } else if (errorCode == 10008) {
                        ToastUtil2.showToast(imActivity, errorMsg);
                    } else {
                        ToastUtil2.showToast(imActivity, "接待操作失败，请稍后重试");
                    }
                });
            }

            @Override
            public void onProgress(int percent) {
            }
        });
    }

    /**
     * Batch reception over every checked contact. It refuses with a toast when nothing is checked,
     * and on success it only closes this screen without opening a chat.
     */
    private void receptionMulti() {
        if (!checkCustomOffline()) {
            // 不在线无法接待联系人
            return;
        }
        if (mSelectedList.isEmpty()) {
            ToastUtil2.showToast(imActivity, "请选择要操作的联系人");
            return;
        }
        List<Long> list = new ArrayList<>();
        for (OfflineMsgBean.OfflineContact contact : mSelectedList) {
            list.add(contact.uid);
        }
        RequestManager.sendThorRequest(HttpRequestFactory.createReceptionCustomer(list), new IRespCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                ImLog.info("-lz- reception offline contact success");
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ImLog.info("-lz- reception offline contact error " + errorCode + ", " + errorMsg);
                SystemUtils.runInUIThread(() -> {
                    if (errorCode == 10006 || errorCode == 10007) {
                        // On these codes every selected row is removed locally, since the uids in
                        // mSelectedList were all sent together in one request.
                        mDataList.removeAll(mSelectedList);
                        mSelectedList.clear();
                        mAdapter.notifyDataSetChanged();
                        checkEmpty();
                        ToastUtil2.showToast(imActivity, errorMsg);
                    } else if (errorCode == 10008) {
                        ToastUtil2.showToast(imActivity, errorMsg);
                    } else {
                        ToastUtil2.showToast(imActivity, "接待操作失败，请稍后重试");
                    }
                });
            }

            @Override
            public void onProgress(int percent) {
            }
        });
    }

    /**
     * A non-null contact comes from the long-press menu and leads to a single delete. Null comes
     * from the batch button and leads to deleting mSelectedList, which is refused with a toast
     * when nothing is checked. Only the dialog's confirm button starts a request.
     */
    private void showDeleteDialog(OfflineMsgBean.OfflineContact contact) {
        if (!checkCustomOffline()) {
            // 不在线无法删除联系人
            return;
        }
        if (contact == null && mSelectedList.isEmpty()) {
            ToastUtil2.showToast(imActivity, "请选择要操作的联系人");
            return;
        }
        CustomDialog dialog = new CustomDialog(imActivity);
        dialog.setMessage("确认删除联系人？");
        dialog.setPositiveButton("确定", (dialog1, which) -> {
            if (contact != null) {
                deleteSingle(contact);
            } else {
                deleteMulti();
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    /**
     * Removes the contact locally only after server success or codes 10006 and 10007. Other errors
     * leave the row in place and show a toast.
     */
    private void deleteSingle(OfflineMsgBean.OfflineContact contact) {
        List<Long> list = new ArrayList<>();
        list.add(contact.uid);
        RequestManager.sendThorRequest(HttpRequestFactory.createDeleteOfflineContact(list), new IRespCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                ImLog.info("-lz- delete offline contact success");
                SystemUtils.runInUIThread(() -> {
                    mDataList.remove(contact);
                    mSelectedList.remove(contact);
                    mAdapter.notifyDataSetChanged();
                    checkEmpty();
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ImLog.info("-lz- delete offline contact error " + errorCode + ", " + errorMsg);
                SystemUtils.runInUIThread(() -> {
                    if (errorCode == 10006 || errorCode == 10007) {
                        mDataList.remove(contact);
                        mSelectedList.remove(contact);
                        mAdapter.notifyDataSetChanged();
                        checkEmpty();
                        ToastUtil2.showToast(imActivity, errorMsg);
                    } else if (errorCode == 10008) {
                        ToastUtil2.showToast(imActivity, errorMsg);
                    } else {
                        ToastUtil2.showToast(imActivity, "删除操作失败，请稍后重试");
                    }
                });
            }

            @Override
            public void onProgress(int percent) {
            }
        });
    }

    /**
     * Reads mSelectedList twice: once to build the uid list, and again in the callback for
     * removeAll. The rows removed are therefore those selected when the response arrives.
     */
    private void deleteMulti() {
        List<Long> list = new ArrayList<>();
        for (OfflineMsgBean.OfflineContact contact : mSelectedList) {
            list.add(contact.uid);
        }
        RequestManager.sendThorRequest(HttpRequestFactory.createDeleteOfflineContact(list), new IRespCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                ImLog.info("-lz- delete offline contact success");
                SystemUtils.runInUIThread(() -> {
                    mDataList.removeAll(mSelectedList);
                    mSelectedList.clear();
                    mAdapter.notifyDataSetChanged();
                    checkEmpty();
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ImLog.info("-lz- delete offline contact error " + errorCode + ", " + errorMsg);
                SystemUtils.runInUIThread(() -> {
                    if (errorCode == 10006 || errorCode == 10007) {
                        mDataList.removeAll(mSelectedList);
                        mSelectedList.clear();
                        mAdapter.notifyDataSetChanged();
                        checkEmpty();
                        ToastUtil2.showToast(imActivity, errorMsg);
                    } else if (errorCode == 10008) {
                        ToastUtil2.showToast(imActivity, errorMsg);
                    } else {
                        ToastUtil2.showToast(imActivity, "批量删除操作失败，请稍后重试");
                    }
                });
            }

            @Override
            public void onProgress(int percent) {
            }
        });
    }

    /**
     * Returns true at once when the session is not offline, so callers go on. Otherwise it shows a
     * dialog and returns false without waiting; the caller's action is dropped, and the user must
     * repeat it after switching.
     */
    protected boolean checkCustomOffline() {
        if (!IMSessionManager.getInstance().isChildCustomServiceOffline()) {
            return true;
        }
        CustomDialog dialog = new CustomDialog(imActivity);
        dialog.setMessage("目前是离线状态，无法操作，请切换在线状态后重试");
        // The confirm button asks IMChatManager to set status 1. The dialog is dismissed only on
        // success, with a toast through the app context; a failure only shows a toast.
        dialog.setPositiveButton("切换到在线", (dialog1, which) -> IMChatManager.getInstance().setCustomerServiceStatus(1, new NetworkCallbackFactory.AbsRespDefaultCallback() {
            @Override
            public void onSuccess(Object data) {
                SystemUtils.runInUIThread(() -> {
                    ToastUtil2.showToast(IMHelper.getInstance().getAppContext(), "操作成功");
                    dialog1.dismiss();
                });
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                SystemUtils.runInUIThread(() -> ToastUtil2.showToast(IMHelper.getInstance().getAppContext(), "操作失败"));
            }
        }));
        dialog.setNegativeButton("取消", (dialog1, which) -> dialog1.dismiss());
        dialog.show();
        return false;
    }
}
