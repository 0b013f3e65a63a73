/*
 * Shows a paged diary of footprint records, inserts a date header row wherever the date changes,
 * and offers pull-down refresh, pull-up paging, a manage bar with select-all and batch delete
 * behind a confirmation dialog, and a fading back-to-top button. initViews binds the views and
 * then builds the list and adapter. loadData and the pull listeners go through requestPage, whose
 * callback passes results through insertDateHeaders into the adapter. The inherited pageIndex
 * counter and lastResult are shared across calls, so each page's headers continue from where the
 * previous page ended.
 */
package com.jalnelix.android.wdb.footprint.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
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

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.footprint.R;
import com.jalnelix.android.wdb.footprint.bean.BaseFootprintBean;
import com.jalnelix.android.wdb.footprint.bean.FootPrintTimeBean;
import com.jalnelix.android.wdb.footprint.bean.FootprintDiaryResponse;
import com.jalnelix.android.wdb.footprint.request.FootprintRequest;
import com.jalnelix.android.wdb.footprint.view.NoFootprintView;
import com.jalnelix.android.wdb.footprint.view.FootprintItemDecoration;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;

import java.util.ArrayList;
import java.util.List;

import melrelor.footprint.FootprintDiaryAdapter;
import melrelor.footprint.SwipeDeleteAdapter;
import melrelor.service.FootprintService;

/**
 *  足迹日记
 */
public class FootprintDiaryFragment extends BaseFootprintFragment {

    private static final String pageName = "footprint_diary";

    private WdRecyclerView diaryRecyclerView;
    private WDLoadingLayout loadingLayout;
    private LinearLayout goodsManageLayout;
    private LinearLayout manageSelectLayout;
    private AppCompatCheckBox selectAllCheckBox;
    private Button deleteButton;
    private NoFootprintView emptyView;
    private FootprintDiaryAdapter adapter;
    private ImageView backToTopView;
    private View diaryFooterView;
    private FootprintItemDecoration itemDecoration;
    /**
     * Last record of the most recently loaded page. requestPage(0) resets it to null, so a fresh
     * load always opens with a header. Otherwise the next page's first record is compared with it,
     * so a date that spans two pages gets only one header.
     */
    private FootprintDiaryResponse.DiaryResultBean lastResult;

    public static FootprintDiaryFragment newInstance() {
        return new FootprintDiaryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.wdb_footprint_fragment_base, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        // bindViews must run first, because the listeners added in setupList use views that it
        // looks up.
        bindViews(rootView);
        setupList();
    }

    private void bindViews(View rootView) {
        diaryRecyclerView = rootView.findViewById(R.id.rv_content);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        goodsManageLayout = rootView.findViewById(R.id.layout_footprint_goods_manage);
        manageSelectLayout = rootView.findViewById(R.id.layout_manage_select);
        selectAllCheckBox = rootView.findViewById(R.id.checkbox_foot_print_goods_select_all);
        deleteButton = rootView.findViewById(R.id.btn_foot_print_goods_delete);
        backToTopView = rootView.findViewById(R.id.iv_back_to_top);
        backToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diaryRecyclerView.smoothScrollToTop();
                WDUT.commitClickEvent("footprint_backtop");
            }
        });

        // Retry reloads from the first page through loadData, which shows the loading state again.
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object extra) {
                loadData();
            }
        });

        // Created once and reused for every empty first page. It is detached from any previous
        // parent before it is shown again.
        emptyView = new NoFootprintView(getContext());

        manageSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
       
        // Starts with nothing selected and the delete button enabled. setManageMode later sets the
        // button from the adapter's data.
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(false);
            deleteButton.setEnabled(true);
        }
    }

    private void setupList() {
        adapter = new FootprintDiaryAdapter();
        diaryRecyclerView.setOnRefreshListener(this);
        // BOTH turns on pull-down, which calls onPullDownToRefresh and requestPage(0), and
        // pull-up, which calls onPullUpToRefresh and requestPage(1).
        diaryRecyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        diaryRecyclerView.setAdapter(adapter);
        // The default decoration is removed so only FootprintItemDecoration spaces the rows.
        diaryRecyclerView.removeDefaultItemDecoration();
        itemDecoration = new FootprintItemDecoration();
        diaryRecyclerView.addItemDecoration(itemDecoration);
        // The adapter reports selection changes here, which keeps the select-all box in step.
        // After a batch delete, the box is cleared and the delete button is disabled.
        adapter.setSelectionListener(new FootprintDiaryAdapter.SelectionListener() {
            @Override
            public void onSelectAllChanged(boolean allSelected) {
                selectAllCheckBox.setChecked(allSelected);
            }

            @Override
            public void onSingleDelete(String keyId) {

            }

            @Override
            public void onBatchDelete() {
                selectAllCheckBox.setChecked(false);
                deleteButton.setEnabled(false);
            }
        });
        diaryRecyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScroll(ViewGroup recyclerView, int firstVisibleItem, int visibleItemCount) {
                // The button shows once 8 or more items are visible and hides below that. Checking
                // the current visibility starts an animation only on a change of state. On
                // fade-in, the view stays GONE until the 500 ms animation ends and only then
                // becomes VISIBLE.
                if (visibleItemCount >= 8 && backToTopView.getVisibility() == View.GONE) {
                    backToTopView.animate().alpha(1.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backToTopView.setVisibility(View.VISIBLE);
                        }
                    }).start();
                } else if (visibleItemCount < 8 && backToTopView.getVisibility() == View.VISIBLE) {
                    backToTopView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backToTopView.setVisibility(View.GONE);
                        }
                    }).start();
                }
            }

            @Override
            public void onScrollStateChanged(ViewGroup recyclerView, int newState) {

            }
        });
        // Built once here and appended only when a load-more request returns no records.
        diaryFooterView = createFooterView();
    }

    private void toggleSelectAll() {
        // The box is flipped first, so both the tracking event and adapter.selectAll read the new
        // state.
        selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
        if (selectAllCheckBox.isChecked()) {
            WDUT.commitClickEvent("footprint_edit_all");
        }
        adapter.selectAll(selectAllCheckBox.isChecked());
    }

    private void showDeleteDialog() {
        Bundle bundle = new Bundle();
        // A checked select-all box gives the prompt to clear the whole list; otherwise the prompt
        // asks to confirm deleting the selected records.
        if (selectAllCheckBox.isChecked()) {
            bundle.putString("msg", "清空列表下所有的足迹？");
        } else {
            bundle.putString("msg", "确定删除所选择的浏览记录？");
        }
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity()).create();
        dialog.getWindow().setDimAmount(0.4f);
        View parentView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_footprint_item_dialog_no_title, null);
        TextView tv_cancel = parentView.findViewById(R.id.dialog_cancel);
        TextView msg = parentView.findViewById(R.id.dialog_msg);
        msg.setText(bundle.getString("msg"));
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView yes = parentView.findViewById(R.id.dialog_yes);
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The deletion itself is left to the adapter, and the dialog closes afterwards.
                adapter.deleteSelected();
                dialog.dismiss();
            }
        });
        // Sets the custom layout with 40 px left and right spacing. The transparent decor
        // background set below lets the layout's own background show.
        dialog.setView(parentView, 40, 0, 40, 0);

        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        dialog.show();
    }

    @Override
    protected void loadData() {
        // The loading state is shown before the first page is requested, and the callback replaces
        // it with data, the empty view or retry.
        loadingLayout.showLoading();
        requestPage(0);
    }

    @Override
    public void onDestroy() {
        if (diaryRecyclerView != null) {
            // The scroll listener is removed before the base class tears the fragment down.
            diaryRecyclerView.removeOnScrollChangeListener();
        }
        super.onDestroy();
    }

    @Override
    public void clearSelection() {

    }

    /**
     * Builds the row list, adding a FootPrintTimeBean before each record whose date differs from
     * the record before it. Example: with no lastResult, dates [A, A, B] give [headerA, r0, r1,
     * headerB, r2]. A next page [B, C] with lastResult dated B gives [r0, headerC, r1]. If the
     * very first date is empty, a bare header with no target type or date is still added. Empty
     * input returns an empty list.
     */
    private List<BaseFootprintBean> insertDateHeaders(List<FootprintDiaryResponse.DiaryResultBean> results) {
        List<BaseFootprintBean> items = new ArrayList<>();
        FootPrintTimeBean footPrintTimeBean;
        for (int i = 0; i < results.size(); i++) {
            if (i == 0 && lastResult == null) {
                footPrintTimeBean = new FootPrintTimeBean();
                String date = results.get(i).getDate();
                if (!TextUtils.isEmpty(date)) {
                    footPrintTimeBean.setTargetType(3);
                    footPrintTimeBean.setDate(date);
                }
                items.add(footPrintTimeBean);
            } else if (i == 0 && lastResult != null) {
                String currentDate = results.get(i).getDate();
                String lastDate = lastResult.getDate();
                if (!TextUtils.equals(currentDate, lastDate)) {
                    footPrintTimeBean = new FootPrintTimeBean();
                    footPrintTimeBean.setTargetType(3);
                    footPrintTimeBean.setDate(currentDate);
                    items.add(footPrintTimeBean);
                }
            } else {
                String currentDate = results.get(i).getDate();
                String lastDate = results.get(i - 1).getDate();
                if (!TextUtils.equals(currentDate, lastDate)) {
                    footPrintTimeBean = new FootPrintTimeBean();
                    footPrintTimeBean.setTargetType(3);
                    footPrintTimeBean.setDate(currentDate);
                    items.add(footPrintTimeBean);
                }
            }
            items.add(results.get(i));
        }
        return items;
    }

    /**
     * A loadMode of 0 restarts at page 1 and clears lastResult. Any other value moves on to the
     * next page. A failed load-more rolls pageIndex back so the same page is asked for again.
     */
    private void requestPage(final int loadMode) {
        FootprintRequest request = new FootprintRequest();
        if (loadMode == 0) {
            pageIndex = 1;
            lastResult = null;
        } else {
            pageIndex++;
        }
        request.setPageIndex(pageIndex);
        request.setFooterType(2);
        // The callback is bound to this fragment's lifecycle through ThorLifecycleCallback.
        ThorManager.getInstance().getService(FootprintService.class).getFootprintDiary(request, new ThorLifecycleCallback<FootprintDiaryResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, FootprintDiaryResponse response) {
                handleSuccess(thorStatus, response);
            }

            public void handleSuccess(ThorStatus thorStatus, FootprintDiaryResponse response) {
                // The loading layout, auto-load and refresh indicators are all finished before the
                // response is checked, so none of them stays spinning on any outcome.
                loadingLayout.showData();
                diaryRecyclerView.onAutoLoadingFinish();
                diaryRecyclerView.onRefreshComplete();
                // With no response, a first page shows retry, and a load-more undoes the pageIndex
                // step.
                if (response == null) {
                    if (loadMode == 0) {
                        loadingLayout.showRetry();
                    } else {
                        pageIndex--;
                    }
                    return;
                }
                List<FootprintDiaryResponse.DiaryResultBean> results = response.getResult();
                // A null result list ends handling and leaves the adapter unchanged.
                if (results == null) {
                    return;
                }
                List<BaseFootprintBean> items = insertDateHeaders(results);
                // lastResult is updated only after the headers are built, because
                // insertDateHeaders compares against the previous page's final record. An empty
                // page keeps the old value.
                if (results.size() > 0) {
                    lastResult = results.get(results.size() - 1);
                }
                if (loadMode == 0) {
                    // On an empty first page, the empty view is detached from any old parent by
                    // clearing that parent, and then shown. setNewData still runs with the empty
                    // list, so old rows are cleared.
                    if (results.size() == 0) {
                        if (emptyView.getParent() != null) {
                            ((ViewGroup) emptyView.getParent()).removeAllViews();
                        }
                        loadingLayout.showCustomView(emptyView);
                    }
                    adapter.setNewData(items);
                } else if (results.size() > 0) {
                    adapter.addData(items);
                } else {
                    // An empty load-more marks the end of the data. The footer is detached if
                    // already attached, so it is never added twice, and auto-loading is paused
                    // before the footer is appended.
                    if (diaryFooterView.getParent() != null) {
                        ((ViewGroup) diaryFooterView.getParent()).removeView(diaryFooterView);
                    }
                    diaryRecyclerView.pauseAutoLoading();
                    diaryRecyclerView.addFooterView(diaryFooterView);
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception) {
                // A failed first page shows retry. A failed load-more rolls pageIndex back, ends
                // only the auto-load indicator and shows the exception's description in a toast.
                if (loadMode == 0) {
                    loadingLayout.showRetry();
                    diaryRecyclerView.onAutoLoadingFinish();
                    diaryRecyclerView.onRefreshComplete();
                } else {
                    pageIndex--;
                    diaryRecyclerView.onAutoLoadingFinish();
                    ToastManager.appDefaultToast(FootprintDiaryFragment.this.getContext(), exception.getDescription());
                }
            }
        });
    }

    /**
     * A mode of 0 hides the manage bar, and any other value shows it. The early return covers
     * calls made before bindViews has run. The select-all box is always reset, and the mode is
     * then passed on to the adapter.
     */
    public void setManageMode(int mode) {
        if (goodsManageLayout == null) {
            return;
        }
        if (mode == 0) {
            goodsManageLayout.setVisibility(View.GONE);
        } else {
            goodsManageLayout.setVisibility(View.VISIBLE);
        }
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(false);
        }
        List<BaseFootprintBean> data = adapter.getData();
        // The delete button is disabled only for a non-null, empty data list. Null data leaves it
        // enabled.
        if (data != null && data.size() == 0) {
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);
        }
        adapter.setEditMode(mode);
    }

    @Override
    protected void loadByDate(String date, DateLoadCallback callback) {
    }

    @Override
    public <T extends SwipeDeleteAdapter> T getAdapter() {
        return null;
    }

    @Override
    public void onPullDownToRefresh() {
        // Pull-down clears the select-all box and reloads from page 1, which also resets
        // lastResult.
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(false);
        }
        requestPage(0);
    }

    @Override
    public void onPullUpToRefresh() {
        // Pull-up requests the page after the current pageIndex.
        requestPage(1);
    }
}
