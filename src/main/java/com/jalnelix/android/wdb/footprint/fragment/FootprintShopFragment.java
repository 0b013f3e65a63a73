package com.jalnelix.android.wdb.footprint.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.footprint.R;
import com.jalnelix.android.wdb.footprint.bean.BaseFootprintBean;
import com.jalnelix.android.wdb.footprint.bean.FootPrintTimeBean;
import com.jalnelix.android.wdb.footprint.bean.FootprintShopResponse;
import com.jalnelix.android.wdb.footprint.request.FootprintRequest;
import com.jalnelix.android.wdb.footprint.view.NoFootprintView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import melrelor.footprint.FootprintAdapter3;
import melrelor.footprint.SwipeDeleteAdapter;
import melrelor.footprintapi.FootprintService;

/**
 * The shops tab of the footprint page: the visited shops by day, with the same date filter and
 * edit mode (select, delete, clear) as the goods tab.
 */
public class FootprintShopFragment extends BaseFootprintFragment {
    private static final int PAGE_SIZE = 50;

    private WDLoadingLayout loadingLayout;
    private LinearLayout manageLayout;
    private AppCompatCheckBox selectAllCheckBox;
    private Button deleteButton;
    private TextView checkoutText;
    private FootprintAdapter3 adapter;
    /** The last shop of the loaded pages; the next page gets no date header for the same day. */
    private FootprintShopResponse.ShopResultBean lastShop;

    public static FootprintShopFragment newInstance() {
        return new FootprintShopFragment();
    }

    @Override
    public <T extends SwipeDeleteAdapter> T getAdapter() {
        return (T) adapter;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.wdb_footprint_fragment_base, container, false);
    }

    @Override
    protected void initViews(View view) {
        recyclerView = (WdRecyclerView) view.findViewById(R.id.rv_content);
        loadingLayout = view.findViewById(R.id.loading_layout);
        manageLayout = view.findViewById(R.id.layout_footprint_goods_manage);
        LinearLayout selectLayout = view.findViewById(R.id.layout_manage_select);
        selectAllCheckBox = view.findViewById(R.id.checkbox_foot_print_goods_select_all);
        deleteButton = view.findViewById(R.id.btn_foot_print_goods_delete);
        checkoutText = view.findViewById(R.id.layout_checkout_text);
        backToTopButton = (ImageView) view.findViewById(R.id.iv_back_to_top);

        loadingLayout.setOnRetryListener(o -> loadData());
        backToTopButton.setOnClickListener(v -> recyclerView.smoothScrollToTop());
        selectLayout.setOnClickListener(v -> {
            selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
            adapter.selectAll(selectAllCheckBox.isChecked());
        });
        deleteButton.setOnClickListener(v -> showDeleteDialog());
        deleteButton.setEnabled(false);
        selectAllCheckBox.setChecked(false);

        adapter = new FootprintAdapter3(new NoFootprintView(getContext()));
        recyclerView.setOnRefreshListener(this);
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        initScrollListener();
        adapter.setListener(new FootprintAdapter3.SelectionCallback() {
            @Override
            public void onClearAll() {
                selectAllCheckBox.setChecked(false);
                deleteButton.setEnabled(false);
            }

            @Override
            public void onSelectAllChanged(boolean checked) {
                selectAllCheckBox.setChecked(checked);
            }

            @Override
            public void onDeleteItem(String shopId) {
            }
        });
        adapter.setListener(new SwipeDeleteAdapter.DeleteListener() {
            @Override
            public void onItemDeleted(int count) {
                deleteButton.setEnabled(count != 0);
                checkoutText.setText(String.valueOf(count));
            }

            @Override
            public void onDeleteFinished(boolean deleteSuccess) {
                if (deleteSuccess && adapter.getData().isEmpty()) {
                    enterEditMode();
                } else if (!deleteSuccess) {
                    loadData();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        loadingLayout.showLoading();
        loadByDate(getCurrentDate(), null);
    }

    @Override
    protected void loadByDate(String date, DateLoadCallback callback) {
        pageIndex = 1;
        lastShop = null;
        recyclerView.openPreLoading();
        requestShops(true, date, callback);
    }

    @Override
    public void clearSelection() {
        adapter.selectAll(false);
    }

    public void setManageMode(int condition) {
        if (manageLayout == null) {
            return;
        }
        // 0 leaves edit mode; any other value shows the manage bar with a 51dp bottom padding.
        if (condition == 0) {
            manageLayout.setVisibility(View.GONE);
            recyclerView.setPadding(0, 0, 0, 0);
        } else {
            manageLayout.setVisibility(View.VISIBLE);
            selectAllCheckBox.setChecked(false);
            deleteButton.setEnabled(false);
            recyclerView.setPadding(0, 0, 0, AppUtil.DensityUtil.dip2px(getContext(), 51f));
        }
        adapter.setMode(condition);
    }

    @Override
    public void onPullDownToRefresh() {
        selectAllCheckBox.setChecked(false);
        resetDateFilter();
    }

    @Override
    public void onPullUpToRefresh() {
        requestShops(false, getCurrentDate(), null);
    }

    private void requestShops(final boolean first, final String date, final DateLoadCallback callback) {
        FootprintRequest request = new FootprintRequest();
        request.setPageIndex(pageIndex);
        request.setPageSize(PAGE_SIZE);
        request.setFooterType(1);
        if (!TextUtils.isEmpty(date)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                request.setQueryEndTime(format.format(addOneDay(format.parse(date))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        ThorManager.getInstance().getService(FootprintService.class).fetchShopFootprints(request,
                new ThorLifecycleCallback<FootprintShopResponse>(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus status, FootprintShopResponse response) {
                        loadingLayout.showNormal();
                        recyclerView.onRefreshComplete();
                        List<FootprintShopResponse.ShopResultBean> shops =
                                response == null || response.getResult() == null
                                        ? new ArrayList<>() : response.getResult();
                        if (shops.isEmpty()) {
                            recyclerView.pauseAutoLoading();
                        }
                        List<BaseFootprintBean> rows = addDateHeaders(shops);
                        if (first && rows.isEmpty()) {
                            if (isDateFiltered()) {
                                ToastManager.appDefaultToast(getContext(), "这一天没有浏览足迹哦～");
                                if (callback != null) {
                                    callback.onResult(true);
                                    return;
                                }
                            }
                            enterEditMode();
                            return;
                        }
                        exitEditMode();
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        if (!shops.isEmpty()) {
                            lastShop = shops.get(shops.size() - 1);
                            pageIndex++;
                        }
                        if (first) {
                            adapter.setNewData2(rows);
                        } else {
                            adapter.addData(rows);
                        }
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException exception) {
                        recyclerView.closePreLoading();
                        recyclerView.onRefreshComplete();
                        if (first) {
                            loadingLayout.showError();
                        } else {
                            ToastManager.appDefaultToast(getContext(), exception.getDescription());
                        }
                    }
                });
    }

    /** A time header goes before the first shop of each day. */
    private List<BaseFootprintBean> addDateHeaders(List<FootprintShopResponse.ShopResultBean> shops) {
        List<BaseFootprintBean> rows = new ArrayList<>();
        String previous = lastShop == null ? null : lastShop.getDate();
        for (int i = 0; i < shops.size(); i++) {
            FootprintShopResponse.ShopResultBean shop = shops.get(i);
            if ((i == 0 && lastShop == null) || !TextUtils.equals(shop.getDate(), previous)) {
                FootPrintTimeBean header = new FootPrintTimeBean();
                header.setTargetType(3);
                header.setDate(shop.getDate());
                rows.add(header);
            }
            shop.setTargetType(FootprintAdapter3.TYPE_SHOP);
            rows.add(shop);
            previous = shop.getDate();
        }
        return rows;
    }

    private void showDeleteDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.wdb_footprint_item_dialog_no_title, null);
        ((TextView) view.findViewById(R.id.dialog_msg)).setText("确定删除所选择的浏览记录？");
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_yes).setOnClickListener(v -> {
            adapter.deleteSelected();
            dialog.dismiss();
        });
        dialog.setView(view, 40, 0, 40, 0);
        dialog.show();
    }
}
