/*
 * Shows footprint content cards in a two-column staggered grid, with pull-to-refresh, paging, date
 * headers, exposure reporting and multi-select deletion. bindViews and setupRecyclerView wire the
 * views and the adapter. The first load, the date filter and pull-up all go through loadPage,
 * which resets paging on refresh and calls requestPage to fetch from FootprintService. The
 * response handler inserts date header items with buildItemsWithDates, using lastContent to carry
 * the previous page's last date. It then replaces or appends the adapter data and advances
 * pageIndex, or shows the end footer when a later page is empty. When the view is destroyed, the
 * two target id sets are sent in a footer exposure request.
 */
package com.jalnelix.android.wdb.footprint.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.footprint.R;
import com.jalnelix.android.wdb.footprint.bean.BaseFootprintBean;
import com.jalnelix.android.wdb.footprint.bean.Content;
import com.jalnelix.android.wdb.footprint.bean.FootPrintCard;
import com.jalnelix.android.wdb.footprint.bean.FootPrintTimeBean;
import com.jalnelix.android.wdb.footprint.bean.RecFeedsResponse;
import com.jalnelix.android.wdb.footprint.request.BatchReportExposureFooterRequest;
import com.jalnelix.android.wdb.footprint.request.FootprintRequest;
import com.jalnelix.android.wdb.footprint.view.FootprintItemDecoration2;
import com.jalnelix.android.wdb.footprint.view.WDStaggeredGridLayoutManager;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import melrelor.footprint.FootprintAdapter;
import melrelor.footprint.SwipeDeleteAdapter;
import melrelor.footprint2.FootprintMoreViewHolder;
import melrelor.service.FootprintService;

public class FootprintContentFragment extends BaseFootprintFragment implements FootprintMoreViewHolder.MoreClickListener {
    private static final String LOG_TAG = "footprint_goods";
    private Button deleteButton;
    private FootprintAdapter adapter;
    private TextView titleText;
    private TextView checkoutText;
    private LinearLayout selectLayout;
    private AppCompatCheckBox selectAllCheckBox;
    private WDLoadingLayout loadingLayout;

    private LinearLayout goodsManageLayout;


    /**
     * Returns the same FootprintAdapter as getFootprintAdapter, which the base class uses for edit
     * mode.
     */
    @Override
    public SwipeDeleteAdapter getAdapter() {
        return getFootprintAdapter();
    }

    public static FootprintContentFragment newInstance() {
        return new FootprintContentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.wdb_footprint_fragment_base,
                container, false);
    }

    @Override
    protected void initViews(View view) {
        bindViews(view);
        setupRecyclerView();
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_content);
        loadingLayout = view.findViewById(R.id.loading_layout);

        // 编辑模式相关
        goodsManageLayout = view.findViewById(R.id.layout_footprint_goods_manage);
        selectLayout = view.findViewById(R.id.layout_manage_select);
        selectAllCheckBox = view.findViewById(R.id.checkbox_foot_print_goods_select_all);
        deleteButton = view.findViewById(R.id.btn_foot_print_goods_delete);
        checkoutText = view.findViewById(R.id.layout_checkout_text);
        backToTopButton = view.findViewById(R.id.iv_back_to_top);
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToTop();
                WDUT.commitClickEvent("footprint_backtop");
            }
        });
        // A retry shows the full loading state again and reloads page 1 for the current date.
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object tag) {
                loadData();
            }

        });
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        // The delete button stays disabled until the adapter's delete listener reports a non-zero
        // count.
        if(selectAllCheckBox != null) {
            deleteButton.setEnabled(false);
        }
    }

    private void setupRecyclerView() {
        adapter = new FootprintAdapter(this);
        adapter.setNeedFullSpanInStaggeredGrid(true);
        // BOTH enables pull-down and pull-up, which call onPullDownToRefresh and onPullUpToRefresh
        // through the listener set two lines below.
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        recyclerView.setAdapter(adapter);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.openPreLoading();
        recyclerView.setOnRefreshListener(this);
        recyclerView.addItemDecoration(new FootprintItemDecoration2(getContext()));
        // Two vertical columns; the adapter is told it needs full-span items in the staggered
        // grid.
        WDStaggeredGridLayoutManager staggeredGridLayoutManager = new WDStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // Adds the header, the background switching and the back-to-top fade from the base class;
        // recyclerView is already set at this point.
        initScrollListener();

        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int startIndex, int endIndex) {
                // Reports items in the range startIndex to endIndex, endIndex excluded. The index
                // counts date header items as well, so positionIndex is an adapter position, not a
                // content count. Header items use target type 3 and never match
                // TARGET_TYPE_CONTENT, so only content is cast and reported.
                List<FootPrintCard> items = adapter.getData();
                // do the report
                for (int i = startIndex; i < endIndex; i++) {
                    FootPrintCard item = items.get(i);
                    if (item.getTargetType() == TARGET_TYPE_CONTENT) {
                        Content content = (Content) item;
                        NullMap<String, String> itemProps = new NullMap<>();
                        itemProps.put("feedId", content.feedId);
                        // An author with no info is reported with an empty id, not a null.
                        itemProps.put("author_id", (content.authorInfo != null ? content.authorInfo.authorId : ""));
                        itemProps.put("positionIndex", String.valueOf(i));
                        UTUtil.commitItemExposure(2201, itemProps, "footprint", "content");
                    }
                }
            }
        });
        adapter.setDeleteListener(new SwipeDeleteAdapter.DeleteListener() {
            @Override
            public void onItemDeleted(int count) {
                // The count enables the delete button only when it is above zero and is shown
                // beside it.
                deleteButton.setEnabled(count != 0);
                checkoutText.setText(String.valueOf(count));
            }

            @Override
            public void onDeleteFinished(boolean isDeletedAll) {
                // If everything was deleted, the list goes to the empty or edit state. Otherwise
                // the loading view shows and the list refreshes after 1000 ms. That refresh also
                // clears any date filter. The Handler uses the looper of the thread that builds
                // it.
                if (isDeletedAll) {
                    enterEditMode();
                } else {
                    loadingLayout.showLoading();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            onPullDownToRefresh();
                        }
                    }, 1000);
                }
            }
        });

        // Built once and reused; requestPage detaches it from any parent before adding it again.
        footerView = createFooterView();
    }

    @Override
    protected void loadData() {
        // The full loading view covers only the first load and retries; date loads go straight to
        // loadPage.
        loadingLayout.showLoading();
        loadPage(LOAD_MODE_REFRESH, getCurrentDate(), null);
    }

    @Override
    protected void loadByDate(String date, DateLoadCallback callback) {
        loadPage(LOAD_MODE_REFRESH, date, callback);
    }

    public void clearSelection(){
        // Delegates to the adapter's deleteAll.
        adapter.deleteAll();
    }

    /**
     * Sets, so repeated ids are sent only once in the exposure request in onDestroyView.
     */
    private Set<String> promotionTargetIds = new HashSet<>();
    private Set<String> normalTargetIds = new HashSet<>();

    public FootprintAdapter getFootprintAdapter() {
        return adapter;
    }

    /**
     * 设置编辑状态与结束之后需要做的操作
     *
     * @param manageState 编辑状态 1 显示编辑 0 结束编辑
     */
    public void setManageVisible(int manageState) {
        if (goodsManageLayout == null) {
            return;
        }
        if (manageState == 0) {
            goodsManageLayout.setVisibility(View.GONE);
        } else {
            goodsManageLayout.setVisibility(View.VISIBLE);
            selectAllCheckBox.setChecked(false);
            List<FootPrintCard> datas = adapter.getData();
            if(datas != null && datas.size() == 0) {
                deleteButton.setEnabled(false);
            }
        }
        adapter.setEditMode(manageState);
    }


    /**
     * 切换全选模式
     */
    private void toggleSelectAll() {

        selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
        if (selectAllCheckBox.isChecked()) {
            WDUT.commitClickEvent("footprint_edit_all");
        }
        adapter.setAllSelected(selectAllCheckBox.isChecked());
    }

    /**
     * The message goes through a Bundle and is read back into the custom layout. The dialog's own
     * frame is made transparent so only the inflated view is drawn, with 40 px of spacing on the
     * left and right.
     */
    private void showDeleteDialog() {
        Bundle args = new Bundle();
        args.putString("msg", "确定删除所选择的浏览记录？");
        final AlertDialog dialog =
                new AlertDialog.Builder(getActivity()).create();
        dialog.getWindow().setDimAmount(0.4f);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.wdb_footprint_item_dialog_no_title, null);
        TextView cancelText = view.findViewById(R.id.dialog_cancel);
        TextView yesText = view.findViewById(R.id.dialog_yes);
        TextView contentText = view.findViewById(R.id.dialog_msg);
        contentText.setText(args.getString("msg"));
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the selected items through the adapter, then closes the dialog.
                adapter.deleteSelected();
                dialog.dismiss();
            }
        });

        dialog.setView(view, 40, 0, 40, 0);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Copies the id sets into lists for the request; the result is cast to Boolean and only
        // logged.
        BatchReportExposureFooterRequest request = new BatchReportExposureFooterRequest();
        request.setNormalTargetIdList(new ArrayList<>(normalTargetIds));
        request.setPromotionTargetIdList(new ArrayList<>(promotionTargetIds));

        ThorManager.getInstance().getService(FootprintService.class).reportFooterExposure(request, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object result) {
                handleReport(thorStatus, (Boolean) result);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                Log.e(LOG_TAG, e.getDescription());
            }


            public void handleReport(ThorStatus thorStatus, Boolean aBoolean) {
                Log.i("footprint", "report success:" + aBoolean);
            }
        });

    }


    @Override
    public void onDestroy() {
        // Removes the scroll listener before super.onDestroy, which then clears the manage
        // listener.
        if (recyclerView != null) {
            recyclerView.removeOnScrollChangeListener();
        }
        super.onDestroy();
    }

    /**
     * 在每组日期相同的 item 前插入日期 item
     */
    private List<BaseFootprintBean> buildItemsWithDates(List<Content> items) {
        List<BaseFootprintBean> displayItems = new ArrayList<>();
        if (items != null && items.size() != 0) {
            for (int i = 0; i < items.size(); i++) {
                // 如果是第一条，则直接添加time item
                if (i == 0 && lastContent == null) {
                    FootPrintTimeBean timeBean = new FootPrintTimeBean();
                    final String date = items.get(i).getDate();
                    if (!TextUtils.isEmpty(date)) {
                        timeBean.setTargetType(3);
                        timeBean.setDate(date);
                    }
                    displayItems.add(timeBean);
                } else if (i == 0 && lastContent != null) {
                    final String date = items.get(i).getDate();
                    final String preDate = lastContent.getDate();

                    // 当前日期与前一个 item 不相等
                    if (!TextUtils.equals(date, preDate)) {
                        FootPrintTimeBean timeBean = new FootPrintTimeBean();
                        timeBean.setTargetType(3);
                        timeBean.setDate(date);
                        displayItems.add(timeBean);
                    }
                } else {
                    final String date = items.get(i).getDate();
                    final String preDate = items.get(i - 1).getDate();
                    if (!TextUtils.equals(date, preDate)) {
                        FootPrintTimeBean timeBean = new FootPrintTimeBean();
                        timeBean.setTargetType(3);
                        timeBean.setDate(date);
                        displayItems.add(timeBean);
                    }
                }
                displayItems.add(items.get(i));
            }
        }
        return displayItems;
    }

    /**
     * 上一页最后一个 item
     */
    private Content lastContent;

    /**
     * Refresh clears the end footer, enables preloading again, and resets pageIndex to 1 and
     * lastContent to null before the request, so headers and paging start again. Load-more drops
     * the callback.
     */
    private void loadPage(int mode, String date, BaseFootprintFragment.DateLoadCallback callback) {
        if (mode == LOAD_MODE_REFRESH) {
            recyclerView.getAdapter().removeFooterView(footerView);
            recyclerView.openPreLoading();
            pageIndex = 1;
            lastContent = null;
            requestPage(mode, date, callback);
        } else {
            requestPage(mode, date, null);
        }
    }

    /**
     * Asks for 32 items per page. With a date set, the query end time is the next day in
     * yyyy-MM-dd form; a parse failure leaves the end time unset and the request has no date
     * limit.
     */
    private void requestPage(int loadMode, String date, DateLoadCallback callback) {
        FootprintRequest request = new FootprintRequest();
        request.setPageIndex(pageIndex);
        request.setPageSize(32);
        request.setFooterType(3);
        if(!TextUtils.isEmpty(date)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                request.setQueryEndTime(format.format(addOneDay(format.parse(date))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        ThorManager.getInstance().getService(FootprintService.class).
                fetchFootprints(request, new ThorLifecycleCallback(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus thorStatus, Object result) {
                        handleResponse(thorStatus, (RecFeedsResponse) result);
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException e) {
                        // Both spinners stop. A failed refresh shows the error view in place of
                        // the list, while a failed load-more keeps the list and shows a toast.
                        recyclerView.closePreLoading();
                        recyclerView.onRefreshComplete();
                        if (loadMode == LOAD_MODE_REFRESH) {
                            loadingLayout.showError();
                        } else {
                            ToastManager.appDefaultToast(FootprintContentFragment.this.getContext(), e.getDescription());
                        }
                    }


                    public void handleResponse(ThorStatus thorStatus, RecFeedsResponse recFeedsResponse) {
                        // The normal view comes back before the null check, so a null response
                        // shows the error view only on refresh and leaves the list unchanged on
                        // load-more.
                        loadingLayout.showNormal();
                        recyclerView.onRefreshComplete();
                        if (recFeedsResponse == null) {
                            if (loadMode == LOAD_MODE_REFRESH) {
                                loadingLayout.showError();
                            }
                            return;
                        }

                        List<Content> items = recFeedsResponse.result;
                        List<BaseFootprintBean> displayItems = buildItemsWithDates(items);
                        // On refresh, a matching result reports content and leaves edit mode. With
                        // no match while a date filter is on, a toast appears. If a callback is
                        // waiting, it gets noContent = true and the method returns with the old
                        // list unchanged. Otherwise the code enters edit mode and pauses
                        // auto-loading. An empty result with no filter takes the same path, since
                        // hasDataForDate returns false for an empty list.
                        if (loadMode == LOAD_MODE_REFRESH) {
                            if(hasDataForDate(displayItems, date)) {
                                if(callback != null) {
                                    callback.onResult(false);
                                }
                                exitEditMode();
                            } else {
                                if(isDateFiltered()) {
                                    ToastManager.appDefaultToast(FootprintContentFragment.this.getContext(), "这一天没有浏览足迹哦～");
                                    if(callback != null) {
                                        callback.onResult(true);
                                        return;
                                    }
                                }
                                enterEditMode();
                                recyclerView.pauseAutoLoading();
                                return;
                            }
                        }

                        if (items != null && items.size() > 0) {
                            // Saved before the data is applied, so the next page's first item can
                            // be compared with this page's last date.
                            lastContent = items.get(items.size() - 1);
                        }

                        if (loadMode == LOAD_MODE_REFRESH) {
                            // After page 1 loads, pageIndex becomes 2, so the next pull-up asks
                            // for page 2. The data is replaced and exposure reporting is started
                            // for the new items.
                            pageIndex++;
                            adapter.setNewData2(displayItems);

                            recyclerView.callReport();
                        } else {
                            // A non-empty page is appended and advances the page. An empty page
                            // pauses auto-loading and, unless items are being edited, shows the
                            // end footer, detaching it first so addFooterView gets a view with no
                            // parent.
                            if (items != null && items.size() > 0) {
                                pageIndex++;
                                adapter.appendData(displayItems);
                            } else {
                                recyclerView.pauseAutoLoading();
                                if (!editing) {
                                    if (footerView.getParent() != null) {
                                        ((ViewGroup)footerView.getParent()).removeView(footerView);
                                    }
                                    recyclerView.addFooterView(footerView);

                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onPullDownToRefresh() {
        // Select-all is cleared first. resetDateFilter then reloads with an empty date through
        // loadByDate.
        if (null != selectAllCheckBox) {
            selectAllCheckBox.setChecked(false);
        }
        resetDateFilter();
    }

    @Override
    public void onPullUpToRefresh() {
        // Load-more keeps any selected date and uses the current pageIndex.
        loadPage(LOAD_MODE_MORE, getCurrentDate(), null);
    }

    @Override
    public void onMoreClick() {
        // The "more" item loads the next page exactly as pull-up does.
        loadPage(LOAD_MODE_MORE, getCurrentDate(), null);
    }

}
