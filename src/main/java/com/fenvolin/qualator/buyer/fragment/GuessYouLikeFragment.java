/*
 * Shows a two-column, paged recommendation grid that loads more when pulled up, with a loading and
 * error view whose retry reloads from page 1. onCreateView builds the views once and caches
 * rootView; later calls reload only when the last refresh failed, which dataLoaded records.
 * loadPage requests the current page; the callback advances page, marks items as view type 2, and
 * on refresh puts a type 1 header first and replaces the data, while a load-more appends. A last
 * page, an empty list or a null response pauses auto-loading; on load-more an end footer is
 * appended, while on refresh the error view is shown. An optional ListDataListener hears about
 * each load's start, the first item of a refresh, and failed refreshes while logged in.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.lib.utils.DensityUtils;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.GuessLikeAdapter;
import com.fenvolin.qualator.buyer.model.GuessYouLike.GuessYouLikeReq;
import com.fenvolin.qualator.buyer.model.GuessYouLike.RecommendItemModel;
import com.fenvolin.qualator.buyer.model.GuessYouLike.RecommendResp;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.ScrollableLayout2;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.layoutmanager.WdGridLayoutManager;
import com.jalnelix.login.WdLogin;
import com.jalnelix.transaction.util.TransactionUtil;

import java.util.List;

public class GuessYouLikeFragment extends UTFragment implements ScrollableLayout2.ScrollableContentView,
        IForbidPage, LoadingInfoView.RefreshListener, OnRefreshListener {
    /**
     * Values for loadPage's type: REFRESH restarts at page 1 and replaces the list, LOAD_MORE
     * requests the next page and appends it.
     */
    public static int TYPE_REFRESH = 0;
    public static int TYPE_LOAD_MORE = 1;
    @Override
    public String spm() {
        return "guess_like";
    }
    /**
     * Cached across onCreateView calls, so the inflated tree, adapter and footer survive when the
     * view is recreated.
     */
    View rootView;

    /**
     * Callbacks fired from loadPage and handleLoadResult; listener may be null, and each call
     * checks for it.
     */
    public interface ListDataListener {
        /**
         * Called only when a refresh fails, returns null or returns no items while the user is
         * logged in.
         */
        void onLoadingStarted();

        /**
         * Receives the first item of a non-empty refresh, before the header is inserted and before
         * the item's view type is set to 2.
         */
        void onFirstItemLoaded(RecommendItemModel item);

        /**
         * Called at the start of every loadPage, before the request is sent.
         */
        void onDataRefreshed();
    }

    ListDataListener listener;

    private WdRecyclerView recyclerView;
    private GuessLikeAdapter adapter;
    private TextView footerView;
    private LoadingInfoView loadingView;

    /**
     * Next page to request; refresh resets it to 1 and every successful callback increments it,
     * even when the response is null or empty.
     */
    int page = 1;
    /**
     * Starts true and turns false only when a refresh fails or returns nothing, so onCreateView
     * retries on the next view creation.
     */
    private boolean dataLoaded = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate and wire everything only on the first call; later calls return the cached root.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_guess_you_like_fragment, container, false);
            recyclerView = rootView.findViewById(R.id.recycler_content);
            loadingView = rootView.findViewById(R.id.loading_layout);

            loadingView.setRefreshListener(this);
            recyclerView.setOnRefreshListener(this);
            // Only pulling from the end is enabled, which is why onPullDownToRefresh is empty;
            // reloading from the top goes through the loading view's onRefresh.
            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
            recyclerView.openPreLoading(4);
            adapter = new GuessLikeAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new WdGridLayoutManager(getContext(), 2));

            recyclerView.removeDefaultItemDecoration();
            // Position 0 gets no offset, odd positions get 8 px right and bottom, and even
            // positions get 8 px left and bottom, e.g. position 3 gives (0,0,8,8) and position 4
            // gives (8,0,0,8).
            recyclerView.addItemDecoration(new BaseItemDecoration(1) {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                    if (itemPosition == 0)
                        outRect.set(0, 0, 0, 0);
                    else if (itemPosition % 2 == 1)
                        outRect.set(0, 0, 8, 8);
                    else
                        outRect.set(8, 0, 0, 8);
                }
            });
            // For each position in the inclusive range, only view type 2 items are reported, with
            // their adapter index; header and footer items are skipped, and an out-of-range index
            // is swallowed by the catch.
            recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
                @Override
                public void triggerReport(int startIndex, int endIndex) {
                    if (adapter != null) {
                        for (int i = startIndex; i <= endIndex; i++) {
                            try {
                                Object item = adapter.getData().get(i);
                                if (item != null && item instanceof RecommendItemModel) {
                                    RecommendItemModel model = (RecommendItemModel) item;
                                    if (model.getViewType() == 2) {
                                        TransactionUtil.commitSpoor(model.getSpoor(), model.adsk, model.getSellerId(), model.getItemId(), i);
                                    }
                                }
                            } catch (Throwable t) {
                            }

                        }
                    }
                }
            });
            // Created once and reused; handleLoadResult attaches it when a load-more reaches the
            // end.
            if (footerView == null) {
                footerView = new TextView(getContext());
                footerView.setText("~ 到底了 ~");
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                footerView.setLayoutParams(params);
                footerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                footerView.setTextSize(12);
                int padding = DensityUtils.dip2px(getContext(), 15);
                footerView.setPadding(0, padding, 0, padding);
                footerView.setTextColor(0xFF9E9E9E);
            }
            // The first creation always starts a refresh.
            loadPage(TYPE_REFRESH);
        } else {
            // On a recreated view, reload only if the last refresh left no data.
            if (!dataLoaded) {
                loadPage(TYPE_REFRESH);
            }
        }
        return rootView;
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        super.changeLoginStatusNotify(status);
    }

    @Override
    public View getScrollableView() {
        // Null until onCreateView has run.
        return recyclerView == null ? null : recyclerView.getContentView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loadPage(final int type) {
        if (listener != null) {
            listener.onDataRefreshed();
        }
        // A refresh restarts at page 1 and shows the loading view over the list.
        if (type == TYPE_REFRESH) {
            page = 1;
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.showLoading();
            }
        }
        GuessYouLikeReq req = new GuessYouLikeReq();
        req.setPage(page);
        req.setBusinessId("213");
        req.setSource("wd_mypage_glike");
        RecommendItemModel footerItem = new RecommendItemModel();
        footerItem.setViewType(1);
        ClassifyService.getInstance().guessYouLike(req, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(@NonNull ThorStatus thorStatus, @Nullable Object object) {
                handleResponse(thorStatus, (RecommendResp) object);
            }

            public void handleResponse(@NonNull ThorStatus thorStatus, @Nullable RecommendResp resp) {
                // Both loading indicators are ended before the result is examined.
                recyclerView.onAutoLoadingFinish();
                recyclerView.onRefreshComplete();
                // Advances even on a null or empty response; e.g. a refresh requests page 1 and
                // leaves page at 2, so the next load-more asks for page 2.
                page++;
                if (resp != null) {
                    showContent();
                    List<RecommendItemModel> list = resp.getItems();
                    if (!CollectionUtil.isEmpty(list)) {
                        dataLoaded = true;
                        if (type == TYPE_REFRESH) {
                            if (listener != null) {
                                listener.onFirstItemLoaded(list.get(0));
                            }
                        }
                        // Every received item is marked type 2, the type the report listener looks
                        // for.
                        for (RecommendItemModel item : list) {
                            item.setViewType(2);
                        }
                        // On refresh a type 1 header goes in at index 0 and replaces the adapter
                        // data, so real items start at position 1; a load-more appends after the
                        // existing items.
                        if(type == TYPE_REFRESH) {
                            RecommendItemModel headerItem = new RecommendItemModel();
                            headerItem.setViewType(1);
                            list.add(0, headerItem);
                            adapter.setNewData(list);
                        } else {
                            adapter.addData(list);
                        }
                        // The last page stops auto-loading; only a load-more adds the end footer,
                        // so a refresh that is also the last page shows none.
                        if (resp.lastPage) {
                            recyclerView.pauseAutoLoading();
                            if (type != TYPE_REFRESH) {
                                handleLoadResult(type, true);
                            }
                        }
                    } else {
                        // An empty list stops auto-loading: on refresh it leads to the error view,
                        // on load-more to the end footer.
                        recyclerView.pauseAutoLoading();
                        handleLoadResult(type, true);
                    }
                } else {
                    recyclerView.pauseAutoLoading();
                    handleLoadResult(type, true);
                }
            }

            @Override
            public void onFailureWithLifecycle(@NonNull ThorException thorException) {
                // A failed refresh pauses auto-loading and shows the error view; a failed
                // load-more only ends the indicators, keeps auto-loading on and adds no footer,
                // because res is false.
                if (type == TYPE_REFRESH) {
                    recyclerView.pauseAutoLoading();
                    handleLoadResult(type, false);
                } else {
                    recyclerView.onAutoLoadingFinish();
                    recyclerView.onRefreshComplete();
                    handleLoadResult(type, false);
                }
            }
        });
    }

    /**
     * On load-more, res true appends the end footer and res false does nothing; on refresh res is
     * ignored and the error view is always shown with dataLoaded set to false.
     */
    private void handleLoadResult(int type, boolean res) {
        if (type != TYPE_REFRESH) {
            if (res) {
                // The footer is detached from any current parent first, because a view can have
                // only one parent.
                if (footerView.getParent() != null)
                    ((ViewGroup) footerView.getParent()).removeView(footerView);
                recyclerView.addFooterView(footerView);
            }
        } else {
            dataLoaded = false;
            showError();
            // The listener hears about a failed refresh only while the user is logged in.
            if (WdLogin.getInstance().isLogin()) {
                if(listener != null)
                    listener.onLoadingStarted();
            }
        }
    }

    private void showContent() {
        if (loadingView != null) {
            loadingView.dimissLoading();
            loadingView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loading view also serves as the error view; its refresh callback reaches onRefresh.
     */
    private void showError() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loadingView.showError(-2222,"服务器开小差啦");
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * No action, since the list only pulls from the end.
     */
    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {
        // Triggered by pulling up or by pre-loading; it requests the current page and appends it.
        loadPage(TYPE_LOAD_MORE);
    }

    @Override
    public void onRefresh() {
        // Reached from the loading view's retry; restarts at page 1.
        loadPage(TYPE_REFRESH);
    }

    /**
     * Can be set at any time; passing null stops all callbacks.
     */
    public void setListener(ListDataListener l) {
        this.listener = l;
    }
}
