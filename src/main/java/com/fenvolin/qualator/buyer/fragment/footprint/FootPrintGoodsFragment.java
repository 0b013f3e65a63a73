/*
 * Shows the user's browsed goods as a paged, pull-to-refresh list, with an optional block of
 * price-dropped items on top and a date header before each run of same-day items. A refresh first
 * asks for promotions and fills the adapter with them, then chains into the goods query; the goods
 * rows are appended behind that block, or replace the data when there is no block. Loading more
 * only queries the next goods page. Row kinds are told apart by target type: 0 goods, 3 date
 * header, 4 promotion item, 5 promotion header. Manage mode adds select-all and delete controls,
 * and item ids seen on screen are gathered and reported in one batch when the view is destroyed.
 */
package com.fenvolin.qualator.buyer.fragment.footprint;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.FootPrintActivity;
import com.fenvolin.qualator.buyer.adapter.FootPrintGoodsAdapter;
import com.fenvolin.qualator.buyer.category.LazyLoadFragment;
import com.fenvolin.qualator.buyer.model.footprint.BaseFootprintBean;
import com.fenvolin.qualator.buyer.model.footprint.FootPrintTimeBean;
import com.fenvolin.qualator.buyer.model.footprint.FootprintGoodsResponse;
import com.fenvolin.qualator.buyer.model.footprint.FootprintPromotionResponse;
import com.fenvolin.qualator.buyer.request.BaseVapRequest;
import com.fenvolin.qualator.buyer.request.BatchReportExposureFooterRequest;
import com.fenvolin.qualator.buyer.request.FootprintRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.view.NoFootPrintView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.UTRefreshListener;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.jalnelix.transaction.ItemNavigator;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registered on the list as its OnRefreshListener, so pulling down reloads from page one and
 * pulling up fetches the next page.
 */
public class FootPrintGoodsFragment extends LazyLoadFragment implements UTRefreshListener,OnRefreshListener{
    private FootPrintGoodsAdapter adapter;
    private WdRecyclerView recyclerView;
    private WDLoadingLayout loadingLayout;
    private LinearLayout manageLayout;
    private Button deleteBtn;
    private LinearLayout llayoutSelect;
    private AppCompatCheckBox checkboxSelectAll;
    private NoFootPrintView emptyView;
    /**
     * Last goods row of the latest page received; it lets insertDateHeaders skip a header when the
     * next page continues the same date, and it is nulled on every refresh.
     */
    private FootprintGoodsResponse.GoodsResultBean lastFootPrintBean;
    private TextView noMoreView;
    private ImageView imgBackTop;
    /**
     * Page to request next; it is raised before a load-more request and lowered again when that
     * request fails or returns null, so the same page is asked for on the next pull.
     */
    int pageNum = 1;
    /** 下拉刷新 */
    public static int MODE_REFRESH = 0;
    /** 上拉加载更多 */
    public static int MODE_LOAD_MORE = 1;
    /**
     * Set by the promotion query of each refresh; it decides whether the following goods page
     * replaces the adapter data or is appended after the promotion block.
     */
    private boolean hasPromotion = false;
    /**
     * Count passed to the toolbar while a promotion row is at the scroll position.
     */
    private int promotionNum = 0;
    /**
     * Sets, so an item scrolled into view many times is reported once; ids of type-4 rows go here,
     * and ids of type-0 rows go in the set below.
     */
    private Set<String> promotionExposureCache = new HashSet<>();
    private Set<String> normalExposureCache = new HashSet<>();
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle state) {
        View view = inflater.inflate(R.layout.wdb_layout_foot_print_goods, parent,false);
        recyclerView = view.findViewById(R.id.rcv_content);
        loadingLayout = view.findViewById(R.id.loading_layout);
        manageLayout = view.findViewById(R.id.llayout_foot_print_goods_manage);
        llayoutSelect = view.findViewById(R.id.llayout_manage_select);
        checkboxSelectAll = view.findViewById(R.id.checkbox_foot_print_goods_select_all);
        deleteBtn = view.findViewById(R.id.btn_foot_print_goods_delete);
        // BOTH mode enables pull-down refresh and pull-up loading, and both reach this fragment
        // through onPullDownToRefresh and onPullUpToRefresh.
        recyclerView.setOnRefreshListener(this);
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        imgBackTop = view.findViewById(R.id.img_back_top);
        adapter = new FootPrintGoodsAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.removeDefaultItemDecoration();
        imgBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToTop();
                WDUT.commitClickEvent("footprint_backtop");
            }
        });

        // Built here but shown only when a refresh returns no goods; its button routes to the home
        // page.
        emptyView = new NoFootPrintView(getContext());
        emptyView.setGoClickListener(new NoFootPrintView.OnGoClickListener() {
            @Override
            public void onGoClick() {
                WDBRoute.home(getContext(),"home");
            }
        });
        llayoutSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the whole row toggles the checkbox, and the adapter is told the new
                // state so every row follows it.
                checkboxSelectAll.setChecked(!checkboxSelectAll.isChecked());
                if (checkboxSelectAll.isChecked()) {
                    WDUT.commitClickEvent("footprint_edit_all");
                }
                adapter.selectAll(checkboxSelectAll.isChecked());
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle args = new Bundle();
                // The prompt differs by whether select-all is checked, but confirming either one
                // calls the same deleteSelected on the adapter.
                if (checkboxSelectAll.isChecked()) {
                    args.putString("msg", "清空列表下所有的足迹？");
                } else {
                    args.putString("msg", "确定删除所选择的浏览记录？");
                }
                final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity()).create();
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.item_footprint_dialog_no_title, null);
                TextView cancelView = dialogView.findViewById(R.id.dialog_cancel);
                TextView msgView = dialogView.findViewById(R.id.dialog_msg);
                TextView yesView = dialogView.findViewById(R.id.dialog_yes);
                msgView.setText(args.getString("msg"));
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                yesView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.deleteSelected();
                        dialog.dismiss();
                    }
                });
                // The custom layout is inset 40 on the left and right, and the window background
                // is made transparent, so the layout's own drawing forms the dialog's look.
                dialog.setView(dialogView, 40, 0, 40, 0);
                dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                dialog.show();
            }
        });
        adapter.setSelectionListener(new FootPrintGoodsAdapter.SelectionListener(){

            @Override
            public void onItemClick(String itemId) {
                ItemNavigator.getInstance().navigateToItem(itemId);
            }

            @Override
            public void onAllSelectedChanged(boolean isAllSelected) {
                // Keeps the select-all box in step when the user checks or unchecks rows one by
                // one.
                checkboxSelectAll.setChecked(isAllSelected);
            }

            @Override
            public void onSelectionCleared() {
                // After the selection is cleared, delete stays disabled until setManageMode or
                // setUserVisibleHint enables it again.
                checkboxSelectAll.setChecked(false);
                deleteBtn.setEnabled(false);
            }
        });
        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScroll(ViewGroup scrollView, int scrollX, int scrollY) {
                // Fades the back-to-top button in at a scrollY of 8 or more and out below that;
                // its visibility flips only when each 500 ms fade ends.
                if(scrollY >= 8) {
                    if(imgBackTop.getVisibility() == View.GONE) {
                        imgBackTop.animate().alpha(1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                imgBackTop.setVisibility(View.VISIBLE);
                            }
                        }).start();
                    }
                } else {
                    if(imgBackTop.getVisibility() == View.VISIBLE) {
                        imgBackTop.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                imgBackTop.setVisibility(View.GONE);
                            }
                        }).start();
                    }
                }
                // scrollX is used here as an adapter position. Position 0 sets toolbar mode 1. A
                // date header or goods row passes its date with mode 0, and a promotion header or
                // item passes promotionNum with mode 2.
                if (scrollX == 0) {
                    ((FootPrintActivity) getActivity()).manageToolbar(1, "");
                } else {
                    // An out-of-range position, or a row whose class does not match its target
                    // type, throws; the exception is dropped, so the toolbar keeps its last state.
                    try {
                        BaseFootprintBean bean = adapter.getData().get(scrollX);
                        int targetType = bean.getTargetType();
                        if (targetType == 3) {
                            String date = ((FootPrintTimeBean) bean).getDate();
                            ((FootPrintActivity) getActivity()).manageToolbar(0, date);
                        } else if (targetType == 5 || targetType == 4) {
                            ((FootPrintActivity) getActivity()).manageToolbar(2, "" + promotionNum);
                        } else {
                            String date = ((FootprintGoodsResponse.GoodsResultBean) bean).getDate();
                            ((FootPrintActivity) getActivity()).manageToolbar(0, date);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onScrollStateChanged(ViewGroup scrollView, int scrollState) {

            }
        });
        // Receives a range of visible positions, with the end excluded; only goods and promotion
        // items are recorded, and headers are passed over.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int startPos, int endPos) {
                List<BaseFootprintBean> list = adapter.getData();
                for (int i = startPos; i < endPos; i++) {
                    BaseFootprintBean baseFootprintBean = list.get(i);
                    if (baseFootprintBean.getTargetType() == 0) {
                        FootprintGoodsResponse.GoodsResultBean bean = (FootprintGoodsResponse.GoodsResultBean) baseFootprintBean;
                        normalExposureCache.add(bean.getItemId());
                    } else if (baseFootprintBean.getTargetType() == 4) {
                        FootprintPromotionResponse.ItemPromotionFooterListBean bean = (FootprintPromotionResponse.ItemPromotionFooterListBean) baseFootprintBean;
                        promotionExposureCache.add(bean.getItemId());
                    }
                }
            }
        });
        // Built only while the field is null and then reused as the no-more footer for every later
        // load.
        if (noMoreView == null) {
            noMoreView = new TextView(getContext());
            noMoreView.setText("~ 没有更多了 ~");
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            noMoreView.setLayoutParams(layoutParams);
            noMoreView.setGravity(Gravity.CENTER);
            noMoreView.setTextSize(12);
            int verticalPadding = AppUtil.DensityUtil.dip2px(getContext(), 15);
            noMoreView.setPadding(0, verticalPadding, 0, verticalPadding);
            noMoreView.setTextColor(0xff9e9e9e);
        }
        return view;
    }

    @Override
    protected boolean isLazy() {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && checkboxSelectAll != null) {
            checkboxSelectAll.setChecked(false);
            deleteBtn.setEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BatchReportExposureFooterRequest reportExposureFooterRequest = new BatchReportExposureFooterRequest();
        reportExposureFooterRequest.setNormalTargetIdList(new ArrayList<>(normalExposureCache));
        reportExposureFooterRequest.setPromotionTargetIdList(new ArrayList<>(promotionExposureCache));
        normalExposureCache.clear();
        promotionExposureCache.clear();
        VapClient.getInstance().batchReportExposureFooter(reportExposureFooterRequest, new FragmentVapCallback(this) {
            @Override
            protected void onFragmentResponse(Object response) {
                handleReportResponse((Boolean) response);
            }

            protected void handleReportResponse(Boolean response) {
                Log.i("footprint", "report success");
            }

            @Override
            protected void onFragmentError(Status status) {
                Log.i("footprint", "report error");
            }
        });
    }

    @Override
    public void onDestroy() {
        // The scroll listener is detached before the base class teardown runs.
        if (recyclerView != null) {
            recyclerView.removeOnScrollChangeListener();
        }
        super.onDestroy();

    }

    @Override
    public void loadData() {
        showLoading();
    }

    public void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.showLoading(loadingCallback);
        }
    }

    private WDLoadingLayout.LoadingCallback loadingCallback = new WDLoadingLayout.LoadingCallback() {

        @Override
        public void onLoading() {
            loadData(MODE_REFRESH);
        }
    };

    /**
     * Walks the page in order and adds a type-3 header before each item whose date differs from
     * the one before it. Example: with lastFootPrintBean dated A and a page dated A, A, B, the
     * output is item A, item A, header B, item B. On a first page dated A, B, the output is header
     * A, item A, header B, item B.
     */
    private List<BaseFootprintBean> insertDateHeaders(List<FootprintGoodsResponse.GoodsResultBean> list) {
        List<BaseFootprintBean> dataList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // The first item of a first page always gets a header object; its target type and date
            // are set only when the item has a non-empty date.
            if (i == 0 && lastFootPrintBean == null) {
                FootPrintTimeBean timeBean = new FootPrintTimeBean();
                String date = list.get(i).getDate();
                if (!TextUtils.isEmpty(date)) {
                    timeBean.setTargetType(3);
                    timeBean.setDate(date);
                }
                dataList.add(timeBean);
            } else if (i == 0 && lastFootPrintBean != null) {

                // On a later page, the first item is compared with the previous page's last item
                // rather than with a neighbour in this list.
                String date = list.get(i).getDate();
                if (!TextUtils.equals(date, lastFootPrintBean.getDate())) {
                    FootPrintTimeBean timeBean = new FootPrintTimeBean();
                    timeBean.setTargetType(3);
                    timeBean.setDate(date);
                    dataList.add(timeBean);
                }
            } else {
                String date = list.get(i).getDate();
                String preDate = list.get(i - 1).getDate();
                if (!TextUtils.equals(date, preDate)) {
                    FootPrintTimeBean timeBean = new FootPrintTimeBean();
                    timeBean.setTargetType(3);
                    timeBean.setDate(date);
                    dataList.add(timeBean);
                }
            }

            dataList.add(list.get(i));
        }

        return dataList;
    }

    /**
     * A refresh resets paging, removes the no-more footer and starts with the promotion query,
     * which chains into requestFootprints. Load more skips promotions and asks for the next page.
     */
    private void loadData(final int mode) {
        if (mode == MODE_REFRESH) {
            pageNum = 1;
            lastFootPrintBean = null;
            recyclerView.getAdapter().removeFooterView(noMoreView);
            VapClient.getInstance().queryItemFooterWithPromotion(new BaseVapRequest(), new FragmentVapCallback(this) {
                @Override
                protected void onFragmentResponse(Object response) {
                    handlePromotionResponse((FootprintPromotionResponse) response);
                }

                protected void handlePromotionResponse(FootprintPromotionResponse response) {
                    if (response == null || response.getPromotionItemSize() == 0) {
                        hasPromotion = false;
                    } else {
                        // Promotion items become type 4, and a type-5 header whose date field
                        // holds the count text goes at index 0; setNewData here replaces the rows
                        // from any earlier refresh.
                        List<BaseFootprintBean> converted = convertPromotionItems(response.getItemPromotionFooterList());
                        FootPrintTimeBean promotionHeader = new FootPrintTimeBean();
                        promotionHeader.setTargetType(5);
                        promotionHeader.setDate(response.getPromotionItemSize() + "件降价商品");
                        promotionNum = response.getPromotionItemSize();
                        converted.add(0, promotionHeader);
                        adapter.setNewData(converted);
                        hasPromotion = true;
                    }
                    // mode is always MODE_REFRESH on this path, since only a refresh queries
                    // promotions.
                    requestFootprints(mode);
                }

                @Override
                protected void onFragmentError(Status status) {
                    // A failed promotion query still loads the goods, which then replace the
                    // adapter data.
                    hasPromotion = false;
                    requestFootprints(MODE_REFRESH);
                }
            });
        } else {
            pageNum++;
            requestFootprints(mode);
        }
    }

    /**
     * Fetches the goods page held in pageNum and merges it into the adapter according to mode and
     * hasPromotion.
     */
    private void requestFootprints(final int mode) {
        FootprintRequest footprintRequest = new FootprintRequest();
        footprintRequest.setPageIndex(pageNum);

        VapClient.getInstance().queryFootPrintByTypeForGoods(footprintRequest, new FragmentVapCallback(this) {
            @Override
            protected void onFragmentResponse(Object response) {
                handleGoodsResponse((FootprintGoodsResponse) response);
            }

            protected void handleGoodsResponse(FootprintGoodsResponse response) {
                // Runs for both modes, so the loading view and the pull indicators stop before any
                // branch is taken.
                loadingLayout.showData();
                recyclerView.onAutoLoadingFinish();
                recyclerView.onRefreshComplete();
                // A null response counts as a failure: a refresh shows retry, and load more steps
                // pageNum back.
                if (response == null) {
                    if (mode == MODE_REFRESH) {
                        loadingLayout.showRetry();
                    } else {
                        pageNum--;
                    }
                } else {
                    List<FootprintGoodsResponse.GoodsResultBean> list = response.getResult();
                    // Headers are built before lastFootPrintBean is updated, because
                    // insertDateHeaders compares against the previous page's last item.
                    List<BaseFootprintBean> dataList = insertDateHeaders(list);
                    // An empty first page swaps in emptyView; it is detached from any earlier
                    // parent first, because a view can have only one parent.
                    if (list.size() == 0 && mode == MODE_REFRESH) {
                        if (emptyView.getParent() != null) {
                            ((ViewGroup) emptyView.getParent()).removeAllViews();
                        }
                        loadingLayout.showCustomView(emptyView);
                    }
                    // An empty page leaves lastFootPrintBean unchanged, so the next page is still
                    // compared with the last real item.
                    if (list.size() > 0) {
                        lastFootPrintBean = list.get(list.size() - 1);
                    }
                    if (mode == MODE_REFRESH && (!hasPromotion)) {
                        adapter.setNewData(dataList);
                    } else if (mode == MODE_REFRESH && hasPromotion) {
                        // With promotions present, the goods go after the promotion block that the
                        // promotion callback has just set.
                        adapter.addData(dataList);
                    } else {
                        adapter.addData(dataList);
                        // An empty load-more page marks the end: auto loading is paused and the
                        // footer is added after being detached from any parent, so it appears
                        // once.
                        if (list.size() == 0) {
                            if (noMoreView.getParent() != null) {
                                ((ViewGroup) noMoreView.getParent()).removeView(noMoreView);
                            }
                            recyclerView.pauseAutoLoading();
                            recyclerView.addFooterView(noMoreView);
                        }
                    }
                }
            }

            @Override
            protected void onFragmentError(Status status) {
                // A failed refresh shows retry. A failed load shows a toast, and pageNum
                // goes back so the same page is requested again.
                if (mode == MODE_REFRESH) {
                    loadingLayout.showRetry();
                    recyclerView.onAutoLoadingFinish();
                    recyclerView.onRefreshComplete();
                } else {
                    pageNum--;
                    recyclerView.onAutoLoadingFinish();
                    ToastUtils2.show(getContext(), status.getDescription(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Marks each promotion item as type 4 in place and returns them in a new list; the caller
     * inserts the header.
     */
    private List<BaseFootprintBean> convertPromotionItems(List<FootprintPromotionResponse.ItemPromotionFooterListBean> itemPromotionFooterList) {
        List<BaseFootprintBean> result = new ArrayList<>();
        for (FootprintPromotionResponse.ItemPromotionFooterListBean bean : itemPromotionFooterList) {
            bean.setTargetType(4);
            result.add(bean);
        }
        return result;
    }

    /**
     * Mode 0 hides the manage bar. Any other value shows it with select-all cleared, and delete is
     * disabled only when the adapter's list exists and is empty. The adapter receives the mode in
     * both cases.
     */
    public void setManageMode(int manageMode) {
        if (manageMode == 0) {
            manageLayout.setVisibility(View.GONE);
        } else {
            manageLayout.setVisibility(View.VISIBLE);
            checkboxSelectAll.setChecked(false);
            List<BaseFootprintBean> baseFootefootprintBeenList = adapter.getData();
            if (baseFootefootprintBeenList != null && baseFootefootprintBeenList.size() == 0) {
                deleteBtn.setEnabled(false);
            } else {
                deleteBtn.setEnabled(true);
            }
        }
        adapter.setManageMode(manageMode);
    }

    @Override
    public void onPullDownToRefresh() {
        // A pull-down refresh drops the select-all state before reloading from page one.
        if (checkboxSelectAll != null) {
            checkboxSelectAll.setChecked(false);
        }
        loadData(MODE_REFRESH);
    }

    @Override
    public void onPullUpToRefresh() {
        loadData(MODE_LOAD_MORE);
    }
    /**
     * Takes no arguments and sets no bundle.
     */
    public static FootPrintGoodsFragment newInstance() {
        return new FootPrintGoodsFragment();
    }
}
