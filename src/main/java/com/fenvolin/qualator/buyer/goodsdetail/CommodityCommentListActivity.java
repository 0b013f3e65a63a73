/*
 * Shows one item's buyer experiences and comments in a pull-up paged list, with a filter header,
 * exposure reporting and a bottom action bar. onCreate reads launch parameters, builds the views
 * and starts either the experience load or, when a tag id was passed, a comment load. The first
 * experience page then starts the first comment page, so both fill one adapter. Page counters, the
 * chosen filter and the split state live in fields that the load callbacks, the pull-up listener
 * and iconClick all read and reset. The bottom bar uses the goods detail and tracker held by
 * GoodsDetailDataManager, attached in onCreate and detached in onDestroy, and MessageBus events
 * keep it in step with SKU and favorite changes.
 */
package com.fenvolin.qualator.buyer.goodsdetail;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.event.GoodsCollectEvent;
import com.fenvolin.qualator.buyer.goodsdetail.adapter.CommodityCommentAdapter;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.BuyerExperienceResponse;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailResponse;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.comment.BaseCommentItem;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.comment.GoodsCommentDetailBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.comment.GoodsCommentFootBean;
import com.fenvolin.qualator.buyer.goodsdetail.manager.GoodsDetailDataManager;
import com.fenvolin.qualator.buyer.goodsdetail.manager.GoodsDetailUtTracker;
import com.fenvolin.qualator.buyer.goodsdetail.service.GoodsDetailRequester;
import com.fenvolin.qualator.buyer.goodsdetail.request.BuyerExperienceRequestInGood;
import com.fenvolin.qualator.buyer.goodsdetail.view.GoodsBottomView;
import com.fenvolin.qualator.buyer.model.commodity.CommodityCommentBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityCommentItemStatus;
import com.fenvolin.qualator.buyer.model.commodity.CommodityCommentTag;
import com.fenvolin.qualator.buyer.request.CommodityCommentRequest;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.ut.UtReporter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.vap.api.commserver.CommonService;
import com.fenvolin.qualator.buyer.view.ShrinkFlowLayout;
import com.fenvolin.qualator.buyer.widget.WDLoadingLayout;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.messager.core.MessageEvent;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.transaction.event.SkuEvent;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.wdimage.imagelib.fetch.FrescoPauseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the header's IconClickListener, so filter taps from shrinkFlowLayout arrive in
 * iconClick.
 */
public class CommodityCommentListActivity extends DefaultActivity implements
        ShrinkFlowLayout.IconClickListener{

    private String itemId;
    private String shopId;

    private WdRecyclerView recyclerView;
    private View statusView;
    private ShrinkFlowLayout shrinkFlowLayout;

    private int defCommentCount;    //通过 过滤 后的评论数量
    private int filterCommentCount;  // 不经过 过滤 的评论数量
    private int commentType = 0;//评论类型标签
    /**
     * Custom tag filter now applied; 0 means none, and then pull-up paging uses commentType
     * instead.
     */
    private int tagId;
    /**
     * Server tags in header order; the header position p (p >= 6) maps to element p - 6, which
     * iconClick and getTagName rely on.
     */
    private List<CommodityCommentTag> commentTags = new ArrayList<>();
    private CommodityCommentAdapter commentAdapter;
    /**
     * Next page to request for each list; both start at 1 and advance only after a response has
     * been handled.
     */
    private int experiencePage = 1;
    private int commentPage = 1;

    private String tagName;
    private String experienceId;
    /**
     * No method assigns it, so it stays 0 and is passed as the comment type when experiences lead
     * into comments.
     */
    private int experienceType = 0;
    private String expTag = "1";
    private WDLoadingLayout loadingLayout;
    private GoodsBottomView bottomView;
    private GoodsDetailUtTracker detailController;
    private GoodsDetailResponse goodsDetail;
    private SkuEvent skuEvent;
    private LinearLayout errorView;
    /**
     * Tail of a split page, held back until the user taps the expand footer.
     */
    private List<GoodsCommentDetailBean> pendingComments;

    // 空页面
    private ImageView emptyImage;
    private TextView emptyText;

    /**
     * Registers for MessageBus routes at construction, before onCreate, so events can arrive
     * before bottomView exists; both handlers check it for null.
     */
    public CommodityCommentListActivity(){
        super();
        MessageBus.getInstance().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_goods_comment_list);

        if(mParams != null){
            itemId = mParams.get("itemId");
            shopId = mParams.get("shopId");
            expTag = mParams.get("expTag");
            tagName = mParams.get("tagName");
            // A missing or empty tagId means no custom tag filter.
            if(!TextUtils.isEmpty(mParams.get("tagId"))) {
                tagId = Integer.parseInt(mParams.get("tagId"));
            }else {
                tagId = 0;
            }
            experienceId = mParams.get("experienceId");
        }

        if (TextUtils.isEmpty(itemId)) {
            finish();
        }


        initViews();
        initRecyclerView();

        // With no tag, experiences load first and their callback starts the comment load; with a
        // tag, only comments are requested, with type 0 and that tag.
        if(tagId == 0 && experienceType == 0){
            loadExperiences(false, true);
        }else {
            loadingLayout.showLoading((WDLoadingLayout.OnReloadListener) null);
            loadComments(false,true,0,tagId);
        }

        GoodsDetailDataManager.getInstance().attach();
    }

    private void initRecyclerView() {
        commentAdapter = new CommodityCommentAdapter(this);
        // Tapping more experiences logs a click with type 0 and appends the next experience page.
        commentAdapter.setOnLoadMoreExperienceListener(new CommodityCommentAdapter.OnLoadMoreExperienceListener() {
            @Override
            public void onLoadMore() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", "0");
                WDUT.commitClickEvent("comment_more", map);
                loadExperiences(true, true);
            }
        });
        commentAdapter.setOnExpandCommentListener(new CommodityCommentAdapter.OnExpandCommentListener() {
            @Override
            public void onExpand() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", "1");
                WDUT.commitClickEvent("comment_more", map);

                // The expand footer is the last adapter item, so removing index size - 1 drops it
                // before the held-back comments are appended; onRefreshComplete lets pull-up
                // paging run again after the split paused it.
                recyclerView.onRefreshComplete();
                commentAdapter.remove(commentAdapter.getData().size()-1);
                // 影藏末尾加载更多列表项
                commentAdapter.addComments(pendingComments);
            }
        });
        recyclerView.setAdapter(commentAdapter);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {

            }

            @Override
            public void onPullUpToRefresh() {
                // A custom tag overrides the type filter, matching how iconClick sends the first
                // request for that filter.
                if(tagId == 0) {
                    loadComments(true, true, commentType,0);
                }else {
                    loadComments(true, true, 0,tagId);
                }
            }
        });
        recyclerView.addItemDecoration(new LinearLayoutItemDecoration(this){
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Gives every item a 9 pixel gap below it and no other offset.
                outRect.set(0,0,0,9);
            }
        });
    }


    /**
     * 初始化评论个数多于10的页面布局
     *
     * @param stats
     * @param tags
     */
    private void reloadHeadView(CommodityCommentItemStatus stats, List<CommodityCommentTag> tags) {
        // Label order is fixed: positions 0 to 5 are all, good, medium, bad, with images and
        // follow-up, then one per server tag, so a tapped position matches the type number
        // loadComments sends.
        List<String> tagList = new ArrayList<String>();

        String fineComment = "好评(" + stats.getGood() + ")";
        String normalComment = "中评(" + stats.getMedium() + ")";
        String badComment = "差评(" + stats.getBad() + ")";
        tagList.add("全部");
        tagList.add(fineComment);
        tagList.add(normalComment);
        tagList.add(badComment);
        tagList.add("晒图(" + stats.getImg() + ")");
        tagList.add("追评(" + stats.getAppend() + ")");
        if(tags != null && tags.size() > 0){
            for(CommodityCommentTag temp:tags){
                tagList.add(temp.getTagName() + "(" + temp.getTagNum() + ")");
                // Tags are appended, so this must run once per list; the caller guards it with the
                // header count.
                commentTags.add(temp);
            }

        }
        shrinkFlowLayout.setTags(tagList,tagName);
        // Hides the image and follow-up filters by their positions 4 and 5 when their counts are
        // zero.
        if (stats.getImg() == 0) {
            shrinkFlowLayout.hideItem(4);
        }
        if (stats.getAppend() == 0) {
            shrinkFlowLayout.hideItem(5);
        }
        recyclerView.addHeaderView(shrinkFlowLayout);
    }

    /**
     * 加载买家体验
     */
    private void loadExperiences(final boolean isLoadMore, boolean isSilent) {
        // Non-silent first loads, from the header's all filter, show the status view and clear the
        // list; silent first loads, from onCreate, reset the page and show the full loading
        // layout. Load-more calls do neither.
        if(!isSilent) {
            if (!isLoadMore) {
                statusView.setVisibility(View.VISIBLE);
                commentAdapter.clearData();
            }
        }else {
            if(!isLoadMore) {
                experiencePage = 1;
                loadingLayout.showLoading((WDLoadingLayout.OnReloadListener) null);
            }
        }

        // Drops the empty-state footer so it does not stay under new results.
        if(recyclerView.getFootLayoutCount()>0){
            recyclerView.removeFooterView(errorView);
        }

        BuyerExperienceRequestInGood request = new BuyerExperienceRequestInGood();
        // Requested by experienceId rather than itemId, five per page.
        request.itemId = experienceId;
        request.page = experiencePage;
        request.pageSize = 5;

        GoodsDetailRequester.getInstance().requestBuyerExperience(request, new VapCallback() {
            @Override
            public void onResponse(Object result) {
                handleExperiences((BuyerExperienceResponse) result);
            }

            @Override
            public void onError(Status status) {

                // If the first experience page fails, comments are still loaded so the screen is
                // not left empty; a failed later page is ignored and the counter stays.
                if(experiencePage ==1) {
                    loadComments(false, true, experienceType, tagId);
                    statusView.setVisibility(View.GONE);
                }
            }

            private void handleExperiences(BuyerExperienceResponse result) {

                // Experiences are tagged type 1, which reportExposure reports as type 0.
                if (experiencePage > 1) {
                    for (int i = 0; i < result.experienceList.size(); i++) {
                        result.experienceList.get(i).type = 1;
                    }
                    commentAdapter.addExperiences(result.experienceList, result.hasNext,false);
                }else {
                    statusView.setVisibility(View.GONE);
                    // loadComments is called before addExperiences because its first-page path
                    // clears the adapter at once; in the other order the experiences just added
                    // would be wiped.
                    loadComments(false, true,experienceType,tagId);
                    for (int i = 0; i < result.experienceList.size(); i++) {
                        result.experienceList.get(i).type = 1;
                    }
                    commentAdapter.addExperiences(result.experienceList, result.hasNext, true);
                }

                // Advances after any handled response, even one with an empty list.
                experiencePage ++;

            }

        });
    }

    /**
     * Requests one page of 20 comments with a type filter, 0 to 5 as in the header, and a custom
     * tag id, 0 for none. A call that is not load-more restarts at page 1 and clears the adapter,
     * experiences included; isSilent only controls the status view.
     */
    private void loadComments(final boolean isLoadMore, boolean isSilent, final int type, final int tag) {
        if (!isLoadMore) {
            commentPage =1;
            commentAdapter.clearData();
        }

        if(!isSilent) {
            statusView.setVisibility(View.VISIBLE);
        }
        if(recyclerView.getFootLayoutCount()>0){
            recyclerView.removeFooterView(errorView);
        }
        CommodityCommentRequest request = new CommodityCommentRequest();
        request.setPage(commentPage);
        request.setLimit(20);
        request.setItemId(itemId);
        request.setType(type);
        request.setTagId(tag);
        VapClient.getInstance().getItemCommentList(request, new ActivityVapCallback(this) {
            @Override
            protected void onActivityResponse(Object result) {
                handleComments((CommodityCommentBean) result);
            }

            @Override
            protected void onActivityError(Status status) {
                // Resets the header's clicked state only for first-page requests, the ones started
                // by a filter tap or the initial load.
                if (!isLoadMore) {
                    shrinkFlowLayout.setIconIsClicked(false);
                }

                // The empty view appears only when nothing, experiences included, is in the list.
                if(commentAdapter.getCount() == 0){
                    showEmptyView();
                }else {
                    loadingLayout.hideLoading();
                }
            }

            protected void handleComments(CommodityCommentBean result) {
                // On an empty first page, pull-up loading stops; experiences already shown stay
                // and only the loading layout is hidden.
                if (!isLoadMore) {
                    shrinkFlowLayout.setIconIsClicked(false);
                    // 打开评论列表页界面，可能为0
                    if (result == null || result.itemComments == null || result.itemComments.isEmpty()) {
                        recyclerView.pauseAutoLoading();
                        if(commentAdapter.getCount() == 0){
                            showEmptyView();
                        }else {
                            loadingLayout.hideLoading();
                        }
                        return;
                    }
                    //更新普通评论的条数
                    defCommentCount = result.defCommentCount;
                    // Both counts are stored only from first pages; later pages reuse them in
                    // isSplitPage and the split index.
                    filterCommentCount = result.filterCommentCount;
                    commentAdapter.setDefCommentCount(result.getDefCommentCount());
                    CommodityCommentItemStatus curStatus = result.itemCommentStats;
                    List<CommodityCommentTag> tags = result.itemCommentTagList;
                    //评论多于10条时加载头部
                    if (curStatus != null && curStatus.total > 10 && recyclerView.getHeaderLayoutCount() <= 0) {
                        // The header-count check keeps the header and commentTags from being built
                        // again when a later filter tap returns a first page.
                        reloadHeadView(curStatus,tags);
                    }
                    // Comments are tagged type 3, which reportExposure reports with an empty type.
                    for (int i = 0; i < result.itemComments.size(); i++) {
                        result.itemComments.get(i).type = 3;
                    }

                    // When the boundary filterCommentCount - defCommentCount falls inside this
                    // page, only the items before it are shown and the rest wait behind a type 4
                    // footer. Example: 25 and 10 on page 1 give split index 25 - 0 - 10 = 15, so
                    // items 0 to 14 are added, items 15 onward go to pendingComments, and auto
                    // loading pauses until onExpand.
                    if(isSplitPage()) {
                        try {
                            recyclerView.pauseAutoLoading();
                            commentAdapter.addComments(result.itemComments.subList(0, filterCommentCount - (commentPage - 1) * 20 - defCommentCount));
                            pendingComments = result.itemComments.subList(filterCommentCount - (commentPage - 1) * 20 - defCommentCount, result.itemComments.size());
                            GoodsCommentFootBean footBean = new GoodsCommentFootBean();
                            footBean.type = 4;
                            commentAdapter.addFootItem(footBean);
                        }catch(Exception e){

                        }
                    }else {
                        // Without a split, the whole page is added and pull-up paging is re-armed.
                        commentAdapter.addComments(result.itemComments);
                        recyclerView.onRefreshComplete();

                    }
                }else {
                    // An empty later page ends the list: auto loading pauses and the existing
                    // items stay.
                    if (result == null || result.itemComments == null || result.itemComments.isEmpty()) {
                        recyclerView.pauseAutoLoading();
                        if(commentAdapter.getCount() == 0){
                            showEmptyView();
                        }
                        return;
                    }
                    for (int i = 0; i < result.itemComments.size(); i++) {
                        result.itemComments.get(i).type = 3;
                    }
                    // Same split as on the first page, using the counts stored from it; 45 and 10
                    // reach the boundary on page 2 with split index 45 - 20 - 10 = 15.
                    if(isSplitPage()) {
                        try {
                            recyclerView.pauseAutoLoading();
                            commentAdapter.addComments(result.itemComments.subList(0, filterCommentCount - (commentPage - 1) * 20 - defCommentCount));
                            pendingComments = result.itemComments.subList(filterCommentCount - (commentPage - 1) * 20 - defCommentCount, result.itemComments.size());
                            GoodsCommentFootBean footBean = new GoodsCommentFootBean();
                            footBean.type = 4;
                            commentAdapter.addFootItem(footBean);
                        }catch(Exception e){

                        }
                    }else {
                        commentAdapter.addComments(result.itemComments);
                        recyclerView.onRefreshComplete();
                    }
                }
                statusView.setVisibility(View.GONE);
                loadingLayout.hideLoading();
                // Reached only after a non-empty page; empty pages return above without advancing.
                commentPage ++;

            }
        });
    }

    /**
     * True when the index filterCommentCount - defCommentCount lies in the current page, that is
     * (commentPage - 1) * 20 < index <= commentPage * 20, with defCommentCount and the index both
     * positive. Example: 25 and 10 give index 15, true on page 1 and false on page 2, since 25 -
     * 20 = 5 is not above 10.
     */
    private boolean isSplitPage() {

        if (filterCommentCount-commentPage*20<=defCommentCount && filterCommentCount-(commentPage-1)*20>defCommentCount
                &&defCommentCount>0 && filterCommentCount-defCommentCount >0 ) {

            return true;
        }

        return false;

    }


    /**
     * 初始化view
     */
    private void initViews() {
        statusView = findViewById(R.id.status_view_nobg);
        shrinkFlowLayout = new ShrinkFlowLayout(this, 2);
        shrinkFlowLayout.setIconItemClick(this);
        recyclerView = (WdRecyclerView) findViewById(R.id.recycler_view);
        // Only pull-up at the list end is enabled, which is why onPullDownToRefresh is empty.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);

        // When the list triggers a report for an index range, the items in that range are sent as
        // exposures.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int i, int i1) {
                reportExposure(EXPOSURE, i, i1);
            }
        }, TRIGGER_REPORT_WHAT);
        new FrescoPauseHelper.RecycleViewHelper(recyclerView.getContentView());
        loadingLayout = (WDLoadingLayout) findViewById(R.id.loading_layout);
        bottomView = (GoodsBottomView) findViewById(R.id.bottom_view);

        // The tracker and goods detail come from the shared GoodsDetailDataManager, so the bottom
        // bar acts on the same item; goodsDetail may be null and is checked before use here and in
        // toShopCart.
        detailController = GoodsDetailDataManager.getInstance().getTracker();

        goodsDetail = GoodsDetailDataManager.getInstance().getGoodsDetail();
        bottomView.bindData(goodsDetail, detailController);
        if (goodsDetail != null && goodsDetail.getCurrentUserInfo() != null) {
            bottomView.setFavoriteStatus(goodsDetail.getCurrentUserInfo().getIsItemFavorite() == 1);
        }
        bottomView.setSkuEvent(GoodsDetailDataManager.getInstance().getSkuEvent());

        // Inflated once without a parent and reused by showEmptyView as the list footer.
        errorView = (LinearLayout) View.inflate(this,R.layout.view_comment_error_view,null);
        emptyImage = (ImageView) errorView.findViewById(R.id.empty_img);
        emptyText = (TextView) errorView.findViewById(R.id.empty_text);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(detailController != null){
            // Marks this screen as link source 2, which changeLoginStatusNotify checks before
            // replaying an action after login.
            detailController.setLinkSource(2);
        }
        updateTrackingProperties();
    }

    private void updateTrackingProperties() {
        HashMap<String, String> properties = new HashMap<String, String>();
        // Only non-empty values are sent as page properties.
        if (!TextUtils.isEmpty(itemId)) {
            properties.put("itemId", itemId);
        }
        if (!TextUtils.isEmpty(shopId)) {
            properties.put("shopId", shopId);
        }
        if (!TextUtils.isEmpty(expTag)) {
            properties.put("expTag", expTag);
        }
        WDUT.updatePageProperties(properties);
    }

    @Override
    public void iconClick(int position) {
        // Each tap resets both page counters so the new filter starts at page 1.
        commentType = position;
        experiencePage = 1;
        commentPage = 1;
        // Positions 0 to 5 are the fixed filters: 0 reloads experiences and then comments, 1 to 5
        // request comments by type with no tag. tagId is cleared after the call, which already
        // took its tag argument, so later pull-ups use commentType.
        if (position < 6) {
            Map<String, String> map = new HashMap<String, String>();
            if (position == 0) {
                loadExperiences(false,false);
            }else {
                loadComments(false, false, position,0);
            }
            tagId = 0;
            map.put("tagName", getTagName(position));
            WDUT.commitClickEvent("item_comment_tag", map);
        } else {
            // Positions from 6 map to commentTags in header order; the type is sent as 0 with that
            // tag id as the filter.
            tagId = commentTags.get(position-6).getTagId();
            Map<String, String> map = new HashMap<String, String>();
            loadComments(false, false, 0,commentTags.get(position-6).getTagId());
            map.put("tagName", getTagName(position));
            WDUT.commitClickEvent("item_comment_tag", map);

        }
    }

    /**
     * Maps a header position to its label for click logging: 0 to 5 are fixed, 6 and up are read
     * from commentTags, and negative positions give an empty string.
     */
    public String getTagName(int commentType) {
        String tagName = "";
        switch (commentType) {
            case 1:
                tagName = "好评";
                break;
            case 2:
                tagName = "中评";
                break;
            case 3:
                tagName = "差评";
                break;
            case 4:
                tagName = "晒图";
                break;
            case 5:
                tagName = "追评";
                break;
            case 0:
                tagName = "全部";
                break;
            default:
                if(commentType >= 6){
                    tagName = commentTags.get(commentType-6).getTagName();
                }
                break;
        }
        return tagName;
    }

    /**
     * Exposure event id, and the value passed with the list's report listener.
     */
    private static final int EXPOSURE = 2201;
    private static final int TRIGGER_REPORT_WHAT = 500;

    /**
     * Adds one exposure per adapter item from fromIndex up to, not including, toIndex, stopping at
     * the adapter size. The map is cleared for each item and filled with the item id, a fixed name
     * and a type of 0 for experiences or empty for comments; other item types get no type key. It
     * is then committed once under EXPOSURE with the last item's properties.
     */
    private void reportExposure(int event, int fromIndex, int toIndex) {
        final NullMap<String, String> properties = new NullMap<>();
        for (int i = fromIndex; i < toIndex && i < commentAdapter.getCount(); i++) {
            properties.clear();
            properties.put("itemId", itemId);
            properties.put("name", "comment");
            if (((BaseCommentItem) commentAdapter.getItem(i)).type == 1) {
                properties.put("type", "0");
            }else if(((BaseCommentItem)commentAdapter.getItem(i)).type == 3){
                properties.put("type", "");
            }
            UtReporter.addExposure(event, properties);
        }
        UtReporter.commitExposure(EXPOSURE, properties, WDUT.getCurPage());
    }

    /**
     * Shows the no-comment image and text as the list footer; the footer is removed first so
     * repeated calls do not stack it, and both loading indicators are hidden.
     */
    private void showEmptyView(){
        errorView.setVisibility(View.VISIBLE);
        emptyText.setText("暂无评价");
        emptyImage.setImageResource(R.drawable.wdb_no_comment_img);
        if(recyclerView.getFootLayoutCount()>0){
            recyclerView.removeFooterView(errorView);
        }
        recyclerView.addFooterView(errorView);
        statusView.setVisibility(View.GONE);
        loadingLayout.hideLoading();
    }


    /**
     * Stores the selected SKU and hands it to the bottom bar once that exists.
     */
    @WDSubscribe(route = "sku_select")
    public void onSkuSelectEvent(MessageEvent event) {
        Log.e("jdoe", "event_sku_select_in_goodsDetail");
        skuEvent = (SkuEvent) event.getData();
        if (bottomView != null) {
            bottomView.setSkuEvent(skuEvent);
        }
    }

    /**
     * Mirrors the favorite state from a goods_collect event; events that arrive before initViews
     * are dropped.
     */
    @WDSubscribe(route = "goods_collect")
    public void onGoodsCollect(MessageEvent event) {
        GoodsCollectEvent messageEvent = (GoodsCollectEvent) event.getData();
        if (bottomView == null) {
            return;
        }
        if (messageEvent.isCollected) {
            bottomView.setFavoriteStatus(true);
        } else {
            bottomView.setFavoriteStatus(false);
        }
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        super.changeLoginStatusNotify(status);

        // After a login, the tracker's pending operation is replayed only when it was started from
        // this screen, which onResume marks as link source 2; other statuses or a missing tracker
        // do nothing.
        if (status == null || status != LoginStatusNotificationCenter.STATUS.LOGIN_STATUS || detailController == null) {
            return;
        }

        int target = detailController.getOperateType();
        int source = detailController.getLinkSource();

        // 添加购物车
        if (target == 1 && source == 2) {
            // This action is posted with a 1000 ms delay instead of running at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomView.addToCart(true);
                }
            }, 1000);
        }
        // 添加收藏
        else if (target == 3 && source == 2) {
            bottomView.toggleCollect();
        }
        // 在线客服
        else if (target == 5 && source == 2) {
            bottomView.contactSeller(false);

        }else if (target == 2 && source == 2) {
            toShopCart();
        }
    }

    /**
     * 跳转购物车
     */
    public void toShopCart() {
        if (goodsDetail == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("itemid", goodsDetail.getItemInfo().getBaseItemInfo().getItemId());
        WDUT.commitClickEvent("item_cart", map);

        detailController.recordCartClick(2);
        if (AppUtil.checkLogin(this, null)) {
            CommonService.cart();
        }

    }

    /**
     * Releases the shared detail data attached in onCreate and the MessageBus registration made in
     * the constructor.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GoodsDetailDataManager.getInstance().detach();
        MessageBus.getInstance().unregister(this);
    }
}
