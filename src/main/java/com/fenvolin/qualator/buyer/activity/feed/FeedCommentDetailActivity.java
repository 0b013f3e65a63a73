/*
 * Shows one feed item as a list header followed by pages of its comments, plus a reply bar for
 * posting a new comment. Loading runs through the retry action handed to the loading layout in
 * onStart and through pull-down refresh; both go to loadFeedDetail(true), whose result reaches
 * showFeedDetail, which rebuilds the header and then calls loadComments(1). The page field holds
 * the next comment page, so pull-up requests it and each non-empty response advances it. A
 * successful new comment reloads from page 1. The activity listens on the
 * "feed_comment_call_reply" route to open the reply input, and finish posts the current comment
 * count on "feed_comment_num".
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.FeedCommentAdapter;
import com.fenvolin.qualator.buyer.model.feed.AddFeedCommentBean;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.FeedCommentsBean;
import com.fenvolin.qualator.buyer.model.feed.FeedMessageCommentNum;
import com.fenvolin.qualator.buyer.model.feed.FeedOneCommentBean;
import com.fenvolin.qualator.buyer.model.feed.FollowFeedBeanVap;
import com.fenvolin.qualator.buyer.model.feed.SupportTweetFeedBeanVap;
import com.fenvolin.qualator.buyer.request.feed.AddFeedCommentRequest;
import com.fenvolin.qualator.buyer.request.feed.FeedCommentsRequest;
import com.fenvolin.qualator.buyer.request.feed.FeedDetailParam;
import com.fenvolin.qualator.buyer.request.feed.SubCommentsRequest;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.feed.CommentInputManager;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.widget.WDLoadingLayout;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.messager.core.MessageEvent;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.tool.WindowSoftInputManager;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with MessageBus from construction until onDestroy so that callCommentReply can
 * receive route events.
 */
public class FeedCommentDetailActivity extends DefaultActivity implements OnRefreshListener{

    private WdRecyclerView recyclerView;
    private WDLoadingLayout loadingLayout;
    private TextView replyView;
    private ViewGroup replyLayout;
    private FeedCommentAdapter adapter;
    // input data
    private String shopId;
    private String feedId;
    /**
     * Taken from the author info of the last SupportTweetFeedBeanVap detail. Used by
     * openAuthorInput and reported as the page's shopId, so it stays null until such a detail
     * loads.
     */
    private String authorShopId;
    private String authorName;
    /**
     * Next comment page to request. loadComments sets it, and every non-empty response adds one.
     */
    private int page = 1;
    /**
     * Copied from the feed detail. A value of 0 makes onResume leave out the "type" page property.
     */
    private int frontType;

    public FeedCommentDetailActivity() {
        MessageBus.getInstance().register(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageBus.getInstance().register(this);
        setContentView(R.layout.activity_feed_comment_list);
        initViews();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Retrying calls loadFeedDetail(true), which clears the adapter and reloads comments from
        // page 1.
        loadingLayout.startLoading(new WDLoadingLayout.OnRetryListener(){
            @Override
            public void onRetry() {
                loadFeedDetail(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops route events from reaching a destroyed activity.
        MessageBus.getInstance().unregister(this);
        super.onDestroy();
    }

    private void initViews(){
        recyclerView = findViewById(R.id.comment_list);
        loadingLayout = findViewById(R.id.loading);
        replyLayout = findViewById(R.id.reply_layout);
        replyView = findViewById(R.id.tv_reply);
        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplyInput();
            }
        });
    }

    /**
     * Fallback order per field: intent extra, then the first mParams key, then the second. For
     * example, no "shop_id" extra and params {authorId=9} give shopId "9".
     */
    private void initData(){
        shopId = getIntent().getStringExtra("shop_id");
        feedId = getIntent().getStringExtra("feed_id");
        if(mParams != null && mParams.size() > 0) {
            if(TextUtils.isEmpty(shopId)){
                shopId = mParams.get("shop_id");
            }
            if(TextUtils.isEmpty(shopId)){
                shopId = mParams.get("authorId");
            }
            if(TextUtils.isEmpty(feedId)){
                feedId = mParams.get("feed_id");
            }
            if(TextUtils.isEmpty(feedId)){
                feedId = mParams.get("feedId");
            }
        }

        // The adapter captures feedId and shopId here, so both must already be resolved.
        adapter = new FeedCommentAdapter(this, feedId, shopId);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        // 打开预加载
        recyclerView.openPreLoading(10);
        recyclerView.removeDefaultItemDecoration();
        // Only pull-down is enabled at first. handleComments switches to BOTH after a non-empty
        // page 1.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_START);

        adapter.setListener(new FeedCommentAdapter.CommentAdapterListener() {
            @Override
            public void onReply(long commentId,final int position) {
                final SubCommentsRequest request = new SubCommentsRequest();
                request.commentId = commentId;
                request.feedAuthorId = shopId;
                request.setPage(1);
                request.setLimit(20);
                VapClient.getInstance().getSubComments(request, new ActivityVapCallback(FeedCommentDetailActivity.this) {
                    @Override
                    protected void onActivityResponse(Object object) {
                        FeedCommentsBean result = (FeedCommentsBean)object;
                        if(result != null && result.comments != null && !result.comments.isEmpty()) {
                            BaseFeedBean bean = (BaseFeedBean)adapter.getData().get(position);
                            if(bean instanceof FeedOneCommentBean){
                                ((FeedOneCommentBean)bean).subCommentNum++;
                                ((FeedOneCommentBean)bean).subCommentList = result.comments;
                            }
                            adapter.notifyItemChanged(position);
                        }
                    }
                    @Override
                    protected void onActivityError(Status status) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), status);
                    }
                });
            }
            @Override
            public void onLoadMore() {
                // Reloads the detail with firstLoad false, which swaps the header at index 0
                // without touching the comments.
                loadFeedDetail(false);
            }
        });
    }

    /**
     * firstLoad true rebuilds the whole list and restarts comments at page 1. False replaces only
     * the header.
     */
    private void loadFeedDetail(final boolean firstLoad) {
        FeedDetailParam param = new FeedDetailParam();
        param.setAuthorId(shopId);
        param.setFeedId(feedId);
        VapClient.getInstance().getFeedDetail(param, new ActivityVapCallback(FeedCommentDetailActivity.this) {


            @Override
            protected void onActivityResponse(Object object) {
                BaseFeedBean bean = FollowFeedBeanVap.parseBaseFeedBean((JSONObject)object);
                showFeedDetail(bean, firstLoad);
            }
            @Override
            protected void onActivityError(Status status) {
                handleFeedError(status);
            }
        });
    }

    private void showFeedDetail(BaseFeedBean bean, final boolean firstLoad) {
        loadingLayout.showContent();
        replyLayout.setVisibility(View.VISIBLE);
        // A null bean still shows the content and reply bar. Only auto-loading is paused, and the
        // adapter is left as it was.
        if(bean == null){
            recyclerView.pauseAutoLoading();
        } else if(bean instanceof SupportTweetFeedBeanVap){
            SupportTweetFeedBeanVap feedBean = (SupportTweetFeedBeanVap)bean;
            if(feedBean.currentUserInfo != null) {
                // This flag decides whether showReplyInput opens the comment dialog or
                // openAuthorInput.
                CommentInputManager.getInstance().setAuthComment(feedBean.currentUserInfo.hasAuthComment);
            }
            if(feedBean.authorInfo != null) {
                authorShopId = feedBean.authorInfo.shopId;
                authorName = feedBean.authorInfo.authorName;
            }

            this.frontType = feedBean.frontType;
        }
        // show feed detail
        if(bean != null){
            if(firstLoad) {
                adapter.getData().clear();
                adapter.setHeader(bean);
                loadComments(1);
            } else {
                // Assumes a header already sits at index 0 from an earlier first load.
                adapter.getData().set(0, bean);
                adapter.notifyItemChanged(0);
                recyclerView.onRefreshComplete();
            }
        }
    }

    /**
     * A null status only ends the refresh. Code 1604 shows the deleted message. An empty adapter
     * shows the error view. Otherwise the loaded content stays and the error is toasted.
     */
    private void handleFeedError(Status status) {
        // 结束刷新
        recyclerView.onRefreshComplete();
        if(status != null) {
            if(status.getCode() == 1604){
                // notify deleted: 动态已删除
                loadingLayout.showMessage("该动态已被删除", R.drawable.wdb_feed_deleted);
                replyLayout.setVisibility(View.GONE);
            } else if (adapter.isEmpty()) {
                // show error img
                loadingLayout.showError();
                replyLayout.setVisibility(View.GONE);
            } else {
                replyLayout.setVisibility(View.VISIBLE);
                loadingLayout.showContent();
                ToastManager.appDefaultToast(AppUtil.getAppContext(), status);
            }
        }
    }

    /**
     * Requests 20 comments per page, each with one sub-comment. The page argument is stored before
     * the call so that handleComments can advance it.
     */
    private void loadComments(final int page) {
        this.page = page;
        FeedCommentsRequest request = new FeedCommentsRequest();
        try {
            request.feedId = Long.parseLong(feedId);
            request.page = page;
            request.limit = 20;
            request.feedAuthorId = shopId;
            request.subCommentNum = 1;
        } catch (Exception e) {
        }

        VapClient.getInstance().getFeedComment(request, new ActivityVapCallback(this) {
            @Override
            protected void onActivityResponse(Object object) {
                FeedCommentsBean response = (FeedCommentsBean)object;
                handleComments(response);
            }

            // On page 1, if the adapter holds more than the header, it keeps item 0 and drops the
            // rest. It then inserts a BaseFeedBean built with 2002 at position 1, and the comments
            // follow after it.
            protected void handleComments(FeedCommentsBean response) {
                // 结束刷新
                recyclerView.onRefreshComplete();
                // 处理结果
                if (response != null && response.comments != null && !response.comments.isEmpty()) {
                    List list = new ArrayList();
                    list.addAll(response.comments);
                    if (page == 1) {
                        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
                        if(adapter.getContentCount() > 1){
                            // 第一次下拉新数据，保留第一条
                            BaseFeedBean item0 = adapter.getItem(0);
                            adapter.clearComments();
                            adapter.setHeader(item0);
                        }
                        adapter.add(1, new BaseFeedBean(2002));
                        adapter.addData(list);
                        recyclerView.onRefreshComplete();
                    } else {
                        adapter.addData(list);
                        recyclerView.onRefreshComplete();
                    }
                    // Advances the field, not the captured argument. For example, loadComments(1)
                    // with results leaves page 2, and the next pull-up requests page 2.
                    FeedCommentDetailActivity.this.page++;
                } else {
                    // An empty or null page leaves page unchanged and pauses auto-loading.
                    adapter.notifyDataSetChanged();
                    recyclerView.pauseAutoLoading();
                }
            }

            @Override
            protected void onActivityError(Status status) {
                // page is not advanced, so the next pull-up asks for the same page again.
                recyclerView.onRefreshComplete();
                ToastManager.appDefaultToast(AppUtil.getAppContext(), status);
            }
        });
        // These run as soon as the request is issued, not when it returns. For page 1, pull-up
        // stays off until a non-empty page 1 response switches the mode to BOTH.
        if (page == 1) {
            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_START);
        }
        recyclerView.onAutoLoadingFinish();
    }

    /**
     * Without comment auth, the author input opens with the author fields from the last detail.
     * Otherwise, a dialog opens prefilled with the draft stored under feedId.
     */
    private void showReplyInput() {
        if(!CommentInputManager.getInstance().hasAuthComment()){
            CommentInputManager.getInstance().openAuthorInput(authorShopId, authorName, this);
        } else {
            CommentInputManager.getInstance().showInputDialog(FeedCommentDetailActivity.this, new CommentInputManager.CommentInputListener(){
                @Override
                public void onSubmit(String msg) {
                    if(!TextUtils.isEmpty(msg)) {
                        AddFeedCommentRequest request = new AddFeedCommentRequest();
                        request.content = msg;
                        request.feedAuthorId = shopId;
                        try {
                            request.feedId = Long.parseLong(feedId);
                        } catch (Exception e){e.printStackTrace();}
                        VapClient.getInstance().addFeedComment(request, new ActivityVapCallback(FeedCommentDetailActivity.this) {
                            @Override
                            protected void onActivityResponse(Object object) {
                                handleAddComment((AddFeedCommentBean)object);
                            }

                            protected void handleAddComment(AddFeedCommentBean response) {
                                // A commentId of 0 counts as failure and only resets the input.
                                if (response != null && response.commentId != 0) {
                                    // success
                                    CommentInputManager.getInstance().clearDraft(feedId);
                                    // The draft is cleared, the count is reset through the
                                    // adapter, and page 1 is reloaded to rebuild the list.
                                    adapter.setCommentNum(feedId, 0);
                                    loadComments(1);
                                } else {
                                    CommentInputManager.getInstance().resetInput();
                                }
                            }

                            @Override
                            protected void onActivityError(Status status) {
                                CommentInputManager.getInstance().showError(status);
                            }
                        });
                    }
                }

                @Override
                public void onSaveDraft(String draft) {
                    // An empty draft is not saved, so it does not overwrite a draft stored
                    // earlier.
                    if(!TextUtils.isEmpty(draft)){
                        CommentInputManager.getInstance().saveDraft(feedId, draft);
                    }
                }
            }, CommentInputManager.getInstance().getDraft(feedId), "写评论");
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // Pull-down reloads the header and then comments from page 1.
        loadFeedDetail(true);
    }

    @Override
    public void onPullUpToRefresh() {
        // Pull-up requests the page stored by the last successful load.
        loadComments(page);
    }

    @Override
    public void onBackPressed() {
        // The input and soft keyboard are closed after the default back handling.
        super.onBackPressed();
        replyView.clearFocus();
        CommentInputManager.getInstance().hideInput();
        WindowSoftInputManager.closeSoftInput(this);
    }

    @Override
    public void finish() {
        // The count comes from adapter.countComments on the header item. The list position comes
        // from the "pageIndex" param, or null when there are no params.
        if(!TextUtils.isEmpty("pageIndex")){ // post to update comment num
            FeedMessageCommentNum feedMessageCommentNum = new FeedMessageCommentNum();
            feedMessageCommentNum.feedId = feedId;
            feedMessageCommentNum.newCommentNum = adapter.countComments(adapter.getItem(0));
            feedMessageCommentNum.positionInList = mParams != null ? mParams.get("pageIndex") : null;
            MessageBus.getInstance().post("feed_comment_num", feedMessageCommentNum);
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page properties use the author shop id, which is null until a detail with author info
        // arrives.
        NullMap map = new NullMap();
        map.put("feedId", feedId);
        map.put("shopId", authorShopId);
        if(frontType != 0){
            map.put("type", "" + frontType);
        }
        WDUT.updatePageProperties(map);
    }

    @WDSubscribe(route = "feed_comment_call_reply")
    public void callCommentReply(MessageEvent evt){
        if(isFinishing()) return;
        showReplyInput();
    }
}
