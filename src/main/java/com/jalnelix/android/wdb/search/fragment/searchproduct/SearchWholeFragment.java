/*
 * Shows the whole-search results tab as a two-column staggered feed under a header that collapses
 * through coordinator behaviors. The view is inflated and its behaviors are sized for the status
 * bar. onViewCreated2 then sets up the adapter and grid and calls onRetry. loadData turns a page
 * request into either a fresh load or a next-page load, and loadPage sends the search through the
 * Thor service; a fresh load rebuilds the topic header and replaces the data, while a next-page
 * load appends to it. currentPage is shared by the request code and its failure callback.
 * onReportTriggered turns visible row ranges into exposure tracking events chosen by feed type.
 */
package com.jalnelix.android.wdb.search.fragment.searchproduct;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorCode;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.SearchTabConfig;
import com.jalnelix.android.wdb.search.adapter.WholeSearchAdapter;
import com.jalnelix.android.wdb.search.behavior.MainTabbarBehavior;
import com.jalnelix.android.wdb.search.behavior.SearchHeaderBehavior;
import com.jalnelix.android.wdb.search.behavior.SearchTitleBehavior;
import com.jalnelix.android.wdb.search.fragment.searchproduct.base.SearchBaseFragment;
import com.jalnelix.android.wdb.search.model.response.productsearch.BaseFeedBean;
import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel;
import com.jalnelix.android.wdb.search.model.response.productsearch.RecFeedModel;
import com.jalnelix.android.wdb.search.model.response.productsearch.RespSearchItemResult;
import com.jalnelix.android.wdb.search.model.response.whole.SearchWholeResult;
import com.jalnelix.android.wdb.search.thor.FaithService;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.decoration2.StaggeredGridSpacingDecorationAlt;
import melrelor.header.HeaderViewModel;
import melrelor.track2.SearchTrackHelper;

public class SearchWholeFragment extends SearchBaseFragment {

    /**
     * One-based server page number. A fresh load resets it to 1 and each next-page load raises it
     * before the request is sent.
     */
    private int currentPage = 1;
    /**
     * Sent as "limit" on every request.
     */
    private int pageSize = 16;

    private HeaderViewModel headerViewModel;
    private WdImageView backgroundImage;
    private WholeSearchAdapter adapter;
    private MainTabbarBehavior tabBarBehavior;
    private SearchTitleBehavior titleBehavior;
    private View placeholder;
    private View searchTab;
    /**
     * Set by setTargetTab. When non-null it goes into every request as "topFeedId" and is handed
     * to the adapter.
     */
    private String topFeedId;
    /**
     * A 100dp empty spacer placed as the only footer once a next-page load brings back null or no
     * items.
     */
    private View footerView;

    @Override
    public View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before bindViews, which reads headerViewModel.getBase() for the status bar
        // height. The model is scoped to the activity, so other fragments of the same activity
        // share it.
        initHeaderViewModel();
        View targetView = inflater.inflate(R.layout.wdb_search_result_whole, null);
        bindViews(targetView);
        return targetView;
    }

    @Override
    public void onViewCreated2(View view, Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
        footerView = new FrameLayout(getContext());
        footerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.DensityUtil.dip2px(getContext(), 100.0F)));
        // setTargetTab only forwards to the adapter once the adapter exists, so a feed id set
        // before the view was built reaches the adapter through this call.
        adapter = new WholeSearchAdapter(filterInfo.keyword);
        adapter.setFilterInfo(filterInfo);
        adapter.setCurrentFeedId(topFeedId);
        recyclerView.setAdapter(adapter);
        // Two columns.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemDecoration(new StaggeredGridSpacingDecorationAlt(getContext()));
        tabView.setCurrentPosition(SearchTabConfig.WHOLE_TAB);
        onRetry(null);
    }

    private void bindViews(View view) {
        headerContainer = view.findViewById(R.id.header_container);
        backgroundImage = view.findViewById(R.id.bg_img);
        searchTab = view.findViewById(R.id.search_tab);
        View titleView = view.findViewById(R.id.searchbar);
        View headerArea = view.findViewById(R.id.header_area);
        placeholder = view.findViewById(R.id.placeholder);
        // Stays 0 below KITKAT, so on those versions no extra top inset is added.
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = headerViewModel.getBase();
        }
        CoordinatorLayout.LayoutParams headerAreaLine = (CoordinatorLayout.LayoutParams) headerArea.getLayoutParams();
        headerBehavior = (SearchHeaderBehavior) headerAreaLine.getBehavior();
        CoordinatorLayout.LayoutParams tabLP = (CoordinatorLayout.LayoutParams) searchTab.getLayoutParams();
        // The tab moves down by the status bar height, and the adjusted margin is what the
        // behaviors below receive. Example: tab height 44, margin 0, status bar 24 gives topMargin
        // 24.
        tabLP.topMargin += statusBarHeight;
        tabBarBehavior = (MainTabbarBehavior) tabLP.getBehavior();
        tabBarBehavior.setScrollRange(tabLP.height, tabLP.topMargin, false);
        CoordinatorLayout.LayoutParams titleLP = (CoordinatorLayout.LayoutParams) titleView.getLayoutParams();
        // The title bar grows by the same inset so its content sits below the status bar.
        titleLP.height += statusBarHeight;
        titleBehavior = (SearchTitleBehavior) titleLP.getBehavior();
        titleBehavior.setThreshold(tabLP.height, tabLP.topMargin, false);
        headerBehavior.updateHeaderRange(tabLP.height, statusBarHeight, false);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) placeholder.getLayoutParams();
        // The placeholder reserves the space of the tab plus the enlarged title, so list content
        // starts below both. With the example above and a title of 48 before the inset, this is 44
        // + 72 = 116.
        layoutParams.height = tabLP.height + titleLP.height;
    }

    @Override
    public void onReportTriggered(int reportType, int startPos, int endPos) {
        int start = startPos - adapter.getHeaderLayoutCount();
        int end = endPos - adapter.getHeaderLayoutCount();
        if (start < 0) {
            start = 0;
        }
        HashMap<String, String> params = new HashMap<>();
        for (int i = start; i <= end && i < adapter.getData().size(); i++) {
            // One map is reused, so it is cleared for each item to keep one item's keys out of the
            // next item's event.
            params.clear();
            params.put("keyWord", filterInfo.keyword);
            BaseFeedBean baseFeedBean = (BaseFeedBean) adapter.getData().get(i);
            // A materialId of 0 counts as absent and is left out.
            if (baseFeedBean.materialId != 0) {
                params.put("materialId", String.valueOf(baseFeedBean.materialId));
            }
            if (!TextUtils.isEmpty(baseFeedBean.materialKey)) {
                params.put("materialKey", baseFeedBean.materialKey);
            }
            switch (baseFeedBean.getType()) {
                //单个视频
                case 61: {
                    RecFeedModel videoModel = (RecFeedModel) baseFeedBean;
                    if (videoModel.content != null) {
                        params.put("videoId", videoModel.content.vid);
                        params.put("feedId", videoModel.content.feedId);
                    }
                    // positionIndex is the data index i, not the adapter position.
                    params.put("positionIndex", String.valueOf(i));
                    if (!TextUtils.isEmpty(videoModel.adsk)) params.put("adsk", videoModel.adsk);
                    if (!TextUtils.isEmpty(videoModel.spoor))
                        params.put("spoor", videoModel.spoor);
                    // Single videos send scene "0". Video cards of types 123 and 124 send "1".
                    params.put("scene", "0");
                    SearchTrackHelper.commitExposure(reportType, params, "SS_results", "video_click");
                    break;
                }
                case 121: {
                    CommonFeedModel cfm = (CommonFeedModel) baseFeedBean;
                    String tag = "";
                    if (null != cfm.authorInfo) {
                        params.put("userId", cfm.authorInfo.id);
                        if (null != cfm.authorInfo.creatorTalent) {
                            tag = cfm.authorInfo.creatorTalent.info;
                        }
                    }
                    if (cfm.content != null) {
                        params.put("feedId", cfm.content.feedId);
                    }
                    params.put("positionIndex", String.valueOf(i));
                    params.put("type", cfm.isCollected ? "1" : "0");
                    // is_redV is "1" exactly when the author's creatorTalent info is non-empty.
                    // reportAuthorVideos repeats the same rule.
                    String is_redV = TextUtils.isEmpty(tag) ? "0" : "1";
                    params.put("is_redV", is_redV);
                    if (!TextUtils.isEmpty(tag)) {
                        params.put("tag", tag);
                    }
                    SearchTrackHelper.commitExposure(reportType, params, "SS_results", "author_card");
                    // Besides the card event, the author's videos are sent as one joined event.
                    // userId is null when authorInfo is missing.
                    reportAuthorVideos(cfm.videoContentList, cfm.authorInfo != null ? cfm.authorInfo.id : null, tag);
                    break;
                }
                case 122: {
                    CommonFeedModel cfm = (CommonFeedModel) baseFeedBean;
                    if (null != cfm.shopInfo) {
                        params.put("shopId", cfm.shopInfo.shopId);
                    }
                    params.put("itemId", cfm.buyerExper.itemId);
                    params.put("experienceId", cfm.buyerExper.id);
                    params.put("positionIndex", String.valueOf(i));
                    if (cfm.content != null) {
                        params.put("feedId", cfm.content.feedId);
                    }
                    if (!TextUtils.isEmpty(cfm.adsk)) params.put("adsk", cfm.adsk);
                    if (!TextUtils.isEmpty(cfm.spoor))
                        params.put("spoor", cfm.spoor);
                    // The two-argument form names no page or event, unlike the video, author and
                    // topic cases.
                    SearchTrackHelper.commitExposure(reportType, params);
                    break;
                }
                case 101: {
                    RecFeedModel recommendShopModel = (RecFeedModel) baseFeedBean;
                    if (null != recommendShopModel.content && null != recommendShopModel.content.buyerExper) {
                        params.put("itemId", recommendShopModel.content.buyerExper.itemId);
                        params.put("experienceId", recommendShopModel.content.buyerExper.id);
                    }
                    if (null != recommendShopModel.content) {
                        params.put("feedId", recommendShopModel.content.feedId);
                    }
                    params.put("positionIndex", String.valueOf(i));
                    if (!TextUtils.isEmpty(recommendShopModel.adsk))
                        params.put("adsk", recommendShopModel.adsk);
                    if (!TextUtils.isEmpty(recommendShopModel.spoor))
                        params.put("spoor", recommendShopModel.spoor);
                    SearchTrackHelper.commitExposure(reportType, params);
                    break;
                }
                case 134: {
                    // Topic cards send only the keyword, material fields and topic id/name, with
                    // no positionIndex.
                    CommonFeedModel cfm = (CommonFeedModel) baseFeedBean;
                    if (null != cfm.topicInfo) {
                        params.put("topicId", String.valueOf(cfm.topicInfo.tagId));
                        params.put("topicName", cfm.topicInfo.title);
                    }
                    SearchTrackHelper.commitExposure(reportType, params, "SS_results", "topic_card");
                    break;
                }
                case 123:
                case 124: {
                    CommonFeedModel videoModel = (CommonFeedModel) baseFeedBean;
                    if (videoModel.content != null) {
                        params.put("videoId", videoModel.content.vid);
                        params.put("feedId", videoModel.content.feedId);
                    }
                    params.put("positionIndex", String.valueOf(i));
                    // The type value marks type 123 items as "61" and type 124 items as "0".
                    params.put("type", baseFeedBean.getType() == 123 ? "61" : "0");
                    if (!TextUtils.isEmpty(videoModel.adsk)) params.put("adsk", videoModel.adsk);
                    if (!TextUtils.isEmpty(videoModel.spoor))
                        params.put("spoor", videoModel.spoor);
                    params.put("scene", "1");
                    SearchTrackHelper.commitExposure(reportType, params, "SS_results", "video_click");
                    break;
                }
                // Any other feed type sends no exposure event.
                default:
                    break;
            }
        }
    }

    // 上报达人视频
    private void reportAuthorVideos(List<CommonFeedModel.VideoListBean> videoLists, String userId, String tag) {
        // Returning on an empty list also means the deleteCharAt calls below always have a
        // trailing separator to remove.
        if (videoLists == null || videoLists.isEmpty()) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        String isReddv = TextUtils.isEmpty(tag) ? "0" : "1";
        params.put("is_redV", isReddv);
        if (!TextUtils.isEmpty(tag)) {
            params.put("tag", tag);
        }
        StringBuilder builderFeedId = new StringBuilder();
        StringBuilder builderVideo = new StringBuilder();
        for (CommonFeedModel.VideoListBean bean : videoLists) {
            // The ids are joined with "_": feed ids a and b produce "a_b" once the trailing
            // underscore is removed.
            builderFeedId.append(bean.feedId).append("_");
            builderVideo.append(bean.vid).append("_");
        }
        builderFeedId.deleteCharAt(builderFeedId.length() - 1);
        builderVideo.deleteCharAt(builderVideo.length() - 1);
        params.put("feedId", builderFeedId.toString());
        params.put("videoId", builderVideo.toString());
        // Always sent with event type 2201, whatever reportType triggered the card report.
        SearchTrackHelper.commitExposure(2201, params, "SS_results", "author_video");
    }

    private void initHeaderViewModel() {
        headerViewModel = ViewModelProviders.of(getActivity()).get(HeaderViewModel.class);
    }

    @Override
    public void loadData(final int page) {
        refreshFootprint(page);
        if (page == 0) {
            loadPage(0);
        } else {
            loadPage(1);
        }
    }

    public void setTargetTab(String targetTabExtra) {
        topFeedId = targetTabExtra;
        if (adapter != null) {
            adapter.setCurrentFeedId(topFeedId);
        }
        // pendingReload is an inherited flag and is only raised here; this method starts no
        // request itself.
        pendingReload = true;
    }

    /**
     * page is 0 for a fresh load and 1 for a next-page load. It is captured by the callback so the
     * result or failure is handled in the same mode as the request.
     */
    private void loadPage(final int page) {
        if (page == 0) {
            currentPage = 1;
            // On a fresh load the keyword is read again from the hosting activity when it
            // implements KeywordActions, so a changed query is picked up. Otherwise the previous
            // keyword stays.
            if (getContext() instanceof KeywordActions) {
                filterInfo.keyword = ((KeywordActions) getActivity()).getKeyword();
            }
            showLoading();
        } else {
            // currentPage advances before the request is sent, and onFailure steps it back.
            currentPage++;
        }
        // Base parameters come from the parent fragment. Page, limit and the optional top feed id
        // are then added on top of them.
        Map<String, Object> params = buildRequestParams();
        params.put("page", currentPage);
        params.put("limit", pageSize);
        if (topFeedId != null) {
            params.put("topFeedId", topFeedId);
        }
        ThorManager.getInstance().getService(FaithService.class).searchAll(params, new ThorCallback<SearchWholeResult>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, SearchWholeResult newList) {
                handleResult(thorStatus, newList);
            }

            // onDataCleared runs first on every success, whichever mode the request was in.
            public void handleResult(ThorStatus thorStatus, SearchWholeResult newList) {
                onDataCleared();
                if (page == 0) {
                    // The header is rebuilt even when the result is empty, so topic views can
                    // still appear above the empty state.
                    updateHeader(newList);
                    if (newList != null && newList.viewContainer != null && !newList.viewContainer.isEmpty()) {
                        recyclerView.onRefreshComplete();
                        recyclerView.callReport();
                        adapter.setData(newList.viewContainer);
                        showContent();
                    } else {
                        recyclerView.onRefreshComplete();
                        showEmptyState();
                    }
                } else {
                    recyclerView.onRefreshComplete();
                    if (newList != null) {
                        adapter.appendData(newList.viewContainer);
                    } else {
                        // A null next page stops auto loading. An empty but non-null page still
                        // appends (nothing) and only gets the footer.
                        recyclerView.pauseAutoLoading();
                    }

                    if (newList == null || newList.viewContainer == null || newList.viewContainer.isEmpty()) {
                        // Existing footers are removed first so repeated empty pages never stack
                        // spacers.
                        recyclerView.removeAllFooterView();
                        recyclerView.addFooterView(footerView);
                    }
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (page == 0) {
                    // Every fresh-load failure reports no content before the view state is chosen.
                    reportNoContent();
                    // Error code 10003 shows the empty state rather than an error screen. The
                    // login-required branch and the other branch do the same thing as each other.
                    if (10003 == e.getCode()) {
                        recyclerView.onRefreshComplete();
                        showEmptyState();
                    } else if (e.getCode() == ThorCode.ACCOUNT_ERROR_NEED_LOGIN.getCode()) {
                        recyclerView.onRefreshComplete();
                        showRequestError(e);
                    } else {
                        recyclerView.onRefreshComplete();
                        showRequestError(e);
                    }
                } else {
                    // The step back undoes the increment in loadPage, so the next attempt asks for
                    // the same page again. Example: currentPage 2, the request for 3 fails,
                    // currentPage returns to 2, and the next loadData(1) asks for 3 again.
                    currentPage--;
                }
            }
        });
    }

    @Override
    public void onViewRecreated(View view, Bundle savedInstanceState) {
        super.onViewRecreated(view, savedInstanceState);
        // A recreated view marks the whole-search tab as current again.
        tabView.setCurrentPosition(SearchTabConfig.WHOLE_TAB);
    }

    private void updateHeader(SearchWholeResult data) {
        // The first child of headerContainer is kept. Everything added by earlier loads is removed
        // before the new topic view goes in.
        while (headerContainer.getChildCount() > 1) {
            headerContainer.removeViewAt(1);
        }
        headerBehavior.resetHeader();

        // When the fragment is detached, the stale header is still cleared and reset, but no new
        // views are built.
        if (!isAdded()) {
            return;
        }

        boolean fadeMode = false;

        if (data != null && data.topicViews != null && !data.topicViews.isEmpty()) {
            View topicView = headerViewModel.createHeaderView(data.topicViews, filterInfo, 1, false);
            if (topicView != null) {
                headerContainer.addView(topicView);
                // Fade mode is on only when a topic view was actually created and added.
                fadeMode = true;
            }
        }

        // 取消话题背景
        backgroundImage.setVisibility(View.GONE);
        // Each header rebuild sets the light theme with no theme data, so the dark-theme color
        // branch in applyTheme is not reached from this call.
        applyTheme(false, null);
        headerBehavior.setFadeMode(fadeMode, false);
    }

    @Override
    protected void showEmptyState() {
        super.showEmptyState();
        // Keeps the base empty state but replaces its message text.
        loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.empty().setErrorContent("啊哦～非常抱歉，没有找到相关结果"));
    }

    private void reportNoContent() {
        NullMap<String, String> p = new NullMap<>();
        p.put("noContent", "1");
        // The same 2201 event type as the author-video report, flagged with noContent "1".
        UTUtil.commitItemExposure(2201, p, "SS_results");
    }

    /**
     * darkTheme makes the tab strip and placeholder transparent, and the light theme makes them
     * white.
     */
    private void applyTheme(boolean darkTheme, RespSearchItemResult.ThemeData theme) {
        searchTab.setBackgroundColor(darkTheme ? Color.TRANSPARENT : Color.WHITE);
        placeholder.setBackgroundColor(darkTheme ? Color.TRANSPARENT : Color.WHITE);

        if (darkTheme && null != theme) {
            // Missing colors are filled in on the theme object itself, so the caller's theme data
            // keeps these defaults.
            if (null == theme.tabSelectedColor) {
                theme.tabSelectedColor = "#FFFFFFFF";
            }
            if (null == theme.tabUnselectedColor) {
                theme.tabUnselectedColor = "#99FFFFFF";
            }
            // Color.parseColor throws IllegalArgumentException on malformed strings. Catching it
            // skips only the color calls; the dark-theme flags and listener below are still set.
            try {
                titleBehavior.setActiveColor(Color.parseColor(theme.tabSelectedColor));
                tabBarBehavior.setTabColor(Color.parseColor(theme.tabSelectedColor), Color.parseColor(theme.tabUnselectedColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        tabBarBehavior.setDarkTheme(darkTheme);
        titleBehavior.setDarkTheme(darkTheme);
        if (darkTheme) {
            titleBehavior.setListener(this);
        } else {
            titleBehavior.setListener(null);
            // The light theme removes the title listener and reports state 0 directly instead.
            onStateChanged(0);
        }
    }
}
