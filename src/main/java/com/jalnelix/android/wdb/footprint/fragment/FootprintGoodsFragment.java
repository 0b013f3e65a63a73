/*
 * Shows the goods browsing history as a three-column grid, loading pages of viewed goods from
 * FootprintService and inserting a date header bean wherever the date changes. After the first
 * page it appends an expand-more card, and once history runs out it pages "guess you like"
 * recommendations instead. Paging state (pageIndex, lastGoods, recommendPage, isFirstPage,
 * pendingGuessLoad) is reset by every direction-0 load and advanced by direction-1 loads. An ad
 * header is shown, hidden or dropped through adState as manage mode changes. Item exposures are
 * reported while scrolling, and the collected ids are sent in one batch when the view is
 * destroyed.
 */
package com.jalnelix.android.wdb.footprint.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.transformers.TransformerADHelper;
import com.jalnelix.android.wdb.business.common.transformers.listener.RemoveListener;
import com.jalnelix.android.wdb.business.common.transformers.listener.RenderWebViewListener;
import com.jalnelix.android.wdb.business.common.transformers.view.TransformerADView;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.footprint.R;
import com.jalnelix.android.wdb.footprint.bean.BaseFootprintBean;
import com.jalnelix.android.wdb.footprint.bean.FootPrintCard;
import com.jalnelix.android.wdb.footprint.bean.FootPrintTimeBean;
import com.jalnelix.android.wdb.footprint.bean.FooterItem;
import com.jalnelix.android.wdb.footprint.bean.FootprintGoodsV2Response;
import com.jalnelix.android.wdb.footprint.bean.FootprintPromotionResponse;
import com.jalnelix.android.wdb.footprint.bean.guessyoulike.RecommendItemTitle;
import com.jalnelix.android.wdb.footprint.bean.guessyoulike.RecommendRespV2;
import com.jalnelix.android.wdb.footprint.request.BatchReportExposureFooterRequest;
import com.jalnelix.android.wdb.footprint.request.FootprintRequest;
import com.jalnelix.android.wdb.footprint.request.GuessYouLikeReqFoot;
import com.jalnelix.android.wdb.footprint.view.NoFootprintView;
import com.jalnelix.android.wdb.footprint.view.WdFootGridLayoutManager;
import com.jalnelix.android.wdb.footprint.view.ItemSpacingDecoration;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.jalnelix.transaction.WdTransaction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import melrelor.footprint.FootprintAdapter2;
import melrelor.footprint.SwipeDeleteAdapter;
import melrelor.footprint2.FootprintMoreViewHolder;
import melrelor.footprintapi.FootprintService;

/**
 * Serves as owner, listener target and more-click handler for the grid adapter. initViews must run
 * before any load, because loadPage and the callbacks use recyclerView, adapter and loadingLayout
 * without null checks.
 */
public class FootprintGoodsFragment extends BaseFootprintFragment implements FootprintMoreViewHolder.MoreClickListener {
    /**
     * 商品Fragment tag
     */
    private static final String FOOTPRINT_GOODS_TAG = "footprint_goods";
    // Ad相关
    private static final int AD_STATE_UNINITIALIZED = 0;
    private static final int AD_STATE_HIDE = 1;
    private static final int AD_STATE_SHOW = 2;
    /**
     * Starts at SHOW, so the first setupAdView builds and attaches the header. removeAdView(false)
     * moves to HIDE and keeps the view for reattaching. removeAdView(true) moves to UNINITIALIZED
     * with a null view, and no code in this class leaves that state, so the ad is not rebuilt
     * afterwards.
     */
    private int adState = AD_STATE_SHOW;
    /**
     * Recommendation page number: reset to 1 by each direction-0 load and incremented only after a
     * recommendation page that is not the last one arrives.
     */
    private int recommendPage;
    // 视图相关
    private WDLoadingLayout loadingLayout;
    private LinearLayout manageLayout;
    private LinearLayout selectLayout;
    private AppCompatCheckBox selectAllCheckBox;
    private Button deleteButton;
    private TextView checkoutText;
    private NoFootprintView noFootprintView;
    private TransformerADView adView;
    private FootprintAdapter2 adapter;
    private View goodsFooterView;

    /**
     * Holds at most one FooterItem. It is appended to the adapter the first time a later page
     * comes back empty, and cleared after any load that brings goods, so a run of empty pages adds
     * the footer only once.
     */
    private List<FooterItem> footerItems = new ArrayList<>();

    private Set<String> promotionItemIds = new HashSet<>(); //曝光过的商品id，页面销毁时批量上报
    /**
     * Ids of ordinary goods (target type 0) that were exposed. Being a Set, an item scrolled into
     * view repeatedly is listed once in the batch report.
     */
    private Set<String> normalItemIds = new HashSet<>();

    /**
     * Last goods bean of the previous page. addDateHeaders compares the next page's first date
     * against it, so a date header is not repeated across a page boundary. Null means the next
     * page starts a fresh list.
     */
    private FootprintGoodsV2Response.GoodsResultBean lastGoods;

    /**
     * Hands the overriding contract the same FootprintAdapter2 instance under its
     * SwipeDeleteAdapter type.
     */
    @Override
    public SwipeDeleteAdapter getAdapter() {
        return getAdapter2();
    }

    /**
     * All goods received since the last direction-0 load, without date headers;
     * requestGuessYouLike builds its item info from the front of this list.
     */
    List<FootprintGoodsV2Response.GoodsResultBean> goodsList = new ArrayList<>();
    /**
     * Becomes true when the expand-more card is tapped and stays true; until then
     * onPullUpToRefresh ignores pull-ups.
     */
    private boolean expandedMore = false;
    /**
     * True once history paging is exhausted and recommendations take over. While it is set, a
     * direction-1 request skips the history call and asks for recommendations only. A new history
     * request and pull-down both clear it.
     */
    private boolean pendingGuessLoad = false;

    public static FootprintGoodsFragment newInstance() {
        return new FootprintGoodsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates with attachToRoot false, so the returned view is not yet added to the container.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.wdb_footprint_fragment_base, container, false);
    }

    /**
     * Binding has to come first: setupList hands noFootprintView to the adapter and wires
     * listeners that touch selectAllCheckBox, deleteButton and checkoutText.
     */
    @Override
    protected void initViews(View view) {
        initViews2(view);
        setupList();
    }

    private void initViews2(View view) {
        // recyclerView, backToTopButton, pageIndex and editing are inherited fields; they are
        // assigned or read here without being declared in this class.
        recyclerView = (WdRecyclerView) view.findViewById(R.id.rv_content);

        // setClipToOutline exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setClipToOutline(true);
        }

        loadingLayout = view.findViewById(R.id.loading_layout);
        manageLayout = view.findViewById(R.id.layout_footprint_goods_manage);
        selectLayout = view.findViewById(R.id.layout_manage_select);
        selectAllCheckBox = view.findViewById(R.id.checkbox_foot_print_goods_select_all);
        deleteButton = view.findViewById(R.id.btn_foot_print_goods_delete);
        checkoutText = view.findViewById(R.id.layout_checkout_text);
        backToTopButton = (ImageView) view.findViewById(R.id.iv_back_to_top);

        // A retry shows the spinner again and reloads from the first page up to the current date.
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object o) {
                loadData();
            }
        });
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToTop();
                WDUT.commitClickEvent("footprint_backtop");
            }
        });

        // Passed to the adapter in setupList for the adapter's use.
        noFootprintView = new NoFootprintView(getContext());
        // The whole select row is the click target; onSelectAllClicked flips the checkbox itself.
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAllClicked();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        // Starts disabled. Only onItemDeleted turns it on, and only for a nonzero selection count.
        deleteButton.setEnabled(false);
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(false);
        }
    }

    /**
     * Builds the adapter and configures the list, then installs listeners for scrolling, adapter
     * actions, deletion, exposure reporting and the expand-more card.
     */
    private void setupList() {
        adapter = new FootprintAdapter2(this, noFootprintView);
        adapter.setNeedFullSpanInStaggeredGrid(true);
        recyclerView.setOnRefreshListener(this);
        // BOTH is set here, but loadData narrows this to PULL_FROM_START. Tapping the expand-more
        // card restores BOTH, which re-enables pull-up paging.
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        recyclerView.setAdapter(adapter);
        // The default decoration is removed first so that ItemSpacingDecoration alone sets the
        // gaps.
        recyclerView.removeDefaultItemDecoration();
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getContext()));
        initScrollListener();
        // Clears a swiped item as soon as it leaves the visible range. For example, with
        // selectedPosition 5, scrolling until the first visible item is 6 calls unselectItem("",
        // -1).
        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {                     //滑动监听
            @Override
            public void onScroll(ViewGroup view, int firstVisibleItem, int lastVisibleItem) {
                Log.d("onScrollxx", String.valueOf(firstVisibleItem));
                if (firstVisibleItem > adapter.selectedPosition
                        || lastVisibleItem < adapter.selectedPosition) {
                    adapter.unselectItem("", -1);
                }
            }

            @Override
            public void onScrollStateChanged(ViewGroup view, int scrollState) {

            }
        });

        // Three spans per row; setNeedFullSpanInStaggeredGrid above is set on the adapter.
        WdFootGridLayoutManager layoutManager = new WdFootGridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.openPreLoading();
        adapter.setActionListener(new FootprintAdapter2.FootprintActionListener() {
            @Override
            public void onDelete(String itemId) {
                // Forwards the item id to WdTransaction.toSimilarPage.
                WdTransaction.getInstance().toSimilarPage(itemId);
            }

            @Override
            public void onSelectAllChanged(boolean isAll) {
                // Keeps the select-all box in step when the adapter's own selection covers or
                // stops covering every item.
                selectAllCheckBox.setChecked(isAll);
            }

            @Override
            public void onEmpty() {
                selectAllCheckBox.setChecked(false);
                deleteButton.setEnabled(false);
            }
        });
        adapter.setDeleteListener(new SwipeDeleteAdapter.DeleteListener() {
            @Override
            public void onItemDeleted(int currentNum) {
                // The count drives both the delete button state and the number shown in
                // checkoutText; a count of 0 disables delete.
                deleteButton.setEnabled(currentNum != 0);
                checkoutText.setText(String.valueOf(currentNum));
            }

            // On success, edit mode is re-entered, which also hides the ad and requests
            // recommendations. On failure, the spinner shows and onPullDownToRefresh runs 1000 ms
            // later.
            @Override
            public void onDeleteFinished(boolean deleteSuccess) {
                if (deleteSuccess) {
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

        // Reports each card from firstVisiblePosition up to, but not including,
        // lastVisiblePosition under event 2201, branching on target type. Types 0 and 4 also
        // record the id for the batch report in onDestroyView.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstVisiblePosition, int lastVisiblePosition) {
                List<FootPrintCard> list = adapter.getData();

                for (int j = firstVisiblePosition; j < lastVisiblePosition; j++) {

                    if (list.get(j).getTargetType() == 0) {
                        FootprintGoodsV2Response.GoodsResultBean itemModel = (FootprintGoodsV2Response.GoodsResultBean) list.get(j);
                        normalItemIds.add(itemModel.getItemId()); //添加当前要上报的itemId
                        NullMap<String, String> map = new NullMap<>();

                        map.put("shopId", String.valueOf(itemModel.getSellerId()));
                        map.put("itemId", itemModel.getItemId());
                        // The together-buy flag is sent as 1 or 0. discountTag is 0 for ordinary
                        // goods and 1 for type-4 promotion goods.
                        map.put("bothbuyTag", itemModel.isShowTogetherBuy ? String.valueOf(1) : String.valueOf(0));
                        map.put("discountTag", String.valueOf(0));
                        map.put("positionIndex", String.valueOf(j));
                        map.put("adsk", itemModel.adsk);
                        // url is added only when the together-buy redirect is non-empty, so the
                        // key is absent otherwise.
                        if (!TextUtils.isEmpty(itemModel.getTogetherBuyRedirectUrl())) {
                            map.put("url", itemModel.getTogetherBuyRedirectUrl());
                        }

                        UTUtil.commitItemExposure(2201, map, "footprint");
                    } else if (list.get(j).getTargetType() == 4) {
                        FootprintPromotionResponse.ItemPromotionFooterListBean itemModel = (FootprintPromotionResponse.ItemPromotionFooterListBean) list.get(j);
                        promotionItemIds.add(itemModel.getItemId());
                        NullMap<String, String> map = new NullMap<>();
                        map.put("shopId", itemModel.getSellerId());
                        map.put("itemId", itemModel.getItemId());
                        map.put("bothbuyTag", itemModel.isShowTogetherBuy() ? String.valueOf(1) : String.valueOf(0));
                        map.put("discountTag", String.valueOf(1));
                        map.put("positionIndex", String.valueOf(j));
                        map.put("adsk", itemModel.adsk);
                        if (!TextUtils.isEmpty(itemModel.getTogetherBuyRedirectUrl())) {
                            map.put("url", itemModel.getTogetherBuyRedirectUrl());
                        }

                        UTUtil.commitItemExposure(2201, map, "footprint");
                    } else if (list.get(j).getTargetType() == 8) {
                        // Recommendation cards report spoor and are not added to either batch set.
                        RecommendItemModel itemModel = (RecommendItemModel) list.get(j);
                        NullMap<String, String> map = new NullMap<>();
                        map.put("shopId", itemModel.sellerId);
                        map.put("itemId", itemModel.itemId);
                        map.put("adsk", itemModel.adsk);
                        map.put("spoor", itemModel.spoor);
                        map.put("positionIndex", String.valueOf(j));
                        UTUtil.commitItemExposure(2201, map, "footprint");
                    } else if (list.get(j).getTargetType() == 12) {
                        // The expand-more card (type 12) carries no item fields, so an empty map
                        // is sent with the extra "expandMore" argument.
                        UTUtil.commitItemExposure(2201, new HashMap<String, String>(), "footprint", "expandMore");
                    }
                }
            }

        });
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //get more 点击之后 开始加载更多
                recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
                expandedMore = true;
                // Drops the last card, which after a first-page load is the type-12 expand-more
                // card appended in handleResponse.
                adapter.remove(adapter.getData().size() - 1);
                // Direction 1 resets nothing, so this asks for the current pageIndex, which is 2
                // after a first load.
                loadPage(1, getCurrentDate(), null);
                WDUT.trackClickEvent("expandMore");
            }
        });

        goodsFooterView = createFooterView();
    }


    /**
     * Shows the spinner and allows only pull-down until expand-more is tapped, then loads the
     * first page up to the current date.
     */
    @Override
    protected void loadData() {
        loadingLayout.showLoading();
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_START);
        loadPage(0, getCurrentDate(), null);
    }

    /**
     * A date jump is always a first-page load; the callback is told whether that day came back
     * empty.
     */
    @Override
    protected void loadByDate(String dateTimeStr, DateLoadCallback callback) {
        loadPage(0, dateTimeStr, callback);
    }

    @Override
    public void clearSelection() {
        adapter.clearAll();
    }

    /**
     * The checkbox is toggled by hand because the click lands on the surrounding row. The click
     * event is logged only when turning select-all on, and the new state is then pushed to the
     * adapter.
     */
    private void onSelectAllClicked() {
        selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());

        if (selectAllCheckBox.isChecked()) {
            WDUT.commitClickEvent("footprint_edit_all");
        }
        adapter.setSelectAll(selectAllCheckBox.isChecked());
    }


    private void showDeleteDialog() {
        // The Bundle only carries the message text to msgTV.
        Bundle args = new Bundle();
        args.putString("msg", "确定删除所选择的浏览记录？");
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // getWindow is used on the created dialog to dim the background at 0.4.
        dialog.getWindow().setDimAmount(0.4f);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.wdb_footprint_item_dialog_no_title, null);
        TextView cancelTV = view.findViewById(R.id.dialog_cancel);
        TextView msgTV = view.findViewById(R.id.dialog_msg);
        msgTV.setText(args.getString("msg"));
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView yesTV = view.findViewById(R.id.dialog_yes);
        yesTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the yes button deletes; cancel just dismisses.
                adapter.deleteSelected();
                dialog.dismiss();
            }
        });
        // AlertDialog.setView takes spacing in pixels: 40 on each side and none above or below.
        dialog.setView(view, 40, 0, 40, 0);
        // A transparent decor background lets the custom layout's own background show.
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Copies both id sets into the request and clears them at once, so ids are not sent twice if
     * the view is created again. The request then goes out in a single call, and its result is
     * only logged.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BatchReportExposureFooterRequest request = new BatchReportExposureFooterRequest();
        request.setNormalTargetIdList(new ArrayList<String>(normalItemIds));
        request.setPromotionTargetIdList(new ArrayList<String>(promotionItemIds));
        normalItemIds.clear();
        promotionItemIds.clear();
        ThorManager.getInstance().getService(FootprintService.class)
                .reportExposure(request, new ThorLifecycleCallback(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus thorStatus, Object result) {
                        handleReportResult(thorStatus, (Boolean) result);
                    }

                    public void handleReportResult(ThorStatus thorStatus, Boolean aBoolean) {
                        Log.i("footprint", "report success:" + aBoolean);
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException exception) {
                        Log.e(FOOTPRINT_GOODS_TAG, exception.getDescription());
                    }
                });
    }

    @Override
    public void onDestroy() {
        // The listener is removed before super.onDestroy; recyclerView may still be null if views
        // were never bound.
        if (recyclerView != null) {
            recyclerView.removeOnScrollChangeListener();
        }
        super.onDestroy();
    }

    //在商品列表中，日期变化处插入一个日期bean
    private List<BaseFootprintBean> addDateHeaders(List<FootprintGoodsV2Response.GoodsResultBean> goodsResultBeanList) {
        // Headers are inserted before a bean whose date differs from its predecessor. For the
        // first bean of a page, the predecessor is lastGoods; with no lastGoods, a header is
        // always added. For example, dates [A, A, B] with lastGoods null give [header A, g1, g2,
        // header B, g3], and with lastGoods on A give [g1, g2, header B, g3]. If a fresh first
        // date is empty, the header bean is still added, but without type 3 or a date. Null or
        // empty input yields an empty list.
        List<BaseFootprintBean> destList = new ArrayList<>();
        if (goodsResultBeanList == null || goodsResultBeanList.size() == 0) {
            return destList;
        }
        for (int i = 0; i < goodsResultBeanList.size(); i++) {
            if (i == 0 && lastGoods == null) {//第一项
                FootPrintTimeBean patchedBean = new FootPrintTimeBean();
                String date = goodsResultBeanList.get(i).getDate();
                if (!TextUtils.isEmpty(date)) {
                    patchedBean.setTargetType(3);
                    patchedBean.setDate(date);
                }
                destList.add(patchedBean);
            } else if (i == 0 && lastGoods != null) {
                String date = goodsResultBeanList.get(i).getDate();
                // TextUtils.equals treats two null dates as equal, so no header is added between
                // them.
                if (!TextUtils.equals(date, lastGoods.getDate())) {
                    FootPrintTimeBean patchedBean = new FootPrintTimeBean();
                    patchedBean.setTargetType(3);
                    patchedBean.setDate(date);
                    destList.add(patchedBean);
                }
            } else {
                String date = goodsResultBeanList.get(i).getDate();
                if (!TextUtils.equals(date, goodsResultBeanList.get(i - 1).getDate())) {
                    FootPrintTimeBean patchedBean = new FootPrintTimeBean();
                    patchedBean.setTargetType(3);
                    patchedBean.setDate(date);
                    destList.add(patchedBean);
                }
            }
            destList.add(goodsResultBeanList.get(i));
        }
        return destList;
    }

    /**
     * Direction 0 restarts from page 1: it reopens preloading, clears lastGoods, and resets
     * recommendPage and isFirstPage. It alone forwards the date callback. Direction 1 keeps all
     * counters and always drops the callback.
     */
    private void loadPage(final int direction, final String dateTimeStr, final DateLoadCallback callback) {
        if (direction == 0) {
            recyclerView.openPreLoading();
            pageIndex = 1;
            lastGoods = null;
            recommendPage = 1;
            isFirstPage = true;
            requestFootprints(direction, dateTimeStr, callback);
        } else {
            requestFootprints(direction, dateTimeStr, null);
        }

    }

    /**
     * With no view and a state other than UNINITIALIZED, this builds the ad and attaches it as a
     * list header when the state is SHOW. With an existing view in HIDE, it reattaches the view
     * unless editing. Otherwise it only refreshes the web content.
     */
    public void setupAdView() {
        if (adView == null) {
            if (adState != AD_STATE_UNINITIALIZED) {
                adView = new TransformerADView(getActivity());
                adView.setSupportAnimation(true);
                adView.setBackgroundResource(R.drawable.wdb_footprint_viewpag_bg);
                adView.setCodeName("footprint_cybertron_space");
                adView.setRemoveListener(new RemoveListener() {
                    @Override
                    public void remove() {
                        removeAdView(true);
                    }
                });
                if (adView.getParent() == null && adState == AD_STATE_SHOW) {
                    recyclerView.addHeaderView(adView);
                    TransformerADHelper.getInstance().registerADView(getActivity(), adView);
                    adView.setRenderWebViewListener(new RenderWebViewListener() {
                        @Override
                        public void onRenderSuccess() {
                            if (adView != null && adView.getLayoutParams() != null) {
                                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) adView.getLayoutParams();
                                // After a successful render, the ad's top margin becomes -15dp
                                // converted to pixels, pulling it up into the space above.
                                layoutParams.topMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), -15f);
                                adView.setLayoutParams(layoutParams);
                            }
                        }
                    });
                }
            }
        } else {
            if (adState == AD_STATE_HIDE) {
                // In edit mode the hidden ad stays detached and the state remains HIDE, so a later
                // call can still restore it.
                if (!this.editing) {
                    // The view is detached from any current parent first, because addHeaderView
                    // needs a parentless view.
                    if (adView.getParent() != null) {
                        (((ViewGroup) adView.getParent())).removeView(adView);
                    }
                    recyclerView.addHeaderView(adView);
                    adState = AD_STATE_SHOW;
                }
            } else {
                adView.refreshWebView();
            }
        }
    }


    /**
     * Builds a vertical LinearLayout holding the view inside a RelativeLayout, shifted up 20dp by
     * a negative top margin. Below it sits a 1dp line in the calendar color, with a 9dp bottom
     * margin.
     */
    View wrapWithDivider(View view) {
        int autoMarginPx = AppUtil.DensityUtil.dip2px(getContext(), 20f);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setBackgroundResource(R.color.wdb_footprint_background_light);

        RelativeLayout rl = new RelativeLayout(getContext());
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.setMargins(0, -autoMarginPx, 0, 0);
        view.setLayoutParams(contentParams);
        rl.addView(view);

        linearLayout.addView(rl);

        LinearLayout byBg = new LinearLayout(getContext());
        byBg.setBackgroundResource(R.color.wdb_footprint_calendar_bg);
        int pathSize = AppUtil.DensityUtil.dip2px(getContext(), 1f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pathSize);
        lp.setMargins(0, 0, 0, AppUtil.DensityUtil.dip2px(getContext(), 9f));
        byBg.setLayoutParams(lp);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(byBg);
        return linearLayout;
    }

    /**
     * destroy true drops the view and moves to UNINITIALIZED for good. false keeps the view and
     * marks it HIDE, so setupAdView can reattach it.
     */
    public void removeAdView(boolean destroy) {
        if (adView == null) {
            return;
        }
        recyclerView.removeHeadView(adView);
        if (destroy) {
            adView = null;
            adState = AD_STATE_UNINITIALIZED;
        } else {
            adState = AD_STATE_HIDE;
        }
    }


    /**
     * True until a recommendation page with items arrives; while true, requestGuessYouLike
     * prepends the title card. It is reset by every direction-0 load.
     */
    boolean isFirstPage = true;

    /**
     * Requests 50 goods per page at pageIndex with footer type 0. A direction-1 call while
     * pendingGuessLoad is set skips the request and pages recommendations instead.
     */
    private void requestFootprints(final int direction, String dateTimeStr, final DateLoadCallback callback) {
        if (direction == 1 && pendingGuessLoad) {
            //如果已经没有数据了，只加载猜你喜欢
            requestGuessYouLike(isFirstPage);
            return;
        }
        pendingGuessLoad = false;
        FootprintRequest request = new FootprintRequest();
        request.setPageIndex(pageIndex);
        request.setPageSize(50);
        request.setFooterType(0);

        // The yyyy-MM-dd day is parsed, passed through addOneDay and formatted back as the query
        // end time. If parsing fails, the stack trace is printed and the request goes out with no
        // end time.
        if (!TextUtils.isEmpty(dateTimeStr)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = sdf.parse(dateTimeStr);
                date = addOneDay(date);
                request.setQueryEndTime(sdf.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        ThorManager.getInstance().getService(FootprintService.class)
                .fetchFootprints(request, new ThorLifecycleCallback(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus thorStatus, Object result) {
                        handleResponse(thorStatus, (FootprintGoodsV2Response) result);
                    }

                    // Success always hides the spinner and ends the refresh first. A null response
                    // shows the error view only for a first-page load. An empty result pauses
                    // auto-loading but is still processed below.
                    void handleResponse(ThorStatus thorStatus, FootprintGoodsV2Response response) {
                        loadingLayout.showNormal();
                        recyclerView.onRefreshComplete();

                        if (response == null) {
                            if (direction == 0) {
                                loadingLayout.showError();
                            }
                            return;
                        } else {
                            if (response.getResult().size() == 0) {
                                recyclerView.pauseAutoLoading();
                            }
                        }

                        List<FootprintGoodsV2Response.GoodsResultBean> result = response.getResult();

                        // A first-page load starts a new goodsList; later pages append to it.
                        if (direction == 0) {
                            goodsList = new ArrayList<>();
                        }

                        goodsList.addAll(result);

                        // Headers are built before lastGoods is updated below, so the first-item
                        // comparison uses the previous page's last bean.
                        List<BaseFootprintBean> destList = addDateHeaders(result);

                        // A first-page load with no data for the date stops here. If a date filter
                        // is active, a toast is shown and a waiting callback gets true. Otherwise
                        // enterEditMode runs, which hides the ad and requests recommendations.
                        if (!hasDataForDate(destList, dateTimeStr) && direction == 0) {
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

                        // A callback hears false, meaning data was found. Without a callback, the
                        // ad is set up only on a first-page load in span mode 0.
                        if (callback != null) {
                            callback.onResult(false);
                        } else if (adapter.getSpanMode() == 0 && direction == 0) {
                            setupAdView();
                        }

                        if (result.size() > 0) {
                            lastGoods = result.get(result.size() - 1);
                        }

                        // A first page advances pageIndex from 1 to 2 and appends the type-12
                        // expand-more card last. It then replaces the adapter data and triggers an
                        // exposure report for what is on screen.
                        if (direction == 0) {
                            pageIndex++;
                            BaseFootprintBean footprintBean = new BaseFootprintBean();
                            footprintBean.setTargetType(12);
                            destList.add(footprintBean);
                            adapter.setNewData2(destList);
                            recyclerView.callReport();
                            footerItems.clear();
                        } else if (destList.size() > 0) {
                            pageIndex++;
                            adapter.insertBeforeLoadMore(destList);
                            footerItems.clear();
                        } else {
                            if (footerItems.size() == 0) {
                                FooterItem item = new FooterItem();
                                footerItems.add(item);
                                adapter.addData2(footerItems);
                            }
                            requestGuessYouLike(isFirstPage);
                        }
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException exception) {
                        // On failure, preloading is closed and refreshing ended. A first-page load
                        // shows the error view; later loads show the error text in a toast.
                        recyclerView.closePreLoading();
                        recyclerView.onRefreshComplete();
                        if (direction == 0) {
                            loadingLayout.showError();
                        } else {
                            ToastManager.appDefaultToast(getContext(), exception.getDescription());
                        }
                    }
                });
    }

    /**
     * Sets pendingGuessLoad before checking span mode, so in span mode 1 later pull-ups still skip
     * history even though no request is sent. itemInfo maps item ids to view times formatted as
     * yyyy-MM-dd HH:mm:ss.
     */
    private void requestGuessYouLike(boolean isFirst) {
        pendingGuessLoad = true;
        if (adapter.getSpanMode() == 1) {
            return;
        }

        GuessYouLikeReqFoot guessYouLikeReqFoot = new GuessYouLikeReqFoot();
        guessYouLikeReqFoot.page = recommendPage;
        guessYouLikeReqFoot.source = "wd_zuji";
        JSONObject jsonObject = new JSONObject();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < goodsList.size(); i++) {
            // time is multiplied by 1000L, with long arithmetic avoiding int overflow. Keys are
            // item ids, so a repeated id overwrites its entry; the loop stops at 10 distinct ids,
            // for example taking the first 10 of 12.
            jsonObject.put(goodsList.get(i).itemId, simpleDateFormat.format(new Date(goodsList.get(i).time * 1000L)));
            if (jsonObject.size() >= 10) {
                break;
            }
        }
        guessYouLikeReqFoot.itemInfo = jsonObject.toJSONString();

        ThorManager.getInstance().getService(FootprintService.class)
                .fetchGuessYouLike(guessYouLikeReqFoot, new ThorLifecycleCallback(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus thorStatus, Object result) {
                        handleGuessResponse(thorStatus, (RecommendRespV2) result);
                    }

                    void handleGuessResponse(ThorStatus thorStatus, RecommendRespV2 recommendInfoResp) {
                        recyclerView.onRefreshComplete();

                        // A null or empty response only ends the refresh: nothing is added, and
                        // recommendPage is not advanced.
                        if (recommendInfoResp == null || recommendInfoResp.items == null || recommendInfoResp.items.size() == 0) {
                            return;
                        }
                        List<FootPrintCard> recommendList = new ArrayList<>();
                        // The title card is added only with the first non-empty page; isFirstPage
                        // then turns false, so later pages are appended without it.
                        if (isFirst) {
                            RecommendItemTitle itemModel = new RecommendItemTitle();
                            recommendList.add(itemModel);
                            isFirstPage = false;
                        }
                        recommendList.addAll(recommendInfoResp.items);
                        adapter.addData2(recommendList);

                        // The last page pauses auto-loading; otherwise recommendPage advances for
                        // the next pull-up.
                        if (recommendInfoResp.lastPage) {
                            recyclerView.pauseAutoLoading();
                        } else {
                            recommendPage++;
                        }
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException exception) {
                        recyclerView.onRefreshComplete();
                        recyclerView.closePreLoading();
                        ToastManager.appDefaultToast(getContext(), exception.getDescription());
                    }
                });
    }

    /**
     * Condition 0 leaves manage mode: the bar is hidden, the ad restored and padding removed. Any
     * other value hides the ad without destroying it and shows the bar. It also clears select-all
     * and adds 51dp of bottom padding so the bar does not cover the last row. The adapter gets the
     * condition last in both cases. Before views are bound, manageLayout is null and nothing
     * happens.
     */
    public void setManageMode(int condition) {
        if (manageLayout == null) {
            return;
        }
        if (condition == 0) {
            manageLayout.setVisibility(View.GONE);
            setupAdView();
            recyclerView.setPadding(0, 0, 0, 0);
        } else {
            removeAdView(false);
            manageLayout.setVisibility(View.VISIBLE);
            selectAllCheckBox.setChecked(false);
            int d = AppUtil.DensityUtil.dip2px(getContext(), 51f);
            recyclerView.setPadding(0, 0, 0, d);
            List<FootPrintCard> datas = adapter.getData();
            if (datas != null && datas.size() == 0) {
                // An empty list means nothing can be selected, so delete stays disabled.
                deleteButton.setEnabled(false);
            }
        }
        adapter.setEditMode(condition);
    }

    @Override
    public void onPullDownToRefresh() {
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(false);
        }
        // Clearing the flag makes the next load fetch history again rather than recommendations;
        // the date filter is reset afterwards.
        pendingGuessLoad = false;
        resetDateFilter();
    }

    @Override
    public void onPullUpToRefresh() {
        // Pull-up pages history only after the expand-more card has been tapped.
        if (expandedMore) {
            loadPage(1, getCurrentDate(), null);
        }
    }

    @Override
    public void enterEditMode() {
        // Besides the inherited behavior, this hides the ad without destroying it and starts
        // recommendation paging.
        super.enterEditMode();
        removeAdView(false);
        requestGuessYouLike(isFirstPage);
    }

    public FootprintAdapter2 getAdapter2() {
        return adapter;
    }

    @Override
    public void onMoreClick() {
        // Calls requestFootprints directly; for direction 1, loadPage would do the same, because
        // it resets nothing.
        requestFootprints(1, getCurrentDate(), null);
    }
}
