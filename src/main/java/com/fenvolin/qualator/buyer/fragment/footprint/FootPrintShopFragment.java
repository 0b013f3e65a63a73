/*
 * Shows the user's visited shops as a paged list with a date header before each run of shops
 * sharing a date, and supports pull-to-refresh, load-more, a back-to-top button and a manage mode
 * for selecting and deleting entries. Loading starts when the loading layout invokes
 * loadingCallback, which requests page 1. Each response goes through buildItemsWithDateHeaders and
 * then to the adapter, either replacing or appending. pageIndex and lastResult are shared between
 * requests: a refresh resets both, load-more advances the page, and failures roll the page back.
 * lastResult lets a new page's first header be skipped when it continues the previous page's date.
 */
package com.fenvolin.qualator.buyer.fragment.footprint;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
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
import com.fenvolin.qualator.buyer.adapter.FootPrintAdapter;
import com.fenvolin.qualator.buyer.category.LazyLoadFragment;
import com.fenvolin.qualator.buyer.model.footprint.BaseFootprintBean;
import com.fenvolin.qualator.buyer.model.footprint.FootPrintTimeBean;
import com.fenvolin.qualator.buyer.model.footprint.FootprintShopResponse;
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
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.List;

public class FootPrintShopFragment extends LazyLoadFragment implements UTRefreshListener, OnRefreshListener {
    /**
     * loadData resets to page 1 for MODE_REFRESH and treats any other value as load-more.
     */
    public static int MODE_REFRESH = 0;
    public static int MODE_LOAD_MORE = 1;

    public static FootPrintShopFragment newInstance() {
        return new FootPrintShopFragment();
    }

    private WdRecyclerView recyclerView;
    private WDLoadingLayout loadingLayout;
    private FootPrintAdapter adapter;
    private TextView footerView;
    private ImageView backTopView;
    private NoFootPrintView noFootPrintView;
    /**
     * Page number of the latest request. It starts at 1, is incremented before each load-more
     * request and is decremented again when that request fails or returns null.
     */
    int pageIndex = 1;
    private LinearLayout manageLayout;
    private LinearLayout selectLayout;
    private AppCompatCheckBox selectAllCheckBox;
    private Button deleteButton;
    /**
     * Last shop of the most recent non-empty page, or null after a refresh. The header builder
     * compares the next page's first date against it, so a header is not repeated across a page
     * boundary.
     */
    private FootprintShopResponse.ShopResultBean lastResult;

    public FootPrintShopFragment() {
    }

    @Override
    protected boolean isLazy() {
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.wdb_layout_foot_print_goods, container, false);

        recyclerView = contentView.findViewById(R.id.rcv_content);
        loadingLayout = contentView.findViewById(R.id.loading_layout);
        manageLayout = contentView.findViewById(R.id.llayout_foot_print_goods_manage);
        deleteButton = contentView.findViewById(R.id.btn_foot_print_goods_delete);
        selectLayout = contentView.findViewById(R.id.llayout_manage_select);
        selectAllCheckBox = contentView.findViewById(R.id.checkbox_foot_print_goods_select_all);
        recyclerView.setOnRefreshListener(this);
        // BOTH enables pulling in either direction, and the two gestures reach onPullDownToRefresh
        // and onPullUpToRefresh through the listener registered above.
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        backTopView = contentView.findViewById(R.id.img_back_top);
        adapter = new FootPrintAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.removeDefaultItemDecoration();
        backTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToTop();
                WDUT.commitClickEvent("footprint_backtop");
            }
        });
        noFootPrintView = new NoFootPrintView(getContext());
        noFootPrintView.setGoClickListener(new NoFootPrintView.OnGoClickListener() {
            @Override
            public void onGoClick() {
                WDBRoute.home(getContext(),"home");
            }
        });
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row toggles the checkbox. The click event is logged only when it turns
                // on, and the new state is then pushed to every adapter item.
                selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
                if(selectAllCheckBox.isChecked()){
                    WDUT.commitClickEvent("footprint_edit_all");
                }
                adapter.setAllSelected(selectAllCheckBox.isChecked());
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The wording differs between clearing everything and deleting the selection.
                // Nothing is removed until the confirm button calls adapter.deleteSelected, and
                // cancel only dismisses.
                if (selectAllCheckBox.isChecked()) {
                    args.putString("msg", "清空列表下所有的足迹？");
                } else {
                    args.putString("msg", "确定删除所选择的浏览记录？");
                }
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_footprint_dialog_no_title, null);
                TextView canClick = view.findViewById(R.id.dialog_cancel);
                TextView msg = view.findViewById(R.id.dialog_msg);
                msg.setText(args.getString("msg"));
                canClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                TextView okClick = view.findViewById(R.id.dialog_yes);
                okClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter.deleteSelected();
                        alertDialog.dismiss();
                    }
                });
                // Gives the custom layout 40 px of left and right spacing. The transparent decor
                // background lets the layout's own background show instead of the dialog frame.
                alertDialog.setView(view, 40, 0, 40, 0);
                alertDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                alertDialog.show();
            }
        });
        // Keeps the select-all box in step with changes made inside the adapter. When the data is
        // cleared, delete is disabled because nothing is left to select.
        adapter.setSelectionListener(new FootPrintAdapter.SelectionListener() {
            @Override
            public void onSelectAllChanged(boolean allSelect) {
                selectAllCheckBox.setChecked(allSelect);
            }

            @Override
            public void onDataCleared() {
                selectAllCheckBox.setChecked(false);
                deleteButton.setEnabled(false);
            }
        });

        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScrollStateChanged(ViewGroup recyclerView, int state) {

            }

            @Override
            public void onScroll(ViewGroup recyclerView, int firstVisibleItem, int dy) {
                // Threshold of 8 on the reported dy. For example, dy 12 while the button is GONE
                // fades it in over 500 ms and makes it VISIBLE at the end, while dy 3 while
                // VISIBLE fades it out and sets GONE. The visibility checks run each branch only
                // from the opposite state.
                if (dy >= 8 && (backTopView.getVisibility() == View.GONE)) {
                    backTopView.animate().alpha(1f).setDuration(500l).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backTopView.setVisibility(View.VISIBLE);
                        }
                    }).start();
                } else if (dy < 8 && (backTopView.getVisibility() == View.VISIBLE)) {
                    backTopView.animate().alpha(0f).setDuration(500l).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backTopView.setVisibility(View.GONE);
                        }
                    }).start();
                }

                // At position 0 the toolbar gets mode 1 with no date. Otherwise it gets mode 0 and
                // the date of the top visible item, read from a header bean (target type 3) or
                // from a shop bean. Any exception from the lookup or casts is swallowed, so
                // scrolling continues.
                if (firstVisibleItem == 0) {
                    ((FootPrintActivity) getActivity()).manageToolbar(1, "");
                } else {
                    try {
                        BaseFootprintBean dataSource = (BaseFootprintBean) adapter.getData().get(firstVisibleItem);
                        if (dataSource.getTargetType() == 3) {
                            String date = ((FootPrintTimeBean) dataSource).getDate();
                            ((FootPrintActivity) getActivity()).manageToolbar(0, date);
                        } else {
                            FootprintShopResponse.ShopResultBean shopBean = (FootprintShopResponse.ShopResultBean) dataSource;
                            ((FootPrintActivity) getActivity()).manageToolbar(0, shopBean.getDate());
                        }

                    } catch (Exception e) {
                    }

                }
            }
        });

        // The footer is built once and reused on later view creation. Its vertical padding is 15
        // dp converted to pixels, and its colour is an opaque grey.
        if (footerView == null) {
            footerView = new TextView(getContext());
            footerView.setText("~ 没有更多了 ~");
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(params);
            footerView.setGravity(Gravity.CENTER);
            footerView.setTextSize(12);
            int padding = AppUtil.DensityUtil.dip2px(getContext(), 15);
            footerView.setPadding(0, padding, 0, padding);
            footerView.setTextColor(0xff9e9e9e);
        }
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before createContentView, so the views are checked first. Each time
        // the page becomes visible, select-all is cleared and delete is re-enabled.
        if(isVisibleToUser&&selectAllCheckBox!=null){
            selectAllCheckBox.setChecked(false);
            deleteButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the scroll listener, which otherwise refers back to this fragment's views.
        // The null check covers a view that was never created.
        if (recyclerView != null) recyclerView.removeOnScrollChangeListener();
        super.onDestroy();
    }

    @Override
    public void loadData() {
        // Only switches to the loading state. The request itself is issued when the layout calls
        // loadingCallback, which refreshes from page 1.
        showLoading();
    }

    public void showLoading() {
        if (loadingLayout != null) {
            // loadingLayout exists only after createContentView, so earlier calls do nothing.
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
     * Flattens shops into adapter items, inserting a FootPrintTimeBean wherever the date changes.
     * For example, page 1 with dates [A, A, B] and no lastResult gives [hA, s1, s2, hB, s3]. A
     * following page [B, C] gives [s4, hC, s5] because s3's date is B. An empty input gives an
     * empty list.
     */
    private List<BaseFootprintBean> buildItemsWithDateHeaders(List<FootprintShopResponse.ShopResultBean> shopResultList) {
        List<BaseFootprintBean> items = new ArrayList<>();
        for (int i = 0; i < shopResultList.size(); i++) {
            // The first item of a fresh list is always preceded by a header bean, but its type and
            // date are set only when the shop's date is non-empty.
            if (i == 0 && lastResult == null) {
                FootPrintTimeBean bean = new FootPrintTimeBean();
                String date = shopResultList.get(i).getDate();
                if (!TextUtils.isEmpty(date)) {
                    bean.setTargetType(3);
                    bean.setDate(date);
                }
                items.add(bean);
            } else if (i == 0 && lastResult != null) {
                String date = shopResultList.get(i).getDate();
                if (!TextUtils.equals(date, lastResult.getDate())) {
                    FootPrintTimeBean bean = new FootPrintTimeBean();
                    bean.setTargetType(3);
                    bean.setDate(date);
                    items.add(bean);
                }
            } else {
                String date = shopResultList.get(i).getDate();
                // Within a page, each shop is compared with the one before it.
                if (!TextUtils.equals(date, shopResultList.get(i - 1).getDate())) {
                    FootPrintTimeBean bean = new FootPrintTimeBean();
                    bean.setTargetType(3);
                    bean.setDate(date);
                    items.add(bean);
                }
            }
            items.add(shopResultList.get(i));
        }
        return items;
    }

    private void loadData(final int mode) {
        FootprintRequest request = new FootprintRequest();
        // A refresh starts over at page 1 and forgets lastResult, so the new first item gets a
        // header. Load-more advances the page before the request is built.
        if (mode == MODE_REFRESH) {
            pageIndex = 1;
            lastResult = null;
        } else {
            pageIndex++;
        }
        request.setPageIndex(pageIndex);
        request.setFooterType(1);
        VapClient.getInstance().queryFootPrintByTypeForShop(request, new FragmentVapCallback(this) {

            @Override
            protected void onFragmentResponse(Object response) {
                handleResponse((FootprintShopResponse) response);
            }

            protected void handleResponse(FootprintShopResponse result) {
                // Every response first switches the layout to data and ends both the
                // pull-to-refresh and auto-load indicators, before the result is inspected.
                loadingLayout.showData();
                recyclerView.onAutoLoadingFinish();
                recyclerView.onRefreshComplete();
                if (result == null) {
                    // A null result shows retry on refresh. On load-more it undoes the increment,
                    // so page 3 goes back to 2 and the next pull-up asks for page 3 again.
                    if (mode == MODE_REFRESH) {
                        loadingLayout.showRetry();
                    } else {
                        pageIndex--;
                    }
                } else {
                    List<FootprintShopResponse.ShopResultBean> responseList = result.getResult();
                    // Headers must be built before lastResult is updated, because the builder
                    // compares against the previous page's last shop.
                    List<BaseFootprintBean> list = buildItemsWithDateHeaders(responseList);
                    if (responseList.size() > 0) {
                        lastResult = responseList.get(responseList.size() - 1);
                    }
                    if (mode == MODE_REFRESH) {
                        if (responseList.size() == 0) {
                            // A view can have only one parent, so the empty-state view is detached
                            // from any earlier container before being shown again. The adapter
                            // still receives the empty list.
                            if (noFootPrintView.getParent() != null) {
                                ((ViewGroup) noFootPrintView.getParent()).removeAllViews();
                            }
                            loadingLayout.showCustomView(noFootPrintView);
                        }
                        adapter.setNewData(list);
                    } else {
                        // An empty load-more page marks the end of the data. The "no more" footer
                        // is detached if present, auto-loading is paused, and the footer is
                        // appended.
                        if (responseList.size() > 0) {
                            adapter.addData(list);
                        } else {
                            if (footerView.getParent() != null)
                                ((ViewGroup) footerView.getParent()).removeView(footerView);
                            recyclerView.pauseAutoLoading();
                            recyclerView.addFooterView(footerView);
                        }
                    }
                }

            }

            @Override
            protected void onFragmentError(Status status) {
                // On refresh failure, retry is shown and both indicators end. On load-more
                // failure, the page increment is undone, only the auto-load indicator ends, and
                // the status description is shown as a toast.
                if (mode == MODE_REFRESH) {
                    loadingLayout.showRetry();
                    recyclerView.onAutoLoadingFinish();
                    recyclerView.onRefreshComplete();
                } else {
                    pageIndex--;
                    recyclerView.onAutoLoadingFinish();
                    ToastUtils2.show(getContext(), status.getDescription(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Mode 0 hides the manage bar, and any other value shows it with select-all cleared. Delete is
     * disabled only for a non-null empty data list, and the adapter receives the same mode value.
     */
    public void setManageMode(int statusModele) {
        if (statusModele == 0) {
            manageLayout.setVisibility(View.GONE);
        } else {
            manageLayout.setVisibility(View.VISIBLE);

            selectAllCheckBox.setChecked(false);
            List<BaseFootprintBean> mData = adapter.getData();
            if (mData != null && mData.size() == 0) {
                deleteButton.setEnabled(false);
            } else {
                deleteButton.setEnabled(true);
            }
        }
        adapter.setManageMode(statusModele);
    }

    @Override
    public void onPullDownToRefresh() {
        // Select-all is cleared before reloading, since the fresh list replaces the items that
        // were selected.
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(false);
        }
        loadData(MODE_REFRESH);

    }

    @Override
    public void onPullUpToRefresh() {
        // Requests the next page, which is appended, or ends the list with the footer when it is
        // empty.
        loadData(MODE_LOAD_MORE);
    }
}
