/*
 * Shows the feed tab of search results as a two-column staggered grid. It loads pages of search
 * content for the current keyword, and when a refresh comes back empty or fails (other than two
 * specific error codes), it switches to a recommendation feed. bindViews must run after
 * initScrollListener, because it reads the status bar height from the activity-wide
 * HeaderViewModel and uses it to offset the tab bar, title bar and header behaviors. loadData
 * sends refreshes to the search request and later pages to whichever feed is active; the
 * emptyResult flag tracks the active feed, and both feeds share the page counter. A successful
 * first search page also rebuilds the header above the list and picks a light theme or a dark
 * theme backed by a background image, while onReportTriggered sends exposure events for the
 * visible cards according to their type.
 */
package com.jalnelix.android.wdb.search.fragment.searchproduct;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalnelix.android.wdb.search.adapter.MixedFeedAdapter;
import com.jalnelix.android.wdb.search.behavior.MainTabbarBehavior;
import com.jalnelix.android.wdb.search.behavior.SearchHeaderBehavior;
import com.jalnelix.android.wdb.search.behavior.SearchTitleBehavior;
import com.jalnelix.android.wdb.search.fragment.searchproduct.base.SearchBaseFragment;
import com.jalnelix.android.wdb.search.model.response.productsearch.BaseFeedBean;
import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel;
import com.jalnelix.android.wdb.search.model.response.productsearch.RecFeedModel;
import com.jalnelix.android.wdb.search.model.response.productsearch.RespSearchItemResult;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.model.response.saying.CommonFeedResult;
import com.jalnelix.android.wdb.search.model.response.saying.RecFeedResult;
import com.jalnelix.android.wdb.search.thor.FaithService;
import com.jalnelix.android.wdb.search.view.SearchNewBanner;
import com.jalnelix.android.wdb.search.view.StarInfoView;
import com.jalnelix.android.wdb.search.view.StarTopicCard;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import melrelor.decoration2.StaggeredGridSpacingDecoration;
import melrelor.header.HeaderViewModel;
import melrelor.track2.SearchTrackHelper;

/**
 * 搜索结果-说说 fragment
 */
public class SearchSayingFragment extends SearchBaseFragment {

    public static final String TOP_FEED_ID = "top_feed_id";

    /**
     * Tab strip view; its background turns transparent or white in applyThemeColors.
     */
    private View searchTabView;
    private MainTabbarBehavior tabbarBehavior;
    private SearchTitleBehavior titleBehavior;
    private WdImageView bgImage;
    private View placeholderView;
    /**
     * Scoped to the hosting activity and set in initScrollListener, so it is null until
     * onCreateView2 has started.
     */
    private HeaderViewModel viewModel;

    /**
     * One-based page number shared by the search feed and the recommendation feed; each loader
     * resets it to 1 on a first page, advances it for a later page and steps it back when that
     * later page fails.
     */
    private int page = 1;
    /**
     * Page size for every search page and for later recommendation pages; the first recommendation
     * page asks for 20 instead.
     */
    private int pageLimit = 16;
    /**
     * Set to true when a refresh yields no search content or fails, so that loadData fetches the
     * following pages from the recommendation feed; only a new search refresh clears it.
     */
    private boolean emptyResult = false;
    /**
     * Feed id to pin at the top; it is sent with each search request and marks matching video
     * cards with isTop "1" in exposure events.
     */
    private String topFeedId;
    /**
     * Created in onViewCreated2 and null before it, which is why setTargetTab checks it.
     */
    private MixedFeedAdapter adapter;

    @Override
    public View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before bindViews, which reads viewModel.getBase(); in the reverse order the
        // status bar lookup would hit a null view model.
        initScrollListener();
        View view = inflater.inflate(R.layout.wdb_search_result_content, null);
        bindViews(view);

        return view;
    }

    @Override
    public void onViewCreated2(View view, Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
        // The adapter gets the search keyword at construction and then topFeedId through
        // setKeyword, which is the same call setTargetTab makes if the id arrives later.
        adapter = new MixedFeedAdapter(filterInfo.keyword);
        adapter.setKeyword(topFeedId);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setItemDecoration(new StaggeredGridSpacingDecoration(getContext()));
        tabView.setCurrentPosition(SearchTabConfig.SAYING_TAB);
        // Passes null to the base class retry hook right after the list is configured.
        onRetry(null);
    }

    private void bindViews(View view) {
        headerContainer = view.findViewById(R.id.header_container);
        bgImage = view.findViewById(R.id.bg_img);
        searchTabView = view.findViewById(R.id.search_tab);
        View searchBar = view.findViewById(R.id.searchbar);
        View headerArea = view.findViewById(R.id.header_area);
        placeholderView = view.findViewById(R.id.placeholder);

        // Stays 0 below KitKat, so the bars keep their layout sizes there; otherwise the view
        // model's base value is added to the bar offsets.
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = viewModel.getBase();
        }
        //behavior
        CoordinatorLayout.LayoutParams headerLp = (CoordinatorLayout.LayoutParams) headerArea.getLayoutParams();
        headerBehavior = (SearchHeaderBehavior) headerLp.getBehavior();

        CoordinatorLayout.LayoutParams tabLp = (CoordinatorLayout.LayoutParams) searchTabView.getLayoutParams();
        // The tab bar is pushed down by the status bar height, for example a 44px margin plus 24px
        // becomes 68px, and the adjusted margin then feeds the tab, title and header behaviors.
        tabLp.topMargin = tabLp.topMargin + statusBarHeight;
        tabbarBehavior = (MainTabbarBehavior) tabLp.getBehavior();
        tabbarBehavior.setScrollRange(tabLp.height, tabLp.topMargin, false);

        CoordinatorLayout.LayoutParams titleLp = (CoordinatorLayout.LayoutParams) searchBar.getLayoutParams();
        // The title bar grows by the same status bar height so that it also covers the status bar
        // area.
        titleLp.height = titleLp.height + statusBarHeight;
        titleBehavior = (SearchTitleBehavior) titleLp.getBehavior();
        titleBehavior.setThreshold(tabLp.height, tabLp.topMargin, false);

        headerBehavior.updateHeaderRange(tabLp.height, statusBarHeight, false);

        //占位view
        LinearLayout.LayoutParams placeholderLP = (LinearLayout.LayoutParams) placeholderView.getLayoutParams();
        // Reserves space equal to both bars, and the title height already includes the status bar;
        // for example a 40px tab and a 48+24px title give 112px.
        placeholderLP.height = tabLp.height + titleLp.height;
    }


    @Override
    public void onReportTriggered(int recyclerviewHashCode, int startPos, int endPos) {
        // Visible positions count header rows, so the header count is subtracted to index into
        // adapter data. For example, with 1 header, startPos 0 and endPos 4 become 0 (after
        // clamping -1) and 3, and the loop also stops at the data size.
        int start = startPos - adapter.getHeaderLayoutCount();
        int end = endPos - adapter.getHeaderLayoutCount();
        if(start < 0){
            start = 0;
        }
        HashMap<String,String> params = new HashMap<>();
        for(int i=start; i<=end && i<adapter.getData().size(); i++){
            // The same map is reused for every card and cleared each time so that fields from the
            // previous card are not carried over.
            params.clear();
            params.put("keyWord",filterInfo.keyword);
            final BaseFeedBean baseFeedBean = adapter.getData().get(i);

            // 素材id
            if (baseFeedBean.materialId != 0) {
                params.put("materialId", String.valueOf(baseFeedBean.materialId));
            }

            // 素材key
            if (!TextUtils.isEmpty(baseFeedBean.materialKey)) {
                params.put("materialKey", baseFeedBean.materialKey);
            }

            // The card type selects both the model class cast below and the event sent. Types 122,
            // 121, 123, 124 and 134 are read as CommonFeedModel, types 101 and 61 as RecFeedModel,
            // and any other type sends nothing.
            switch (baseFeedBean.getType()){
                case 122:
                    final CommonFeedModel experienceItem = (CommonFeedModel) baseFeedBean;
                    if (experienceItem.shopInfo != null) {
                        params.put("shopId", experienceItem.shopInfo.shopId);
                    }
                    params.put("itemId", experienceItem.buyerExper.itemId);
                    params.put("experienceId", experienceItem.buyerExper.id);
                    params.put("positionIndex", String.valueOf(i));
                    if (experienceItem.content != null) {
                        params.put("feedId", experienceItem.content.feedId);
                    }
                    if (!TextUtils.isEmpty(experienceItem.adsk)) {
                        params.put("adsk", experienceItem.adsk);
                    }
                    if (!TextUtils.isEmpty(experienceItem.spoor)) {
                        params.put("spoor", experienceItem.spoor);
                    }
                    SearchTrackHelper.commitExposure(recyclerviewHashCode, params);
                    break;
                case 101:
                    final RecFeedModel recItem = (RecFeedModel) baseFeedBean;
                    if (recItem.content != null && recItem.content.buyerExper != null) {
                        params.put("itemId", recItem.content.buyerExper.itemId);
                        params.put("experienceId", recItem.content.buyerExper.id);
                    }
                    if (recItem.content != null) {
                        params.put("feedId", recItem.content.feedId);
                    }
                    params.put("positionIndex", String.valueOf(i));
                    if (!TextUtils.isEmpty(recItem.adsk)) {
                        params.put("adsk", recItem.adsk);
                    }
                    if (!TextUtils.isEmpty(recItem.spoor)) {
                        params.put("spoor", recItem.spoor);
                    }
                    SearchTrackHelper.commitExposure(recyclerviewHashCode, params);
                    break;
                // 视频卡片 & 视频诱导卡片
                case 123:
                case 124:
                    CommonFeedModel model = (CommonFeedModel) baseFeedBean;
                    if (model.content != null) {
                        params.put("videoId", model.content.vid);
                        params.put("feedId", model.content.feedId);
                        // isTop is "1" only when this card's feed id equals the pinned topFeedId,
                        // and both being null also counts as equal under Objects.equals.
                        params.put("isTop", Objects.equals(topFeedId, model.content.feedId) ? "1" : "0");
                    }
                    params.put("positionIndex", String.valueOf(i));
                    // Card type 123 is reported with type "61" and card type 124 with "0".
                    params.put("type", baseFeedBean.getType() == 123 ? "61" : "0");
                    if (!TextUtils.isEmpty(model.adsk)) {
                        params.put("adsk", model.adsk);
                    }
                    if (!TextUtils.isEmpty(model.spoor)) {
                        params.put("spoor", model.spoor);
                    }
                    // Video cards in this branch report scene "1", while the type 61 branch below
                    // reports "0".
                    params.put("scene", "1");
                    SearchTrackHelper.commitExposure(recyclerviewHashCode, params,"SS_results","video_click");
                    break;
                // 视频卡片
                case 61:
                    RecFeedModel recFeedModel = (RecFeedModel) baseFeedBean;
                    if (recFeedModel.content != null) {
                        params.put("videoId", recFeedModel.content.vid);
                        params.put("feedId", recFeedModel.content.feedId);
                        params.put("isTop", Objects.equals(topFeedId, recFeedModel.content.feedId) ? "1" : "0");
                    }
                    params.put("positionIndex", String.valueOf(i));
                    if (!TextUtils.isEmpty(recFeedModel.adsk)) {
                        params.put("adsk", recFeedModel.adsk);
                    }
                    if (!TextUtils.isEmpty(recFeedModel.spoor)) {
                        params.put("spoor", recFeedModel.spoor);
                    }
                    params.put("scene", "0");
                    SearchTrackHelper.commitExposure(recyclerviewHashCode, params,"SS_results","video_click");
                    break;
                // 博主卡片
                case 121:
                    CommonFeedModel authorModel = (CommonFeedModel) baseFeedBean;

                    // tag stays empty unless the author has creator talent info, and is_redV is
                    // "1" only when tag is non-empty.
                    String tag = "";
                    if (authorModel.authorInfo != null) {
                        params.put("userId", authorModel.authorInfo.id);
                    }
                    if (authorModel.authorInfo != null && authorModel.authorInfo.creatorTalent != null) {
                        tag = authorModel.authorInfo.creatorTalent.info;
                    }
                    if (authorModel.content != null) {
                        params.put("feedId", authorModel.content.feedId);
                    }
                    params.put("positionIndex", String.valueOf(i));
                    params.put("type", authorModel.isCollected ? "1" : "0");
                    params.put("is_redV", TextUtils.isEmpty(tag) ? "0" : "1");
                    if (!TextUtils.isEmpty(tag)) {
                        params.put("tag", tag);
                    }
                    SearchTrackHelper.commitExposure(recyclerviewHashCode, params, "SS_results", "author_card");

                    // After the author card itself, the author's video list goes out as one
                    // separate combined event, with a null user id when the author info is
                    // missing.
                    reportAuthorVideos(authorModel.videoContentList,
                            authorModel.authorInfo != null ? authorModel.authorInfo.id : null, tag);
                    break;
                // 话题卡片
                case 134:
                    CommonFeedModel topicModel = (CommonFeedModel) baseFeedBean;
                    if (topicModel.topicInfo != null) {
                        params.put("topicId", String.valueOf(topicModel.topicInfo.tagId));
                        params.put("topicName", topicModel.topicInfo.title);
                    }
                    SearchTrackHelper.commitExposure(recyclerviewHashCode, params, "SS_results", "topic_card");
                    break;
            }
        }
    }

    /**
     * Sends nothing for a null or empty list, which also guarantees each builder holds at least
     * one separator for deleteCharAt to remove. Feed ids and video ids are joined in list order
     * with underscores, so videos f1/v1 and f2/v2 give feedId "f1_f2" and videoId "v1_v2", and the
     * event goes out under the fixed id 2201 rather than the list's hash code.
     */
    private void reportAuthorVideos(List<CommonFeedModel.VideoListBean> videoListBeanList, String userId, String tag) {
        if (videoListBeanList != null && !videoListBeanList.isEmpty()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("is_redV", TextUtils.isEmpty(tag) ? "0" : "1");
            if (!TextUtils.isEmpty(tag)) {
                params.put("tag", tag);
            }

            StringBuilder feedBuilder = new StringBuilder();
            StringBuilder vidBuilder = new StringBuilder();
            for (CommonFeedModel.VideoListBean videoListBean : videoListBeanList) {
                feedBuilder.append(videoListBean.feedId).append("_");
                vidBuilder.append(videoListBean.vid).append("_");
            }

            feedBuilder.deleteCharAt(feedBuilder.length() - 1);
            vidBuilder.deleteCharAt(vidBuilder.length() - 1);

            params.put("feedId", feedBuilder.toString());
            params.put("videoId", vidBuilder.toString());

            SearchTrackHelper.commitExposure(2201, params, "SS_results", "author_video");
        }
    }

    /**
     * The view model is taken from the activity scope, so it is shared with other fragments of the
     * same activity; this needs the fragment to be attached, because getActivity() must not be
     * null.
     */
    private void initScrollListener() {
        viewModel = ViewModelProviders.of(getActivity()).get(HeaderViewModel.class);
    }

    @Override
    public void loadData(int action) {
        // The footprint is refreshed for every action before any request starts.
        refreshFootprint(action);
        // Action 0 always restarts the search, even after the view switched to recommendations;
        // any other action loads the next page of the currently active feed.
        if(action == 0){
            loadExperienceList(0);
        return;
        }

        if(emptyResult) {
            loadRecommendList(1);
        }
        else{
            loadExperienceList(1);
        }
    }

    /**
     * Stores the pinned feed id and pushes it into the adapter if one exists; otherwise
     * onViewCreated2 applies it. It also sets the base class pendingReload flag.
     */
    public void setTargetTab(String feedId) {
        topFeedId = feedId;
        if (adapter != null) {
            adapter.setKeyword(topFeedId);
        }
        pendingReload = true;
    }


    private void loadExperienceList(final int action) {
        // A refresh resets paging and the fallback flag and rereads the keyword from the activity
        // when it implements KeywordActions.
        if (action == 0) {
            page = 1;
            emptyResult = false;
            if(getContext() instanceof KeywordActions) {
                filterInfo.keyword = ((KeywordActions) getActivity()).getKeyword();
            }
            showLoading();
        } else {
            // The page is advanced before the request is sent, and onFailure steps it back.
            page++;
        }
        // The base class supplies the filter parameters, and the paging fields and optional
        // topFeedId are added on top.
        Map<String, Object> params = buildRequestParams();
        params.put("page", page);
        params.put("limit", pageLimit);
        if (topFeedId != null) {
            params.put("topFeedId", topFeedId);
        }
        ThorManager.getInstance().getService(FaithService.class).searchExperience(params, new ThorCallback<CommonFeedResult>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, CommonFeedResult result) {
                // Runs on every successful response, for refreshes and later pages alike.
                onDataCleared();
                if (action == 0) {
                    // The header is rebuilt before the empty check; a null result is replaced with
                    // an empty one so that the old header is still cleared and the light theme is
                    // applied.
                    applyTopicHeader(result != null ? result : new CommonFeedResult());
                    // An empty first page switches to the recommendation feed and sends the
                    // no-content exposure; emptyResult makes later pages come from that feed too.
                    if (result == null || result.viewContainer == null || result.viewContainer.isEmpty()) {
                        emptyResult = true;
                        loadRecommendList(0);
                        openRedPacketDialog();
                        return;
                    }

                    recyclerView.onRefreshComplete();
                    recyclerView.callReport();
                    adapter.setData(result.viewContainer);
                    showContent();
                } else {
                    recyclerView.onRefreshComplete();
                    // A null later page pauses auto loading, while a non-null page is appended
                    // even when its container is empty.
                    if (result != null) {
                        adapter.appendData(result.viewContainer);
                    } else {
                        recyclerView.pauseAutoLoading();
                    }
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (action == 0) {
                    // The no-content exposure event is sent on every failed refresh, before the
                    // fallback is chosen.
                    openRedPacketDialog();
                    // Only this code and the login error end the refresh here. Every other failure
                    // falls back to the recommendation feed; a failure on a later page only steps
                    // the page back.
                    if (e.getCode() == 10003) {
                        recyclerView.onRefreshComplete();
                        showEmptyState();
                    } else if (e.getCode() == ThorCode.ACCOUNT_ERROR_NEED_LOGIN.getCode()) {
                        recyclerView.onRefreshComplete();
                        showRequestError(e);
                    } else {
                        emptyResult = true;
                        loadRecommendList(0);
                    }
                } else {
                    page--;
                }
            }
        });
    }

    /**
     * The first page restarts at page 1 with limit 20; later pages advance the shared page and use
     * pageLimit, so after the first recommendation page the next request is page 2 with limit 16.
     */
    private void loadRecommendList(final int action) {
        if(action == 0){
            page = 1;
        }else{
            page++;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("limit", action == 0 ? 20 : pageLimit);
        ThorManager.getInstance().getService(FaithService.class).recPraiseContent(params, new ThorCallback<RecFeedResult>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, RecFeedResult result) {
                // The refresh indicator ends on any success here, for first and later pages.
                recyclerView.onRefreshComplete();
                if(result != null) {
                    // Called with whether this is the first page, before viewContainer is read
                    // below.
                    result.parseFeedList(action == 0);
                }
                if (action == 0) {
                    // An empty first recommendation page leaves nothing to show, so the empty
                    // state is displayed.
                    if (result == null || result.viewContainer == null || result.viewContainer.isEmpty()) {
                        emptyResult = true;
                        showEmptyState();
                        return;
                    }
                    adapter.setData(result.viewContainer);
                    showContent();
                } else {

                    if (result != null) {
                        adapter.appendData(result.viewContainer);
                    } else {
                        recyclerView.pauseAutoLoading();
                    }
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // A failed first page shows the empty state; a failed later page steps the counter
                // back so the next attempt asks for the same page again.
                if (action == 0) {
                    showEmptyState();
                } else {
                    page--;
                }
            }
        });
    }

    @Override
    public void onViewRecreated(View view, Bundle savedInstanceState) {
        super.onViewRecreated(view, savedInstanceState);
        // The rebuilt view gets the feed tab selected again.
        tabView.setCurrentPosition(SearchTabConfig.SAYING_TAB);
    }

    /**
     * Removes every header child except index 0 so that repeated refreshes do not stack headers,
     * then resets the header behavior; both steps run even when the fragment is no longer added.
     * Topic views take precedence over the star view, and the star view over the star topic card;
     * with none of them the background is hidden and the light theme is applied.
     */
    private void applyTopicHeader(CommonFeedResult result) {
        //清空头部
        while (headerContainer.getChildCount() > 1) {
            headerContainer.removeViewAt(1);
        }

        headerBehavior.resetHeader();

        //activity不存在直接return
        if (!isAdded()) {
            return;
        }

        boolean newBg = false;
        // A new background is used when the theme gives either a banner image URL or a start
        // color.
        if (result.topicBackGroundView != null) {
            if (!TextUtils.isEmpty(result.topicBackGroundView.bannerUrl) || !TextUtils.isEmpty(result.topicBackGroundView.mainStartBgColor)) {
                newBg = true;
            }
        }
        boolean hasTopic = false;
        View topicView = null;
        if (result.topicViews != null && !result.topicViews.isEmpty() ) {
            hasTopic = true;
            topicView = createTopicBanner(result.topicViews, newBg);
            headerContainer.addView(topicView);
        } else if (result.starView != null) {
            hasTopic = true;
            StarInfoView infoView = new StarInfoView(getContext());
            // The banner is null when the star view has no topic banner; the info view is told
            // whether a banner sits above it.
            topicView = createTopicBanner(result.starView.topicBanner, newBg);
            if (topicView != null) {
                headerContainer.addView(topicView);
            }
            infoView.setStarInfo(result.starView, filterInfo, newBg, topicView != null);
            headerContainer.addView(infoView);
        } else if (result.starTopicActivityView != null) {
            hasTopic = true;
            StarTopicCard card = new StarTopicCard(getContext());
            card.setData(result.starTopicActivityView);
            headerContainer.addView(card);
            // newBg can be reassigned above, so it is copied into an effectively final local for
            // the lambda.
            boolean fadeEnabled = newBg;
            // Posting defers the call until after the card is laid out, so that
            // headerContainer.getHeight() includes the new card.
            headerContainer.post(() -> setLoadingVisible(fadeEnabled));
            try {
                // Sets a white-to-light-gray placeholder with no corner radius; a failure is
                // caught and only logged.
                bgImage.setPlaceHolderImg(createGradientBackground(
                        new int[]{Color.parseColor("#ffffff"), Color.parseColor("#f8f8f8")},
                        AppUtil.DensityUtil.dip2px(getContext(), 0)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (hasTopic) {
            // The background image is shown only when a topic header exists and the theme gives a
            // banner or a color.
            if (newBg) {
                bgImage.setVisibility(View.VISIBLE);
                applyThemeColors(true, result.topicBackGroundView);
                if (!TextUtils.isEmpty(result.topicBackGroundView.bannerUrl)) {
                    bgImage.load(result.topicBackGroundView.bannerUrl);
                }
                if (!TextUtils.isEmpty(result.topicBackGroundView.mainStartBgColor)) {
                    try {
                        // Both the start and end colors are parsed; if either fails, the exception
                        // is caught and the placeholder gradient is skipped while the banner image
                        // still loads.
                        int[] colors = new int[]{
                                Color.parseColor(result.topicBackGroundView.mainStartBgColor),
                                Color.parseColor(result.topicBackGroundView.mainEndBgColor)
                        };
                        bgImage.setPlaceHolderImg(createGradientBackground(colors,
                                AppUtil.DensityUtil.dip2px(getContext(), 0)));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Adds a 12dp strip at the bottom of the header, under the themed background.
                View splitView = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        AppUtil.DensityUtil.dip2px(getContext(), 12)
                );
                splitView.setBackgroundResource(R.drawable.wdb_search_bg_top_rect);
                headerContainer.addView(splitView, lp);
            } else {
                bgImage.setVisibility(View.GONE);
                applyThemeColors(false, null);
            }
        } else {
            bgImage.setVisibility(View.GONE);
            applyThemeColors(false, null);
        }
        // Fade mode is on for any topic header, and its second flag is on only when that header
        // also has the new background.
        headerBehavior.setFadeMode(hasTopic, hasTopic && newBg);
    }

    /**
     * The title threshold is the header height minus 130dp; for example, a 400px header at density
     * 3 gives 400 - 390 = 10px. In dark mode, fading is enabled, the tab bar is linked to the
     * title behavior and the foreground view is hidden.
     */
    private void setLoadingVisible(boolean dark) {
        int h = headerContainer.getHeight() - AppUtil.DensityUtil.dip2px(getContext(), 130);
        titleBehavior.setThreshold(0, h, dark);
        titleBehavior.setFadeEnabled(dark);

        if (dark) {
            tabbarBehavior.searchTitleBehavior = titleBehavior;
            getView().findViewById(R.id.foreground).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a rectangular linear gradient from the given colors, with the corner radius given in
     * pixels.
     */
    private GradientDrawable createGradientBackground(int[] color, int corner) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(corner);
        gradientDrawable.setColors(color);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setGradientCenter(0.75f, 0.75f);
        return gradientDrawable;
    }

    /**
     * Returns null for a null or empty list, which callers must handle; the banner is built with
     * the application context rather than the activity.
     */
    private View createTopicBanner(List<SearchItem> topics, boolean newBg) {
        if (topics != null && !topics.isEmpty()) {
            SearchNewBanner banner = new SearchNewBanner(AppUtil.getAppContext());
            banner.setTopicView(topics, filterInfo, newBg);
            return banner;
        }
        return null;
    }

    @Override
    protected void showEmptyState() {
        super.showEmptyState();
        // Replaces the base empty state with one that carries this tab's no-results message.
        loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.empty().setErrorContent("啊哦～非常抱歉，没有找到相关结果"));
    }

    /**
     * Sends only an item exposure event with noContent "1" under id 2201 for the results page.
     */
    private void openRedPacketDialog() {
        NullMap<String, String> params = new NullMap<>();
        params.put("noContent", 1 + "");
        UTUtil.commitItemExposure(2201, params, "SS_results");
    }

    /**
     * Dark mode makes the tab strip and placeholder transparent so the background image shows
     * through. Missing tab colors are written back into the theme object as white and 60% white,
     * and a parse failure skips both color setters.
     */
    private void applyThemeColors(boolean dark, RespSearchItemResult.ThemeData theme) {
        searchTabView.setBackgroundColor(dark ? Color.TRANSPARENT : Color.WHITE);
        placeholderView.setBackgroundColor(dark ? Color.TRANSPARENT : Color.WHITE);
        if (dark && theme != null) {
            if (theme.tabSelectedColor == null) {
                theme.tabSelectedColor = "#FFFFFFFF";
            }
            if (theme.tabUnselectedColor == null) {
                theme.tabUnselectedColor = "#99FFFFFF";
            }

            try {
                titleBehavior.setActiveColor(Color.parseColor(theme.tabSelectedColor));
                tabbarBehavior.setTabColor(Color.parseColor(theme.tabSelectedColor), Color.parseColor(theme.tabUnselectedColor));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The dark flag reaches both behaviors on every path, even when no theme was passed.
        tabbarBehavior.setDarkTheme(dark);
        titleBehavior.setDarkTheme(dark);
        if (dark) {
            // In dark mode this fragment listens to title state changes; in light mode the
            // listener is removed and the state is set back to 0 right away.
            titleBehavior.setListener(this);
        } else {
            titleBehavior.setListener(null);
            onStateChanged(0);
        }
    }
}
