/*
 * Shows the user's browsing footprints as a paged list grouped under date headers, with pull-down
 * refresh, pull-up load-more, a back-to-top button and a select-and-delete mode. A request starts
 * in requestPage, goes through VapClient, and the reply reaches handleResponse. That method passes
 * each page through buildItems, which inserts date header items, and then hands the items to the
 * adapter. pageIndex and lastBean carry paging state between requests: a refresh resets both, a
 * load-more advances pageIndex, and a failed load-more steps it back. The hosting
 * FootPrintActivity switches edit mode through onSelectModeChanged and gets the date of the first
 * visible row for its toolbar.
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

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.FootPrintActivity;
import com.fenvolin.qualator.buyer.adapter.FootprintDiaryAdapter;
import com.fenvolin.qualator.buyer.category.LazyLoadFragment;
import com.fenvolin.qualator.buyer.model.footprint.BaseFootprintBean;
import com.fenvolin.qualator.buyer.model.footprint.FootPrintTimeBean;
import com.fenvolin.qualator.buyer.model.footprint.FootprintDiaryResponse;
import com.fenvolin.qualator.buyer.request.FootprintRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.view.NoFootPrintView;
import com.jalnelix.android.lib.ut.UTRefreshListener;
import com.jalnelix.android.lib.ut.WDUT;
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

public class FootPrintDiaryFragment extends LazyLoadFragment implements UTRefreshListener, OnRefreshListener {

    private WdRecyclerView recyclerView;
    private WDLoadingLayout loadingLayout;

    private LinearLayout manageLayout;
    private LinearLayout selectLayout;
    private AppCompatCheckBox selectAllCheckBox;
    private Button deleteButton;

    private FootprintDiaryAdapter adapter;
    private TextView noMoreView;
    private ImageView backTopView;
    private NoFootPrintView emptyView;

    /**
     * Last diary entry of the most recent non-empty page. buildItems compares against it so a new
     * page does not repeat a date header already shown. A refresh resets it to null.
     */
    private FootprintDiaryResponse.DiaryResultBean lastBean;
    /**
     * Modes passed to requestPage: a refresh restarts at page 1, and a load-more asks for the next
     * page.
     */
    public static int MODE_REFRESH = 0;
    public static int MODE_LOAD_MORE = 1;
    /**
     * Page number sent with each request. It starts at 1, and a refresh sets it back to 1.
     */
    int pageIndex = 1;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wdb_layout_foot_print_goods, container, false);

        recyclerView = view.findViewById(R.id.rcv_content);
        loadingLayout = view.findViewById(R.id.loading_layout);
        manageLayout = view.findViewById(R.id.llayout_foot_print_goods_manage);
        selectLayout = view.findViewById(R.id.llayout_manage_select);
        selectAllCheckBox = view.findViewById(R.id.checkbox_foot_print_goods_select_all);
        deleteButton = view.findViewById(R.id.btn_foot_print_goods_delete);
        recyclerView.setOnRefreshListener(this);
        // BOTH mode enables pull-down and pull-up, which call onPullDownToRefresh and
        // onPullUpToRefresh here.
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);

        backTopView = view.findViewById(R.id.img_back_top);

        adapter = new FootprintDiaryAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.removeDefaultItemDecoration();
        backTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToTop();
                WDUT.commitClickEvent("footprint_backtop");
            }
        });
        // The empty view is created once per content view and reused. handleResponse removes it
        // from any previous parent before showing it again.
        emptyView = new NoFootPrintView(getContext());
        emptyView.setGoClickListener(new NoFootPrintView.OnGoClickListener() {
            @Override
            public void onGoClick() {
                WDBRoute.home(getContext(), "home");
            }
        });
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is toggled first so that the event check and the adapter both read the
                // new state. The event is sent only when selecting all.
                selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
                if (selectAllCheckBox.isChecked()) {
                    WDUT.commitClickEvent("footprint_edit_all");
                }
                adapter.setAllSelected(selectAllCheckBox.isChecked());
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //删除选中的足迹
                final Bundle data = new Bundle();

                // Only the wording depends on the select-all box. Confirming calls
                // adapter.deleteSelected in both cases.
                if (selectAllCheckBox.isChecked()) {
                    data.putString("msg", "清空列表下所有的足迹？");
                } else {
                    data.putString("msg", "确定删除所选择的浏览记录？");
                }
                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_footprint_dialog_no_title, null);

                final TextView cancelBtn = view.findViewById(R.id.dialog_cancel);
                TextView yesBtn = view.findViewById(R.id.dialog_yes);
                TextView conent = view.findViewById(R.id.dialog_msg);
                conent.setText(data.getString("msg"));
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.deleteSelected();
                        dialog.dismiss();
                    }
                });
                // The dialog view gets 40 px left and right insets inside a transparent window
                // background.
                dialog.setView(view, 40, 0, 40, 0);
                dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                dialog.show();
            }
        });
        // The adapter reports selection changes back, so the select-all box follows them. When the
        // selection is cleared, the delete button is also disabled.
        adapter.setSelectListener(new FootprintDiaryAdapter.SelectListener() {
            @Override
            public void onAllSelectChanged(boolean isSelectAll) {
                selectAllCheckBox.setChecked(isSelectAll);
            }

            @Override
            public void onSelectionCleared() {
                selectAllCheckBox.setChecked(false);
                deleteButton.setEnabled(false);
            }
        });
        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {

            @Override
            public void onScrollStateChanged(ViewGroup recyclerView, int newState) {

            }

            @Override
            public void onScroll(ViewGroup recyclerView, int firstVisibleItem, int itemcount) {
                // The back-to-top button fades in over 500 ms once itemcount reaches 8, and fades
                // out below 8. For example, itemcount 8 with the button GONE animates alpha to 1
                // and only then sets VISIBLE. Until the animation ends, the visibility is still
                // GONE, so further scroll events in that time start the fade again.
                if (itemcount >= 8 && backTopView.getVisibility() == View.GONE) {
                    backTopView.animate().alpha(1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backTopView.setVisibility(View.VISIBLE);
                        }
                    }).start();
                } else {
                    if (itemcount < 8 && backTopView.getVisibility() == View.VISIBLE) {
                        backTopView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                backTopView.setVisibility(View.GONE);
                            }
                        }).start();
                    }
                }
                // At the first row, the toolbar gets mode 1 with empty text. Otherwise it gets
                // mode 0 with the date of the first visible item.
                if (firstVisibleItem == 0) {
                    //第一个item时，toolbar时间显示赋默认值
                    ((FootPrintActivity) getActivity()).manageToolbar(1, "");
                } else {
                    try {
                        BaseFootprintBean baseFootprintBean = adapter.getData().get(firstVisibleItem);
                        // Target type 3 marks a date header item, as buildItems sets it; every
                        // other item is cast as a diary entry. Any exception, such as an index or
                        // cast failure, is swallowed and leaves the toolbar unchanged.
                        if (baseFootprintBean.getTargetType() == 3) {
                            FootPrintTimeBean footPrintTimeBean = (FootPrintTimeBean) baseFootprintBean;
                            String date = footPrintTimeBean.getDate();
                            ((FootPrintActivity) getActivity()).manageToolbar(0, date);
                        } else {
                            FootprintDiaryResponse.DiaryResultBean diaryResultBean = (FootprintDiaryResponse.DiaryResultBean) baseFootprintBean;
                            String date = diaryResultBean.getDate();
                            ((FootPrintActivity) getActivity()).manageToolbar(0, date);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });

        // The "no more" footer is built only once and reused across pages, with 15 dp vertical
        // padding.
        if (noMoreView == null) {
            noMoreView = new TextView(getContext());
            noMoreView.setText("~ 没有更多了 ~");
            RecyclerView.LayoutParams tvParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            noMoreView.setLayoutParams(tvParams);
            noMoreView.setGravity(Gravity.CENTER);
            noMoreView.setTextSize(12);
            int p = AppUtil.DensityUtil.dip2px(getContext(), 15);
            noMoreView.setPadding(0, p, 0, p);
            noMoreView.setTextColor(0xff9e9e9e);
        }

        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, select-all is cleared and delete is enabled again.
        if (isVisibleToUser) {
            if (selectAllCheckBox != null) {
                //默认不选中
                selectAllCheckBox.setChecked(false);
                deleteButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (recyclerView != null) {
            // The scroll listener is removed before the fragment is destroyed.
            recyclerView.removeOnScrollChangeListener();
        }
        super.onDestroy();
    }

    @Override
    public void loadData() {
        // Showing the loading layout with loadingCallback fires onLoading, which sends the first
        // refresh request.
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
            requestPage(MODE_REFRESH);
        }
    };

    @Override
    protected boolean isLazy() {
        return false;
    }

    public static FootPrintDiaryFragment newInstance() {
        return new FootPrintDiaryFragment();
    }

    /**
     * Builds the display list by placing a date header before each run of entries with the same
     * date. For example, a first page with dates A, A, B and a null lastBean gives [header A, a1,
     * a2, header B, b1]. A following page with dates B, C, where lastBean has date B, gives [b2,
     * header C, c1]. It must run before lastBean is updated for the current page.
     */
    private List<BaseFootprintBean> buildItems(List<FootprintDiaryResponse.DiaryResultBean> diaryResultBeans) {
        List<BaseFootprintBean> result = new ArrayList<>();
        for (int i = 0; i < diaryResultBeans.size(); i++) {
            if (i == 0 && lastBean == null) {//如果是第一个item
                // On a first page, a header item is always added. When the first date is empty,
                // the item gets neither target type 3 nor a date.
                FootPrintTimeBean footPrintTimeBean = new FootPrintTimeBean();
                String dateFirst = diaryResultBeans.get(i).getDate();
                if (TextUtils.isEmpty(dateFirst)) {
                    //如果足迹时间为空，时间item不显示任何内容，暂做处理
                } else {
                    footPrintTimeBean.setTargetType(3);
                    footPrintTimeBean.setDate(dateFirst);
                }
                result.add(footPrintTimeBean);
            } else if (i == 0 && lastBean != null) {//表示是下一页时 第一个item
                String dateFirst = diaryResultBeans.get(i).getDate();
                // A continuation page opens with a header only when its first date differs from
                // the previous page's last date.
                if (TextUtils.equals(dateFirst, lastBean.getDate())) {
                    //如果新一页和上一页的时间相同，不增加时间item
                } else {
                    FootPrintTimeBean footPrintTimeBean = new FootPrintTimeBean();
                    footPrintTimeBean.setTargetType(3);
                    footPrintTimeBean.setDate(dateFirst);
                    result.add(footPrintTimeBean);
                }
            } else {
                String date = diaryResultBeans.get(i).getDate();
                //如果当前item和前一个item的时间不同，在两个item间增加时间item
                if (TextUtils.equals(date, diaryResultBeans.get(i - 1).getDate())) {

                } else {
                    FootPrintTimeBean footPrintTimeBean1 = new FootPrintTimeBean();
                    footPrintTimeBean1.setTargetType(3);
                    footPrintTimeBean1.setDate(date);
                    result.add(footPrintTimeBean1);
                }
            }
            result.add(diaryResultBeans.get(i));
        }
        return result;
    }

    private void requestPage(final int mode) {
        FootprintRequest request = new FootprintRequest();
        // A refresh resets the page and lastBean. A load-more increments pageIndex before the
        // request is sent.
        if (mode == MODE_REFRESH) {
            pageIndex = 1;
            lastBean = null;
        } else {
            pageIndex++;
        }
        request.setPageIndex(pageIndex);
        request.setFooterType(2);//日记型模式 footerType = 2
        VapClient.getService().queryFootPrintByTypeForDiary(request, new FragmentVapCallback(this) {
            @Override
            protected void onFragmentResponse(Object o) {
                FootprintDiaryResponse response = (FootprintDiaryResponse) o;

                handleResponse(response);
            }

            protected void handleResponse(FootprintDiaryResponse response) {
                // Every response first ends the loading, auto-load and pull-refresh indicators,
                // whatever its content.
                loadingLayout.showData();
                recyclerView.onAutoLoadingFinish();
                recyclerView.onRefreshComplete();
                // With a null response, a refresh shows retry. A load-more steps pageIndex back so
                // the same page is asked for next time.
                if (response == null) {
                    if (mode == MODE_REFRESH) {
                        loadingLayout.showRetry();
                    } else {
                        pageIndex--;
                    }
                } else {
                    List<FootprintDiaryResponse.DiaryResultBean> diaryResultBeanList = response.getResult();
                    List<BaseFootprintBean> diaryResultList = buildItems(diaryResultBeanList);
                    // lastBean is updated only from non-empty pages, after buildItems has already
                    // compared against the previous value.
                    if (diaryResultBeanList.size() > 0) {
                        lastBean = diaryResultBeanList.get(diaryResultBeanList.size() - 1);
                    }
                    if (mode == MODE_REFRESH) {
                        // On an empty refresh, all children are cleared from the empty view's
                        // current parent before it is shown. setNewData still runs with the empty
                        // list, so old rows are cleared.
                        if (diaryResultBeanList.size() == 0) {
                            if (emptyView.getParent() != null) {
                                ViewGroup parent = (ViewGroup) emptyView.getParent();
                                if (parent != null) {
                                    parent.removeAllViews();
                                }
                            }
                            loadingLayout.showCustomView(emptyView);
                        }
                        adapter.setNewData(diaryResultList);
                    } else {
                        // An empty load-more pauses auto-loading and adds the "no more" footer.
                        // The footer is detached first so it is never attached twice.
                        if (diaryResultBeanList.size() > 0) {
                            adapter.addData(diaryResultList);
                        } else {
                            if (noMoreView.getParent() != null) {
                                ViewGroup parent = (ViewGroup) noMoreView.getParent();
                                parent.removeView(noMoreView);
                            }
                            recyclerView.pauseAutoLoading();
                            recyclerView.addFooterView(noMoreView);
                        }
                    }
                }
            }

            @Override
            protected void onFragmentError(Status s) {
                // A refresh error shows retry. A load-more error shows the status description as a
                // toast, and pageIndex goes back so the same page is asked again.
                if (mode == MODE_REFRESH) {
                    loadingLayout.showRetry();
                    recyclerView.onAutoLoadingFinish();
                    recyclerView.onRefreshComplete();
                } else {
                    pageIndex--;
                    recyclerView.onAutoLoadingFinish();
                    ToastUtils2.showToast(FootPrintDiaryFragment.this.getContext(), s.getDescription(), 0);
                }
            }
        });
    }

    /**
     * 切换编辑模式
     *
     * @param mode 为0时隐藏管理栏
     */
    public void onSelectModeChanged(int mode) {
        // Mode 0 hides the manage bar and any other value shows it. Each switch unchecks
        // select-all. Delete is disabled only when the adapter data is a non-null, empty list.
        if (mode == 0) {
            manageLayout.setVisibility(View.GONE);
        } else {
            manageLayout.setVisibility(View.VISIBLE);
        }

        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(false);
        }
        List<BaseFootprintBean> goodsBeanList = adapter.getData();
        if (goodsBeanList != null && goodsBeanList.size() == 0) {
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);
        }
        adapter.setSelectMode(mode);

    }

    @Override
    public void onPullDownToRefresh() {
        // A pull-down refresh clears the select-all box before reloading page 1.
        if (selectAllCheckBox != null) {
            //默认不选中
            selectAllCheckBox.setChecked(false);
        }
        requestPage(MODE_REFRESH);
    }

    @Override
    public void onPullUpToRefresh() {
        // A pull-up asks for the next page.
        requestPage(MODE_LOAD_MORE);
    }
}
