/*
 * Holds the state of a feed detail screen and loads its parts through FeedApiProvider's feed API:
 * the feed card and detail, other feeds for the same item, paged first-level comments, related
 * recommendations with a fallback source, and a play card. Results go to LiveData fields for the
 * screen to observe, and failures go to errorLiveData tagged with an ErrorGrade. Most requests
 * read the feed id from feedParams, which setFeedContext fills. loadFeedDetail sets itemId, which
 * the item and recommendation requests send. Like toggling goes through LikeManager and deletion
 * through FeedDeleter.
 */
package com.jalnelix.android.wdb.follow.viewModel;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorCode;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.fenvolin.qualator.buyer.model.BoolSuccessResult;
import com.jalnelix.android.wdb.follow.model.BuyerHeartFeedFlowBean;
import com.fenvolin.qualator.buyer.model.feed.FeedCommentsBean;
import com.fenvolin.qualator.buyer.model.feed.FeedLikeResultVAP;
import com.fenvolin.qualator.buyer.model.feed.FeedOneCommentBean;
import com.jalnelix.android.wdb.follow.model.FollowFeedDetailBean;
import com.jalnelix.android.wdb.follow.model.RecFeedsByItemResponse;
import com.jalnelix.android.wdb.follow.model.rec.RecFeedItem;
import com.jalnelix.android.wdb.follow.model.rec.RecFeedsResponse;
import com.jalnelix.android.wdb.follow.model.toybox.PlayCardResponse;
import com.fenvolin.qualator.buyer.request.feed.FeedCommentsRequest;
import com.jalnelix.android.wdb.follow.util.FeedCardUtil;
import com.jalnelix.android.wdb.follow.util.FeedDeleter;
import com.jalnelix.android.wdb.follow.util.LikeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.feedapi.FeedApiProvider;

public class DyncDetailViewModel extends ViewModel {
    /**
     * Sent whole with the detail request. Its "feedId" entry is what getFeedId2 returns.
     */
    public HashMap<String, String> feedParams = new HashMap<>();

    public enum ErrorGrade {
        PAGE, // 整个页面都加载不出的情况（如动态不存在
        MODEL_OTHER_ITEMS, // “其他在推的宝贝”不存在
        MODEL_COMMENT, // 评论加载失败
        MODEL_MORE_REC, // “更多推荐”加载失败
        DELETE_FEED // 删除动态失败
    }

    public static class ErrorInfo {
        /**
         * 错误级别
         */
        public ErrorGrade grade;
        public ThorException exception;

        public ErrorInfo(ErrorGrade grade, ThorException exception) {
            this.grade = grade;
            this.exception = exception;
        }
    }

    public String authorId; // feed 作者Id
    /**
     * Set by storeFeedIds once a detail with item info has loaded; null before that.
     */
    private String itemId;

    // 动态卡片
    public MutableLiveData<BaseFollowCardFeedBean> feedLiveData = new MutableLiveData<>();

    // 动态评论
    public MutableLiveData<FeedCommentsBean> commentsLiveData = new MutableLiveData<>();
    public int commentPage = 1; // 评论页码
    public String topCommentId; // 被定位的一级评论ID
    private int orderType; // 查看评论的排序方式
    /**
     * Copied from the loaded feed's userTop after the detail request.
     */
    public int userTop;
    public long lastRequestTime = 0; // 首次加载评论的时间，用来固定加载时间点

    // 动态相关推荐
    public MutableLiveData<RecFeedsResponse> recFeedsLiveData = new MutableLiveData<>();
    public int recFeedPage = 1;
    /**
     * Once set it stays true, and loadMoreRecFeeds then calls hotRecommendFeeds instead of
     * similarRecFeeds.
     */
    private boolean useFallbackApi = false;

    // 分享人详情
    public FollowFeedDetailBean.SharerInfo sharerInfo;

    // 动态详情
    public MutableLiveData<FollowFeedDetailBean> detailLiveData = new MutableLiveData<>();

    // 其他在推的宝贝
    public MutableLiveData<RecFeedsByItemResponse> itemRecsLiveData = new MutableLiveData<>();
    /**
     * Only page 1 copies extra items into extraItemRecs.
     */
    public int itemRecPage = 1;

    // 播放卡片
    public MutableLiveData<PlayCardResponse> playCardLiveData = new MutableLiveData<>();

    public MutableLiveData<ErrorInfo> errorLiveData = new MutableLiveData<>();

    /**
     * Derived from the loaded card by updateLikeCount.
     */
    public long likeCount;

    // “其他在推”首页超过3条的部分暂存在这里
    public List<BuyerHeartFeedFlowBean> extraItemRecs = new ArrayList<>(2);
    // 首页超过3条的评论暂存在这里，下次请求评论时合并
    public List<FeedOneCommentBean> pendingComments = new ArrayList<>(2);

    /**
     * 加载动态详情和卡片内容
     */
    public void loadFeedDetail() {
        FeedApiProvider.getFeedApi().getDetail(feedParams, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object result) {
                handleFeedDetail(thorStatus, (FollowFeedDetailBean) result);
            }

            private void handleFeedDetail(ThorStatus thorStatus, FollowFeedDetailBean result) {
                // A missing result or card returns without an error. A card that getFeedCard
                // cannot turn into a bean is reported as a PAGE error.
                if (result == null || result.getFeedCard() == null) {
                    return;
                }
                BaseFollowCardFeedBean card = FollowFeedDetailBean.getFeedCard(result.getFeedCard());
                if (card == null) {
                    errorLiveData.setValue(new ErrorInfo(ErrorGrade.PAGE,
                                                         new ThorException(ThorCode.DEFAULT_ERROR)));
                    return;
                }

                // The ids and like count are stored before the LiveData updates, so they are
                // already set when observers are notified.
                storeFeedIds(card);
                updateLikeCount(card);
                sharerInfo = result.getSharerInfo();

                feedLiveData.setValue(card);
                detailLiveData.setValue(result);

                if (card.feed != null) {
                    userTop = card.feed.userTop;
                }
            }

            @Override
            public void onFailure(ThorException e) {
                errorLiveData.setValue(new ErrorInfo(ErrorGrade.PAGE, e));
            }
        });
    }

    /**
     * 保存信息给内部用
     */
    private void storeFeedIds(BaseFollowCardFeedBean card) {
        // Without item info, neither itemId nor the feed id is stored.
        if (card == null || card.getFeed() == null || card.getFeed().itemInfo == null) {
            return;
        }
        this.itemId = card.getFeed().itemInfo.itemId;
        String id = card.getFeed().getFeedId();
        // The feed id is added only when absent, so an id already supplied through setFeedContext
        // is kept.
        if (!TextUtils.isEmpty(id) && feedParams.get("feedId") == null) {
            feedParams.put("feedId", id);
        }
    }

    private void updateLikeCount(BaseFollowCardFeedBean card) {
        if (card == null || card.getFeed() == null) {
            return;
        }
        likeCount = card.getFeed().likeNum;
        // Example: isLike 1 with likeNum 0 gives likeCount 1; isLike 0 with likeNum 0 stays 0.
        boolean isLiked = card.currentUserInfo != null && card.currentUserInfo.isLike == 1;
        // 可能出现数据是假：实际点过赞了但likeNum=0
        if (isLiked && likeCount == 0) {
            likeCount = 1;
        }
    }

    /**
     * 加载其他在推内容
     */
    public void loadItemRecs() {
        Map<String, Object> params = new HashMap<>(4);
        params.put("page", itemRecPage);
        params.put("itemId", itemId);
        params.put("feedId", getFeedId2());
        params.put("limit", 5);
        FeedApiProvider.getFeedApi().recFeedsByItem(params, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object result) {
                handleItemRecs(status, (RecFeedsByItemResponse) result);
            }

            private void handleItemRecs(ThorStatus status, RecFeedsByItemResponse result) {
                // With the limit of 5, page 1 can copy items at index 3 and 4 into extraItemRecs.
                // The result is still posted with all its items.
                if (itemRecPage == 1 && result != null) {
                    // 超过3条的部分存到extraItemRecs
                    List<BuyerHeartFeedFlowBean> items = result.getFeedDatas();
                    if (items != null && items.size() > 3) {
                        extraItemRecs.addAll(items.subList(3, items.size()));
                    }
                }
                itemRecsLiveData.setValue(result);
            }

            // Failures are ignored, so itemRecsLiveData keeps its previous value.
            @Override
            public void onFailure(ThorException e) {
            }
        });
    }

    /**
     * 重新载入评论列表
     *
     * @param orderType     排序
     * @param topCommentId  一级评论id
     */
    public void reloadComments(int orderType, String topCommentId) {
        // Starts a fresh list: page 1 and no pending comments. The fixed request time is kept only
        // when a comment is being located.
        this.orderType = orderType;
        this.topCommentId = topCommentId;
        commentPage = 1;
        pendingComments.clear();
        if (TextUtils.isEmpty(this.topCommentId)) {
            lastRequestTime = 0;
        }
        loadComments();
    }

    /**
     * 加载一级评论
     */
    public void loadComments() {
        // commentPage is not advanced here; the caller raises it before loading the next page.
        FeedCommentsRequest params = new FeedCommentsRequest();
        try {
            params.page = commentPage;
            params.limit = 10;
            params.subCommentNum = 3;
            params.feedAuthorId = this.authorId;
            // parseLong needs a numeric feed id already present in feedParams.
            params.feedId = Long.parseLong(getFeedId2());

            // The located comment is sent only with page 1.
            if (!TextUtils.isEmpty(this.topCommentId) && commentPage == 1) {
                params.topCommentId = topCommentId;
            }
            params.orderType = orderType;

            // 0 means no request time has been fixed yet, so the server picks one.
            if (lastRequestTime != 0) {
                params.lastReqTime = lastRequestTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FeedApiProvider.getFeedApi().getComment(params, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object result) {
                handleComments(status, (FeedCommentsBean) result);
            }

            private void handleComments(ThorStatus status, FeedCommentsBean result) {
                if (result == null) {
                    return;
                }
                List<FeedOneCommentBean> comments = result.comments;
                if (comments == null) {
                    return;
                }
                // 超过3条的先不加载出来
                if (commentPage == 1 && comments.size() > 3) {
                    pendingComments.addAll(comments.subList(3, comments.size()));
                    comments = comments.subList(0, 3);
                    result.comments = comments;
                } else if (pendingComments.size() > 0) {
                    List<FeedOneCommentBean> merged = new ArrayList<>();
                    merged.addAll(pendingComments);
                    merged.addAll(comments);
                    result.comments = merged;
                    pendingComments.clear();
                }
                // The request time is taken from the first response and kept for later pages.
                // reloadComments clears it unless a comment is located.
                if (lastRequestTime == 0) {
                    lastRequestTime = result.requestTime;
                }
                commentsLiveData.setValue(result);
            }

            @Override
            public void onFailure(ThorException e) {
                // Only comment failures use MODEL_COMMENT, so the screen can keep the rest of the
                // page.
                errorLiveData.setValue(new ErrorInfo(ErrorGrade.MODEL_COMMENT, e));
            }
        });
    }

    /**
     * 加载更多相关推荐内容
     */
    public void loadMoreRecFeeds() {
        HashMap<String, Object> params = new NullMap<>();
        params.put("limit", 20);
        params.put("page", recFeedPage);
        params.put("itemId", itemId);
        params.put("feedId", getFeedId2());
        params.put("authorId", authorId);
        Page page = WDUT.getCurrentPageObject();
        // prePage comes from the current tracking page object, or is an empty string when there is
        // none.
        params.put("prePage", page != null ? page.getPrePage() : "");
        ThorCallback callback = new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object result) {
                handleRecFeeds(thorStatus, (RecFeedsResponse) result);
            }

            private void handleRecFeeds(ThorStatus thorStatus, RecFeedsResponse result) {
                // A missing or empty list goes straight to the fallback logic.
                if (result == null || result.feedDatas == null || result.feedDatas.isEmpty()) {
                    //    get fallback recs
                    tryFallback();
                } else {
                    // 过滤掉不需要显示的卡片
                    ArrayList<RecFeedItem> feedDatas = new ArrayList<>(result.feedDatas.size());
                    for (RecFeedItem feedItem : result.feedDatas) {
                        if (feedItem == null || feedItem.feed == null) {
                            continue;
                        }
                        // Only items with a feed and one of these four frontType values are kept.
                        if (feedItem.frontType == 0 ||
                                feedItem.frontType == 61 ||
                                feedItem.frontType == 101 ||
                                feedItem.frontType == 506) {
                            feedDatas.add(feedItem);
                        }
                    }
                    result.feedDatas = feedDatas;
                    // When filtering leaves nothing, tryFallback either starts the fallback
                    // request or posts null; the page number does not change.
                    if (feedDatas.isEmpty()) {
                        // 所有的内容都不需要显示
                        if (tryFallback()) {
                            return;
                        }
                    } else {
                        recFeedsLiveData.setValue(result);
                        // The page advances only after a non-empty page has been posted.
                        recFeedPage++;
                    }
                }
            }

            // Returns true only when it has started the fallback request. Example: an empty
            // similarRecFeeds page 1 re-requests page 1 from hotRecommendFeeds, and if that is
            // also empty, null is posted. On later pages, null is posted at once.
            private boolean tryFallback() {
                if (recFeedPage == 1) {
                    if (!useFallbackApi) {
                        useFallbackApi = true;
                        loadMoreRecFeeds();
                        return true;
                    } else {
                        // do nothing => set null recfeeds
                        recFeedsLiveData.setValue(null);
                    }
                } else {
                    recFeedsLiveData.setValue(null);
                }
                return false;
            }

            @Override
            public void onFailure(ThorException e) {
                // A failed first page from the similar source is retried on the fallback.
                // Otherwise null is posted and then a MODEL_MORE_REC error.
                if (!tryFallback()) {
                    errorLiveData.setValue(new ErrorInfo(ErrorGrade.MODEL_MORE_REC, e));
                }
            }
        };
        if (useFallbackApi) {
            FeedApiProvider.getFeedApi().hotRecommendFeeds(params, callback);
        } else {
            FeedApiProvider.getFeedApi().similarRecFeeds(params, callback);
        }
    }

    /**
     * On success, broadcasts the new count as likeNum plus or minus 1, based on the value passed
     * in. This method leaves likeCount unchanged, and failures post nothing.
     */
    public void toggleLike(boolean isLike, final String feedId, String feedAuthorId, final long likeNum) {
        LikeManager.LikeTarget target = new LikeManager.LikeTarget();
        // The user id is the value getFenvolinToken returns for the app context.
        target.userId = AuthorityManager.getFenvolinToken(AppUtil.getAppContext());
        target.feedId = feedId;
        target.toUserId = feedAuthorId;

        if (isLike) {
            LikeManager.getInstance().like(target, new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus status, Object result) {
                    handleLikeResult(status, (FeedLikeResultVAP) result);
                }

                private void handleLikeResult(ThorStatus status, FeedLikeResultVAP result) {
                    // 通知列表刷新
                    WDMessager.getInstance().post("main_feed_tab_tweet_message",
                                                  FeedCardUtil.buildFeedActionEvent(true, feedId, likeNum + 1));
                }

                @Override
                public void onFailure(ThorException e) {
                    // 目前忽略点赞失败结果
                }
            });
        } else {
            LikeManager.getInstance().unlike(target, new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus status, Object result) {
                    handleLikeResult(status, (FeedLikeResultVAP) result);
                }

                private void handleLikeResult(ThorStatus status, FeedLikeResultVAP result) {
                    // 通知列表刷新
                    WDMessager.getInstance().post("main_feed_tab_tweet_message",
                                                  FeedCardUtil.buildFeedActionEvent(false, feedId, likeNum - 1));
                }

                @Override
                public void onFailure(ThorException e) {
                    // 目前忽略点赞失败结果
                }
            });
        }
    }

    /**
     * 删除动态
     */
    public void deleteFeed() {
        // Falls back to the loaded card's feed id, so feedLiveData must already hold a card here.
        String id = getFeedId2();
        if (TextUtils.isEmpty(id)) {
            id = String.valueOf(feedLiveData.getValue().getFeed().feedId);
        }
        FeedDeleter.deleteFeed(authorId, id, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object result) {
                handleDelete(status, (BoolSuccessResult) result);
            }

            private void handleDelete(ThorStatus status, BoolSuccessResult result) {
                // When success is false, nothing is posted.
                if (result.success) {
                    // 让界面改页面显示“动态已删除”的文字
                    ThorException exception = new ThorException(ThorCode.DEFAULT_ERROR);
                    exception.setCode(1624);// 动态已删除代码
                    exception.setMessage("");
                    exception.setDescription("动态已删除");
                    errorLiveData.setValue(new ErrorInfo(ErrorGrade.PAGE, exception));
                }
            }

            @Override
            public void onFailure(ThorException e) {
                errorLiveData.setValue(new ErrorInfo(ErrorGrade.DELETE_FEED, e));
            }
        });
    }

    public void loadPlayCard() {
        // Failures are only logged, so playCardLiveData keeps its previous value.
        Map<String, String> params = new NullMap<>(2);
        params.put("feedId", getFeedId2());
        params.put("authorId", authorId);

        FeedApiProvider.getFeedApi().playcard(params, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object result) {
                handlePlayCard(status, (PlayCardResponse) result);
            }

            private void handlePlayCard(ThorStatus status, PlayCardResponse result) {
                playCardLiveData.setValue(result);
            }

            @Override
            public void onFailure(ThorException e) {
                Log.e("feed_detail_log", e.getDescription());
            }
        });
    }

    /**
     * 设置页面需要的参数
     */
    public void setFeedContext(String authorId, ArrayMap<String, String> feedContext) {
        this.authorId = authorId;
        // putAll overwrites equal keys, so a feedId in feedContext replaces any stored one.
        feedParams.putAll(feedContext); // 到这里 feedId 类参数会被补完整
    }

    /**
     * 动态ID
     */
    public String getFeedId2() {
        // Null until setFeedContext or loadFeedDetail supplies a feed id.
        return feedParams.get("feedId");
    }

    public int getOrderType() {
        return orderType;
    }
}
