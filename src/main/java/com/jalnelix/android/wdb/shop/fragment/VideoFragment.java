/*
 * Lists a shop's videos in a two-column staggered grid, loaded page by page through the shop Thor
 * service. The first page loads when the view is created, later pages load on pull-up, and a retry
 * from the loading view restarts at page 1. Each response is reduced to entries with a non-empty
 * video URL, and page advances only after a non-empty batch has been shown. Visible ranges
 * reported by the recycler view are turned into one exposure event per item.
 */
package com.jalnelix.android.wdb.shop.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.request.AllVideoListRequest;
import com.jalnelix.android.wdb.shop.response.AllVideoListResponse;
import com.jalnelix.android.wdb.shop.thor.BaseShopThorLifecycleCallback;
import com.jalnelix.android.wdb.shop.thor.ThorServices;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melrelor.shop2.VideoListAdapter;
import melrelor.shop3.ExposureTracker;

public class VideoFragment extends Fragment {

    private View rootView;
    private WdRecyclerView recyclerView;
    private VideoListAdapter adapter;
    private LoadingInfoView loadingView;

    /**
     * Must be set through setShopId before the view is created; otherwise loadVideos shows the
     * empty state and sends no request.
     */
    private String shopId;
    /**
     * The next page to request. Page 1 means the loaded list replaces the adapter data rather than
     * being appended to it.
     */
    private int page = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view tree is built only once per fragment instance and reused when the view is
        // recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_shop_fragment_video, null);
            recyclerView = rootView.findViewById(R.id.recycler_view);
            // Only pull-from-end is enabled, so the empty onPullDownToRefresh is not meant to be
            // triggered.
            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
            recyclerView.getContentView().setPadding(0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12f), 0, 0);
            recyclerView.getContentView().setClipToPadding(false);
            recyclerView.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onPullDownToRefresh() {

                }

                @Override
                public void onPullUpToRefresh() {
                    loadVideos();
                }
            });
            // Two columns, scrolling vertically, so items of different heights pack into a
            // staggered grid.
            StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.removeDefaultItemDecoration();
            // The recycler view reports the first and last positions of a visible range, and the
            // caller's fixed page id is passed through with them.
            recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
                @Override
                public void triggerReport(int firstPosition, int lastPosition) {
                    reportExposure(2201, firstPosition, lastPosition);
                }
            });
            adapter = new VideoListAdapter();
            recyclerView.setAdapter(adapter);

            loadingView = rootView.findViewById(R.id.loading);
            // A retry restarts from the first page so that the result replaces the data instead of
            // being appended.
            loadingView.setRefreshListener(new LoadingInfoView.RefreshListener() {
                @Override
                public void onRefresh() {
                    page = 1;
                    loadVideos();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // page is reset each time the view is created, so returning to a reused view reloads from
        // the first page.
        page = 1;
        loadVideos();
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    private void loadVideos() {
        if (TextUtils.isEmpty(shopId)) {
            showEmpty();
            return;
        }
        // The full-screen loading state is shown only for the first page. Later pages load behind
        // the visible list.
        if (page == 1) {
            showLoading();
        }
        AllVideoListRequest request = new AllVideoListRequest();
        request.setShopId(shopId);
        request.setPage(page);
        ThorServices.getShopService()
                .getAllVideoList(request, new BaseShopThorLifecycleCallback<AllVideoListResponse>(VideoFragment.this) {
                    @Override
                    public void onThorSuccessWithLifecycle(ThorStatus status, AllVideoListResponse videoListResponse) {
                        handleResponse(status, videoListResponse);
                    }

                    @Override
                    public void onThorFailureWithLifecycle(ThorException e) {
                        // Views are not touched once the host activity is null or finishing.
                        if (isActivityGone()) {
                            return;
                        }
                        // On failure, data that is already loaded stays visible, and automatic
                        // loading is paused. page is unchanged, so the next attempt asks for the
                        // same page again.
                        if (adapter.getData().size() == 0) {
                            showEmpty();
                        } else {
                            showList();
                        }
                        recyclerView.pauseAutoLoading();
                    }
                    public void handleResponse(ThorStatus status, AllVideoListResponse videoListResponse) {
                        if (isActivityGone()) {
                            return;
                        }
                        // Starts empty, so a null response or list is treated like an empty page.
                        List<AllVideoListResponse.ShopVideo> videoList = new ArrayList<>();
                        if (videoListResponse != null && videoListResponse.shopVideoList != null) {
                            videoList = filterValidVideos(videoListResponse.shopVideoList);
                        }
                        // An empty filtered batch does not advance page. For example, if every
                        // entry on page 3 lacks a URL, the next pull-up requests page 3 again.
                        if (videoList.size() == 0) {
                            recyclerView.pauseAutoLoading();
                            if (adapter.getData().size() == 0) {
                                showEmpty();
                            } else {
                                showList();
                            }
                        } else {
                            // Exposure reporting is triggered once, when the first page arrives.
                            if (page == 1) {
                                recyclerView.callReport();
                            }
                            recyclerView.onRefreshComplete();
                            // Runs before ++page because appendVideos checks page == 1 to decide
                            // between replacing and appending.
                            appendVideos(videoList);
                            ++page;
                        }
                    }
                });
    }

    private boolean isActivityGone() {
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * Shows the list and either replaces the adapter data on page 1 or adds the batch to the end.
     */
    private void appendVideos(List<AllVideoListResponse.ShopVideo> allVideoList) {
        showList();

        if (page == 1) {
            adapter.setNewData(allVideoList);
        } else {
            adapter.addData(allVideoList);
        }
    }

    /**
     * Keeps only entries whose videoUrl is neither null nor empty, in their original order.
     */
    private List<AllVideoListResponse.ShopVideo> filterValidVideos(List<AllVideoListResponse.ShopVideo> source) {
        List<AllVideoListResponse.ShopVideo> result = new ArrayList<>();
        for (int i=0; i<source.size(); ++i) {
            if (!TextUtils.isEmpty(source.get(i).videoUrl)) {
                result.add(source.get(i));
            }
        }
        return result;
    }

    /**
     * Positions outside the adapter's current data are skipped. Each remaining item sends one
     * event keyed by the caller's pageId with its URL under "url".
     */
    private void reportExposure(int pageId, final int firstPosition, final int lastPosition) {
        for (int i = firstPosition; i <= lastPosition; ++i) {
            if (i < adapter.getData().size()) {
                AllVideoListResponse.ShopVideo shopVideo = (AllVideoListResponse.ShopVideo) adapter.getItem(i);
                HashMap<String, String> bundle = new HashMap<>(1);
                bundle.put("url", shopVideo.videoUrl);
                ExposureTracker.trackEvent(pageId, bundle);
            }
        }
    }

    /**
     * Hides the loading view and shows the list.
     */
    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Only updates the loading view's message; the recycler view's visibility is left as it was.
     */
    private void showEmpty() {
        loadingView.showNoData("暂无视频动态哦");
    }

    /**
     * Hides the list while the loading view covers the screen.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        recyclerView.setVisibility(View.GONE);
    }

}
