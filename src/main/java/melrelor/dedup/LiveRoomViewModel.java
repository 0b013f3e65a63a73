/*
 * Issues the network calls behind a live-room screen and hands each result to an ApiCallback, or
 * to the shared LiveRoomState singleton when no callback is taken. Current live id, device uid,
 * live info and shop info are always read from LiveRoomState when a call runs, never cached here,
 * so each request reflects whatever room the singleton describes at that moment. The
 * history-comment path is the one multi-step flow: loadHistoryComments opens a session in
 * commentCache, then fetchCommentPage calls itself page by page, feeding converted comments into a
 * DedupBuffer until the buffer says to stop, and drops every callback whose session, live id or
 * group id no longer matches. The lottery detail path can chain a second request, loadDrawList, to
 * fill in prize data before answering. The only mutable fields here are the goods page counter and
 * the comment session marker; like taps are counted in LiveRoomState.
 */
package melrelor.dedup;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ViewModel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.melrelor.bean.model.IntentModel;
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDTextMsg;
import com.jalnelix.android.wdb.melrelor.bean.request.ActivitySortRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.AdNoticeRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.CheckIdentityRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.FetchShopCouponReqDTO;
import com.jalnelix.android.wdb.melrelor.bean.request.GetCouponRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.GetTopItemForBuyerRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.LiveDrawDeailRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.LiveDrawJoinRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.LiveGetRedPacketRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.LiveGoodExplainRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.LiveGoodsRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.LiveIdRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.LiveLiveIdRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.LiveRedPacketRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.LiveTopMsgRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.PosterParamRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.PosterTextRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.PosterUrlRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.ReqBeFansBean;
import com.jalnelix.android.wdb.melrelor.bean.request.ReqHelpSortListBean;
import com.jalnelix.android.wdb.melrelor.bean.request.ReqLiveAdBean;
import com.jalnelix.android.wdb.melrelor.bean.request.ReqLiveTweetRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.ReqPassphaseBean;
import com.jalnelix.android.wdb.melrelor.bean.request.ReqReportRecommendBean;
import com.jalnelix.android.wdb.melrelor.bean.request.WDHistoryMsgsRequest;
import com.jalnelix.android.wdb.melrelor.bean.result.ActivitySortResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.AdNoticeResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.BeFansBean;
import com.jalnelix.android.wdb.melrelor.bean.result.CheckIdentityResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean;
import com.jalnelix.android.wdb.melrelor.bean.result.CopyWordBean;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawJionResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawListItem;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawListResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawStatusResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.FetchShopCouponRespDTO;
import com.jalnelix.android.wdb.melrelor.bean.result.GetRedPacketResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.HelpSortBean;
import com.jalnelix.android.wdb.melrelor.bean.result.HistoryContent;
import com.jalnelix.android.wdb.melrelor.bean.result.HistoryListBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveCouponListBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsExplainItemsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsListBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveHisCommentListDO;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveInfoBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveLikeBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LivePvBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveShopBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveStatusBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveUpdateState;
import com.jalnelix.android.wdb.melrelor.bean.result.PosterParamBean;
import com.jalnelix.android.wdb.melrelor.bean.result.PosterTextBean;
import com.jalnelix.android.wdb.melrelor.bean.result.PosterUrlBean;
import com.jalnelix.android.wdb.melrelor.bean.result.RecommendListResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.RedPacketInfoResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.RedPacketResponse;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryDrawUtils;
import com.jalnelix.android.wdb.melrelor.purple.GiftCommentMapper;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftMsgFilter;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import melrelor.admin.LiveRoomState;
import melrelor.admin.WdzbLog;
import melrelor.api4.ApiCallback;
import melrelor.api4.LiveApiFactory;

public class LiveRoomViewModel extends ViewModel {
    /**
     * Next goods page to request; only loadGoodsList reads or changes it, resetting it to 1 for a
     * fresh load and advancing it by one after each non-null, non-first-page response.
     */
    private int pageIndex = 1;

    /**
     * 评论拉取会话标记，异步回调经 {@link #isValidRequest} 校验后才继续处理。
     */
    private final Counter2 commentCache = new Counter2();

    /**
     * 使之前发起的评论拉取会话失效。
     */
    public void clearComments() {
        commentCache.increment();
    }

    /**
     * 作用域销毁时结束评论拉取会话。
     */
    @Override
    protected void onCleared() {
        // Runs before the superclass teardown so any history-comment page still in flight fails
        // isValidRequest when it returns and never reaches its callback or starts another page.
        clearComments();
        super.onCleared();
    }

    /**
     * A callback counts as current only when all three hold: its sequence still matches
     * commentCache, the room's live id is unchanged, and the group id is unchanged, with an empty
     * string standing in when no live info is loaded. For example, a page requested in room A
     * whose reply lands after the state has moved to room B fails the live-id test and is dropped.
     */
    private boolean isValidRequest(long requestSeq, String liveId, String groupId) {
        return commentCache.matches(requestSeq)
                && TextUtils.equals(liveId, getLiveId())
                && TextUtils.equals(groupId, getLiveInfo2() == null ? "" : getLiveInfo2().getGroupid());
    }

    /**
     * Read fresh from the shared state on every call, so switching rooms there changes what every
     * later request in this class sends.
     */
    public String getLiveId() {
        return LiveRoomState.getInstance().getWfr();
    }

    /**
     * Returns the same device uid as getDuid; both read LiveRoomState.getDeviceUid.
     */
    public String getUserId() {
        return LiveRoomState.getInstance().getDeviceUid();
    }

    public String getDuid() {
        return LiveRoomState.getInstance().getDeviceUid();
    }

    /**
     * Null until the shared index data holds a value; callers such as loadPassphrase and
     * isValidRequest test for that before using it.
     */
    public LiveInfoBean getLiveInfo2() {
        if (LiveRoomState.getInstance().getIndexData().getValue() != null) {
            return LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo();
        }

        return null;
    }

    /**
     * May be null, since it returns the shared index value unchecked.
     */
    public LiveIndexBean getLiveIndex() {
        return LiveRoomState.getInstance().getIndexData().getValue();
    }

    /**
     * Null when no index data is loaded, which makes loadRedPacketInfo return without calling back
     * and gives loadPassphrase an empty shop name.
     */
    public LiveShopBean getLiveShop() {
        if (LiveRoomState.getInstance().getIndexData().getValue() != null) {
            return LiveRoomState.getInstance().getIndexData().getValue().getShopInfo();
        }

        return null;
    }

    /**
     * @param isFirstPage  是否固定请求第一页（不推进页码）
     * @param isLoadMore   是否加载更多；否则页码重置为 1
     */
    public void loadGoodsList(final boolean isFirstPage, final boolean isLoadMore, final ApiCallback<LiveGoodsListBean> callback) {
        // A non-load-more call restarts paging, even when isFirstPage is also set.
        if (!isLoadMore) {
            pageIndex = 1;
        }
        LiveGoodsRequest request = new LiveGoodsRequest();
        request.setLiveId(getLiveId());
        // With isFirstPage false and pageIndex at 3 this requests page 3; with isFirstPage true it
        // always asks for page 1 and leaves pageIndex for the next load-more call.
        request.setPage(!isFirstPage ? pageIndex : 1);
        LiveApiFactory.getLiveApi().getItemsForBuyer(request, new ThorCallback<LiveGoodsListBean>() {
            @Override
            public void onSuccess(ThorStatus status, LiveGoodsListBean response) {
                // The pageIndex field is read when the response arrives, not when the request was
                // sent. A null body reports an empty page without advancing pageIndex; on page 1
                // it also clears the unread count.
                if (response == null) {
                    // The unread count is cleared only for a first-page result, so an empty later
                    // page leaves the count set by earlier pages.
                    if (isFirstPage || pageIndex == 1) {
                        LiveRoomState.getInstance().setUnreadCount(0);
                    }
                    callback.onSuccess(null, isFirstPage ? 1 : pageIndex, status);
                } else {
                    // Each non-null page overwrites the shared unread count with the total the
                    // server reports.
                    LiveRoomState.getInstance().setUnreadCount(response.getTotal());
                    // Post-increment reports the page just shown and then advances: pageIndex 2
                    // delivers page number 2 and leaves 3 for the next load-more call; first-page
                    // responses report 1 and leave pageIndex alone.
                    callback.onSuccess(response, !isFirstPage ? pageIndex++ : 1, status);
                }
            }

            @Override
            public void onFailure(ThorException exception) {
                // Failure reports the current pageIndex without changing it, so retrying a
                // load-more asks for the same page again.
                callback.onError(isFirstPage ? 1 : pageIndex, exception);
            }
        });
    }

    /**
     * 拉取买家端置顶商品。
     */
    public void fallbackDrawList(String liveId, final ApiCallback<LiveGoodsBean> callback) {
        // The callback is optional here, unlike most loaders in this class, and the page number
        // passed to it is always 1.
        GetTopItemForBuyerRequest request = new GetTopItemForBuyerRequest();
        request.setLiveId(liveId);
        LiveApiFactory.getLiveApi().getTopItemForBuyer(request, new ThorCallback<LiveGoodsBean>() {
            @Override
            public void onSuccess(ThorStatus status, LiveGoodsBean response) {
                if (callback != null) {
                    callback.onSuccess(response, 1, status);
                }
            }

            @Override
            public void onFailure(ThorException exception) {
                if (callback != null) {
                    callback.onError(1, exception);
                }
            }
        });
    }

    /**
     * 上报直播广告信息。
     */
    public void reportAdClick() {
        // Without an intent model there is nothing to report, so no request is sent.
        IntentModel intentModel = LiveRoomState.getInstance().getIntentModel();
        if (intentModel == null) {
            return;
        }
        ReqLiveAdBean requestBean = new ReqLiveAdBean();
        requestBean.setId(intentModel.getWdId());
        // An adsk value takes precedence: it is wrapped in a small JSON object with an empty spoor
        // field and URL-encoded; otherwise the raw intent source is sent as the cpc content.
        if(!TextUtils.isEmpty(intentModel.getAdsk())) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("adsk", intentModel.getAdsk());
                jsonObject.put("spoor", "");
                // If building or encoding the JSON throws, the exception is only printed,
                // cpcContent stays unset, and the report is still sent below.
                requestBean.setCpcContent(URLEncoder.encode(jsonObject.toJSONString(), StandardCharsets.UTF_8.toString()));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            requestBean.setCpcContent(intentModel.getSource());
        }
        LiveApiFactory.getLiveApi().reportCpc(requestBean, new ThorCallback<String>() {
            @Override
            public void onSuccess(ThorStatus status, String response) {
                Log.i("", "" + response);
                // The report flag is set only after the server accepts the request; a failed
                // report leaves it unset, so a later call can send it again.
                LiveRoomState.getInstance().getIntentModel().setReport(true);
            }

            @Override
            public void onFailure(ThorException exception) {
                Log.i("", "" + exception);
            }
        });
    }

    /**
     * 用途: 使用历史消息接口拉取直播间的历史消息
     */
    public void loadHistoryComments(final Long id, final ApiCallback<LiveHisCommentListDO> callback) {
        // With no callback the method returns before taking a sequence number, so an earlier
        // session stays current.
        if (callback == null) {
            return;
        }
        // Sequence, live id and group id are captured once and travel with every page of this
        // session, so isValidRequest can compare them with the live state at each step.
        long requestSeq = commentCache.next();
        String liveId = getLiveId();
        String groupId = getLiveInfo2() == null ? "" : getLiveInfo2().getGroupid();
        // Each session starts from page 0 with a fresh buffer and mapper, so nothing carries over
        // between calls to loadHistoryComments.
        fetchCommentPage("", new DedupBuffer<CommentBean>(), new HistoryCommentMapper(groupId), 0,
                callback, requestSeq, liveId, groupId);
    }

    /**
     * Fetches one page of history messages and either recurses for the next page or delivers the
     * accumulated result; the buffer, mapper and page number are shared across the recursive calls
     * of one session, and page grows by one on each recursion.
     */
    private void fetchCommentPage(final String nextPageIndex, final DedupBuffer<CommentBean> buffer,
                                  final HistoryCommentMapper mapper, final int page,
                                  final ApiCallback<LiveHisCommentListDO> callback,
                                  final long requestSeq, final String liveId, final String groupId) {
        // Checked before sending so a session cleared or moved to another room stops issuing
        // requests, not just ignoring their replies.
        if (!isValidRequest(requestSeq, liveId, groupId)) {
            return;
        }
        WDHistoryMsgsRequest requestBean = new WDHistoryMsgsRequest();
        requestBean.setGroupId(groupId);
        // The server is asked for at most 10 messages per page; the buffer decides whether enough
        // comments have been gathered across pages.
        requestBean.setLimit(10);
        requestBean.setNextPageIndex(nextPageIndex);
        LiveApiFactory.getLiveApi().historyMessage(requestBean, new ThorCallback<HistoryListBean>() {
            @Override
            public void onSuccess(ThorStatus status, HistoryListBean liveCommentList) {
                // A reply can arrive after the room changed or clearComments ran, so it is checked
                // again before touching the buffer or mapper.
                if (!isValidRequest(requestSeq, liveId, groupId)) {
                    return;
                }
                // Tip entries may be injected into the page here, which is why later steps strip
                // or skip tip messages before counting and converting.
                HistoryListBean historyList = HistoryInjector.injectTipsIfNeeded(liveCommentList, groupId, page, false);
                // The mapper records this page before conversion, so a failure on a later page can
                // still return what earlier pages produced via getComments.
                mapper.appendFromHistory(historyList, page);
                List<HistoryContent> dataList = historyList == null ? null : historyList.getDataList();
                // rawSize is the count of non-tip entries as received, before any conversion drops
                // entries, and is what tryAdd uses to judge this page.
                int rawSize = HistoryCommentMapper.removeTips(dataList).size();
                // The next page index is taken from the received data, independent of which
                // entries survive conversion.
                String nextIndex = HistoryCommentMapper.lastMsgIndex(dataList);
                if (dataList != null) {
                    for (HistoryContent content : dataList) {
                        if (HistoryCommentMapper.isTipMessage(content)) {
                            continue;
                        }
                        CommentBean commentBean = toCommentBean(content);
                        if (commentBean != null) {
                            // Comments whose raw message is missing all share the empty-string key
                            // in the buffer.
                            String key = commentBean.getCommentMessage() == null ? "" : commentBean.getCommentMessage().getMsgId();
                            buffer.add(commentBean, key);
                            // Once the buffer reports full, the rest of this page is not
                            // converted.
                            if (buffer.isFull()) {
                                break;
                            }
                        }
                    }
                }
                // When tryAdd allows another page, the session continues with the next index and
                // page + 1 and this reply produces no callback.
                if (buffer.tryAdd(rawSize, nextIndex, page)) {
                    fetchCommentPage(nextIndex, buffer, mapper, page + 1, callback, requestSeq, liveId, groupId);
                    return;
                }
                com.jalnelix.android.wdb.melrelor.bean.result.LiveHisCommentListDO result = new com.jalnelix.android.wdb.melrelor.bean.result.LiveHisCommentListDO();
                // The final data is the buffer's snapshot passed through mapper.withPending, and
                // hasMore is always false, so the caller gets one combined answer per session.
                result.setData(mapper.withPending(buffer.snapshot()));
                result.setHasMore(false);
                // Checked a third time because building the result runs after the earlier check; a
                // stale session delivers nothing.
                if (!isValidRequest(requestSeq, liveId, groupId)) {
                    return;
                }
                // History results are reported with page number 0, whichever page ended the
                // session.
                callback.onSuccess(result, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                if (!isValidRequest(requestSeq, liveId, groupId)) {
                    return;
                }
                // On failure, comments the mapper already holds for this session are offered
                // first, so a failure on page 2 can still show what page 1 yielded.
                List<CommentBean> backupData = mapper.getComments(page);
                if (!backupData.isEmpty()) {
                    LiveHisCommentListDO result = new LiveHisCommentListDO();
                    result.setData(backupData);
                    result.setHasMore(false);
                    // The fallback result is delivered with a null ThorStatus, unlike normal
                    // completion, which passes the server status.
                    callback.onSuccess(result, 0, null);
                }
                // The error is reported whether or not fallback data was delivered, so a callback
                // may receive onSuccess and then onError for the same session.
                callback.onError(0, exception);
            }
        });
    }

    /**
     * Turns one stored history entry into a CommentBean, or returns null to drop it;
     * fetchCommentPage skips nulls, so any entry that fails here simply disappears from the list.
     */
    private CommentBean toCommentBean(HistoryContent historyContent) {
        try {
            if (historyContent == null || TextUtils.isEmpty(historyContent.getCont())) {
                return null;
            }
            // The stored content is URL-encoded JSON; it is decoded as UTF-8 before parsing into a
            // WDMsg.
            String cont = URLDecoder.decode(historyContent.getCont(), "UTF-8");
            WDMsg wdMsg = JSON.parseObject(cont, WDMsg.class);
            // Messages the purple-V gift filter matches are dropped here rather than shown as
            // comments.
            if (PurpleVGiftMsgFilter.isCompatible(wdMsg)) {
                return null;
            }
            // Gift messages are mapped first; only when the gift mapper returns null is the
            // message treated as text.
            CommentBean giftCommentBean = GiftCommentMapper.toCommentBean(wdMsg);
            if (giftCommentBean != null) {
                return giftCommentBean;
            }
            // An empty inner content yields a null WDTextMsg, which is handed to the validator
            // rather than parsed.
            WDTextMsg wdTextMsg = TextUtils.isEmpty(wdMsg.getContent()) ? null : JSON.parseObject(wdMsg.getContent(), WDTextMsg.class);
            // Only messages MsgValidator accepts continue; wdTextMsg is dereferenced below only
            // after this check.
            if (!MsgValidator.isValidTextMsg(wdMsg, wdTextMsg)) {
                return null;
            }
            // Both name and fromUserName come from the sender name, and the raw WDMsg is kept as
            // commentMessage because fetchCommentPage reads its msg id as the dedup key.
            CommentBean commentBean = new CommentBean();
            commentBean.setComment(wdTextMsg.getText());
            commentBean.setName(wdMsg.getFromUserName());
            commentBean.setFromUserId(wdMsg.getFromUserId());
            commentBean.setFromUserName(wdMsg.getFromUserName());
            commentBean.setMsgId(wdMsg.getMsgId());
            commentBean.setGroupId(wdMsg.getGroupid());
            commentBean.setReplyUserId(wdMsg.getToUserId());
            commentBean.setReplyUserName(wdMsg.getToUserName());
            commentBean.setAdminFlag(wdMsg.getAdminFlag());
            commentBean.setAdminUrl(wdMsg.getAdminUrl());
            commentBean.setPurpleVMember(wdMsg.isPurpleVMember());
            commentBean.setPurpleVIconUrl(wdMsg.getPurpleVIconUrl());
            commentBean.setOriginalGroupId(wdMsg.getOriginalGroupId());
            commentBean.setCommentMessage(wdMsg);
            commentBean.setPopularitySync(wdMsg.getPopularitySync());
            return commentBean;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The live id and live shop id come from LiveRoomState, not from the parameters; the shop id
     * of the coupon itself is the argument.
     */
    public void fetchShopCoupon(ApiCallback<FetchShopCouponRespDTO> callback, String couponId, String shopId) {
        FetchShopCouponReqDTO requestDTO = new FetchShopCouponReqDTO();
        requestDTO.setCouponId(couponId);
        requestDTO.setShopId(shopId);
        requestDTO.setLiveId(LiveRoomState.getInstance().getWfr());
        // The page URL held in the shared state is sent as the live shop id.
        requestDTO.setLiveShopId(LiveRoomState.getInstance().getPageUrl());
        ThorCallback<FetchShopCouponRespDTO> thorCallback = new ThorCallback<FetchShopCouponRespDTO>() {
            @Override
            public void onSuccess(ThorStatus status, FetchShopCouponRespDTO response) {
                // The success toast is shown before the callback runs, and the callback always
                // receives a null status and page 1.
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "已领取");
                callback.onSuccess(response, 1, null);
            }

            @Override
            public void onFailure(ThorException exception) {
                // The callback runs before the error toast, which shows the exception message as
                // is.
                callback.onError(1, exception);
                ToastManager.appDefaultToast(AppUtil.getAppContext(), exception.getMessage());
            }
        };
        LiveApiFactory.getLiveApi().fetchShopCoupon(requestDTO, thorCallback);
    }

    /**
     * 加载直播详情 index 数据。
     */
    public void loadLiveIndex(final ApiCallback<LiveIndexBean> callback) {
        // Requests the index for the current live id and marks the result so observers refresh
        // every part of the room.
        LiveIdRequest requestBean = new LiveIdRequest();
        requestBean.setId(getLiveId());
        requestBean.setTag("Stream_1");
        LiveApiFactory.getLiveApi().getLiveIndex(requestBean, new ThorCallback<LiveIndexBean>() {
            @Override
            public void onSuccess(ThorStatus status, LiveIndexBean liveIndexBean) {
                // A null bean or one without live info produces no callback at all, neither
                // success nor error.
                if (liveIndexBean != null && liveIndexBean.getLiveInfo() != null) {
                    liveIndexBean.setLiveUpdateState(LiveUpdateState.UPDATE_ALL);
                    callback.onSuccess(liveIndexBean, 0, status);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                callback.onError(0, e);
            }
        });
    }

    /**
     * Taps are only counted in the shared state here; sendLikes ships them in one request.
     */
    public void increaseLikeTimes() {
        LiveRoomState.getInstance().score++;
    }

    public void sendLikes() {
        // With no taps counted, nothing is sent.
        if (LiveRoomState.getInstance().score == 0) {
            return;
        }
        ReqLiveTweetRequest requestBean = new ReqLiveTweetRequest();
        requestBean.id = getLiveId();
        // The whole accumulated count goes out in one request, for example five taps since the
        // last send give times = 5.
        requestBean.times = LiveRoomState.getInstance().score;
        LiveApiFactory.getLiveApi().like(requestBean, new ThorCallback<LiveLikeBean>() {
            @Override
            public void onSuccess(ThorStatus status, LiveLikeBean likeBean) {
                if (likeBean == null) {
                    return;
                }
                // The like reply and the pv reply in loadLivePv post to the same LiveData; each
                // sets -1 in the field it does not supply.
                likeBean.pv = -1;
                LiveRoomState.getInstance().getLikeData().setValue(likeBean);
            }

            @Override
            public void onFailure(ThorException exception) {
            }
        });
        // The counter is reset right after dispatch, not on response, so taps made while the
        // request is in flight start a new batch and a failed request is not retried.
        LiveRoomState.getInstance().score = 0;
    }

    /**
     * 用途: 更新直播pv
     */
    public void loadLivePv() {
        // Reports a view for the current live id and posts the returned pv as a like update whose
        // like field is set to -1.
        LiveIdRequest requestBean = new LiveIdRequest();
        requestBean.setId(getLiveId());
        LiveApiFactory.getLiveApi().report(requestBean, new ThorCallback<LivePvBean>() {
            @Override
            public void onSuccess(ThorStatus status, LivePvBean livePvBean) {
                if (livePvBean == null) {
                    return;
                }
                LiveLikeBean likeBean = new LiveLikeBean();
                likeBean.pv = livePvBean.pv;
                likeBean.like = -1;
                LiveRoomState.getInstance().getLikeData().setValue(likeBean);
            }

            @Override
            public void onFailure(ThorException exception) {
            }
        });
    }

    /**
     * 用途: 更新直播likes
     */
    public void loadLiveLike() {
        // The real-time data reply is posted unchanged, carrying both like and pv, unlike the two
        // calls above that fill only one field.
        LiveIdRequest requestBean = new LiveIdRequest();
        requestBean.setId(getLiveId());
        LiveApiFactory.getLiveApi().realTimeData(requestBean, new ThorCallback<LiveLikeBean>() {
            @Override
            public void onSuccess(ThorStatus status, LiveLikeBean likeBean) {
                if (likeBean == null) {
                    return;
                }
                LiveRoomState.getInstance().getLikeData().setValue(likeBean);
            }

            @Override
            public void onFailure(ThorException exception) {
            }
        });
    }

    /**
     * 口令
     */
    public void loadPassphrase(final ApiCallback<String> callback) {
        ReqPassphaseBean.ExtendInfo extendInfo = new ReqPassphaseBean.ExtendInfo();
        // Without live info the method returns before any request and the callback is never
        // called.
        if (getLiveInfo2() == null) {
            return;
        }
        extendInfo.setMain_title(getLiveInfo2().getLiveTitle());
        // A shop named Alpha gives the subtitle "Alpha的直播"; with no shop info the subtitle is just
        // "的直播".
        extendInfo.setSub_title((getLiveShop() == null ? "" : getLiveShop().getShopName()) + "的直播");
        extendInfo.setButton_content("去直播间看看");
        extendInfo.setRec_user_id(getDuid());
        // The pre-post image is preferred as cover; the live image is used only when it is empty.
        extendInfo.setCover_image(!TextUtils.isEmpty(getLiveInfo2().getPrePost()) ? getLiveInfo2().getPrePost() : getLiveInfo2().getLiveImg());
        extendInfo.setShop_id(getLiveInfo2().getShopId());

        ReqPassphaseBean requestBean = new ReqPassphaseBean();
        // The redirect string embeds the current live id and device uid directly into the query.
        requestBean.setRedirectUrl("weidianbuyer://wdb/video_live?id=" + getLiveId() + "&duid=" + getDuid());
        requestBean.setShare_content_id(getLiveId());
        requestBean.setType("passphase_live");
        requestBean.setExtend_info(extendInfo);

        LiveApiFactory.getLiveApi().createPassphrase(requestBean, new ThorCallback<CopyWordBean>() {
            @Override
            public void onSuccess(ThorStatus status, CopyWordBean copyWordBean) {
                // A null reply produces no callback; otherwise only the passphrase text is passed
                // on.
                if (copyWordBean == null) {
                    return;
                }
                callback.onSuccess(copyWordBean.getPassphase(), 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    /**
     * 用途: 收藏当前直播间的店铺
     */
    public void checkShopCollected(final ApiCallback<Boolean> callback) {
        // Missing index, shop info or shop id answers at once with a null result and null status
        // instead of sending a request.
        if (getLiveIndex() == null || getLiveIndex().getShopInfo() == null || TextUtils.isEmpty(getLiveIndex().getShopInfo().getShopId())) {
            callback.onSuccess(null, 0, null);
        } else {
            collectShop7(getLiveIndex().getShopInfo().getShopId(), callback);
        }
    }

    /**
     * 用途: 店铺收藏
     */
    public void collectShop7(String shopId, final ApiCallback<Boolean> callback) {
        // An empty shop id answers synchronously with null, matching checkShopCollected.
        if (TextUtils.isEmpty(shopId)) {
            callback.onSuccess(null, 0, null);
            return;
        }
        UpdateShopToClassifyRequest request = new UpdateShopToClassifyRequest();
        request.shopId = shopId;
        SyveVanControlCenter.getInstance().collectShop(request,
                new ThorCallback<MoveClassifyResponse>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, MoveClassifyResponse moveClassifyResponse) {
                        // The result is true when the shop is already collected or the call
                        // succeeded, false when neither flag is set, and null when the response
                        // itself is null.
                        Boolean result = moveClassifyResponse == null ? null :
                                (moveClassifyResponse.hasCollect || moveClassifyResponse.success);
                        callback.onSuccess(result, 0, thorStatus);
                    }

                    @Override
                    public void onFailure(ThorException thorException) {
                        callback.onError(0, thorException);
                    }
                }, false);
    }

    /**
     * 用途: 获取助力列表
     */
    public void loadHelpSortList(final ApiCallback<HelpSortBean> callback) {
        // Requests the assist ranking for the current live id with role fixed at 2; a null reply
        // yields no callback.
        ReqHelpSortListBean requestBean = new ReqHelpSortListBean();
        requestBean.setId(getLiveId());
        requestBean.setRole(2);
        LiveApiFactory.getLiveApi().getAssistList(requestBean, new ThorCallback<HelpSortBean>() {
            @Override
            public void onSuccess(ThorStatus status, HelpSortBean helpSortBean) {
                if (helpSortBean == null) {
                    return;
                }
                callback.onSuccess(helpSortBean, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    /**
     * 用途: 上报推荐者/买手id
     */
    public void reportRecommend() {
        // Reports only when a live id is set, an intent model exists, and the intent's id equals
        // the current live id, so a referral from one room is never reported against another.
        if (TextUtils.isEmpty(getLiveId())) {
            return;
        }
        IntentModel intentModel = LiveRoomState.getInstance().getIntentModel();
        if (intentModel == null) {
            return;
        }
        if (!intentModel.getWdId().equals(getLiveId())) {
            return;
        }
        ReqReportRecommendBean requestBean = new ReqReportRecommendBean();
        requestBean.setId(intentModel.getWdId());
        // The marketer sent is the duid carried in the intent, not this device's uid.
        requestBean.setMarketer(intentModel.getDuid());
        requestBean.setClientType(2);
        // Fire-and-forget: both outcomes are ignored.
        LiveApiFactory.getLiveApi().reportRecommend(requestBean, new ThorCallback<Boolean>() {
            @Override
            public void onSuccess(ThorStatus status, Boolean aBoolean) {
            }

            @Override
            public void onFailure(ThorException exception) {
            }
        });
    }

    /**
     * 用途: 获取关注状态
     */
    public void loadBeFans(final ApiCallback<BeFansBean> callback) {
        // A null fan-status reply produces no callback; errors still reach onError.
        ReqBeFansBean requestBean = new ReqBeFansBean();
        requestBean.setId(getLiveId());
        LiveApiFactory.getLiveApi().isLivingShopFan(requestBean, new ThorCallback<BeFansBean>() {
            @Override
            public void onSuccess(ThorStatus status, BeFansBean beFansBean) {
                if (beFansBean == null) {
                    return;
                }
                callback.onSuccess(beFansBean, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    /**
     * 用途: 预览海报获取相关文字
     */
    public void loadPosterText(final ApiCallback<PosterTextBean> callback) {
        // Unlike many loaders here, a null reply is passed to the callback rather than swallowed.
        PosterTextRequest requestBean = new PosterTextRequest();
        requestBean.setId(getLiveId());
        requestBean.setV(1);
        requestBean.setChannel(4);
        LiveApiFactory.getLiveApi().getRichTextAndStatus(requestBean, new ThorCallback<PosterTextBean>() {
            @Override
            public void onSuccess(ThorStatus status, PosterTextBean posterTextBean) {
                callback.onSuccess(posterTextBean, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    /**
     * 用途：生成海报
     */
    public void loadPosterParam(String url, int width, final ApiCallback<PosterParamBean> callback) {
        // An empty URL returns without calling back.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        PosterParamRequest requestBean = new PosterParamRequest();
        requestBean.setScope("wdLiveBuyerPost");
        // For duid d1 and live id l9 the business id is "d1_l9"; loadPosterUrl builds the same id
        // with the same scope and version.
        requestBean.setBusinessId(getDuid() + "_" + getLiveId());
        requestBean.setVersion("1.0");
        requestBean.setNeedLongImg(true);
        requestBean.setNeedCutImg(false);
        requestBean.setHtml(url);
        requestBean.setWidth(Integer.toString(width));
        LiveApiFactory.getLiveApi().commitRichText(requestBean, new ThorCallback<PosterParamBean>() {
            @Override
            public void onSuccess(ThorStatus status, PosterParamBean posterParamBean) {
                callback.onSuccess(posterParamBean, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    /**
     * 用途：获取海报地址
     */
    public void loadPosterUrl(final ApiCallback<PosterUrlBean> callback) {
        // Asks for the poster under the same scope, version and business id that loadPosterParam
        // sends; a null reply is passed through.
        PosterUrlRequest requestBean = new PosterUrlRequest();
        requestBean.setScope("wdLiveBuyerPost");
        requestBean.setVersion("1.0");
        requestBean.setBusinessId(getDuid() + "_" + getLiveId());
        LiveApiFactory.getLiveApi().getRichText(requestBean, new ThorCallback<PosterUrlBean>() {
            @Override
            public void onSuccess(ThorStatus status, PosterUrlBean posterUrlBean) {
                callback.onSuccess(posterUrlBean, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    /**
     * Passes the status reply, null included, straight through with page number 0.
     */
    public void loadLiveStatus(final ApiCallback<LiveStatusBean> callback) {
        LiveIdRequest requestBean = new LiveIdRequest();
        requestBean.setId(getLiveId());
        LiveApiFactory.getLiveApi().getLiveStatus(requestBean, new ThorCallback<LiveStatusBean>() {
            @Override
            public void onSuccess(ThorStatus status, LiveStatusBean liveStatusBean) {
                callback.onSuccess(liveStatusBean, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    /**
     * 加载直播间优惠券列表
     */
    public void loadCouponList(final ApiCallback<LiveCouponListBean> callback) {
        LiveIdRequest requstBean = new LiveIdRequest();
        requstBean.setId(getLiveId());
        LiveApiFactory.getLiveApi().getCouponInfos(requstBean, new ThorCallback<LiveCouponListBean>() {
            @Override
            public void onSuccess(ThorStatus status, LiveCouponListBean liveCouponListBean) {
                // The callback runs before the count is updated, so code inside it still sees the
                // previous online count.
                callback.onSuccess(liveCouponListBean, 0, status);
                // The shared online count is set to the number of claimable coupons, and to 0 when
                // the list or reply is missing or the request fails.
                if(liveCouponListBean != null && liveCouponListBean.getCanGetCoupons() != null) {
                    LiveRoomState.getInstance().setOnlineCount(liveCouponListBean.getCanGetCoupons().size());
                }else {
                    LiveRoomState.getInstance().setOnlineCount(0);
                }
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
                LiveRoomState.getInstance().setOnlineCount(0);
            }
        });
    }

    /**
     * 仅刷新优惠券数量（静默加载，无 callback）
     */
    public void refreshCouponCount() {
        // Same request and count update as loadCouponList, for callers that need only the count.
        LiveIdRequest requstBean = new LiveIdRequest();
        requstBean.setId(getLiveId());
        LiveApiFactory.getLiveApi().getCouponInfos(requstBean, new ThorCallback<LiveCouponListBean>() {
            @Override
            public void onSuccess(ThorStatus status, LiveCouponListBean liveCouponListBean) {
                if(liveCouponListBean != null && liveCouponListBean.getCanGetCoupons() != null) {
                    LiveRoomState.getInstance().setOnlineCount(liveCouponListBean.getCanGetCoupons().size());
                }else {
                    LiveRoomState.getInstance().setOnlineCount(0);
                }
            }

            @Override
            public void onFailure(ThorException exception) {
               LiveRoomState.getInstance().setOnlineCount(0);
            }
        });
    }

    /**
     * Requests publicity positions for the current live id with client type android and passes the
     * reply through unchanged.
     */
    public void loadAdNotice(final ApiCallback<AdNoticeResponse> callback) {
        AdNoticeRequest requstBean = new AdNoticeRequest();
        requstBean.setId(getLiveId());
        requstBean.setClientType("android");
        LiveApiFactory.getLiveApi().getPublicityPositions(requstBean, new ThorCallback<AdNoticeResponse>() {
            @Override
            public void onSuccess(ThorStatus status, AdNoticeResponse adNoticeResponse) {
                callback.onSuccess(adNoticeResponse, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    /**
     * 直播间优惠券请求，请求体为空的 GetCouponRequest。
     */
    public void loadCoupon(final ApiCallback<String> callback) {
        // The request carries no fields set here, not even a live id; the returned string is
        // passed through.
        GetCouponRequest requstBean = new GetCouponRequest();
        LiveApiFactory.getLiveApi().setCouponCanGet(requstBean, new ThorCallback<String>() {
            @Override
            public void onSuccess(ThorStatus status, String coupon) {
                callback.onSuccess(coupon, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    /**
     * 加载推荐列表。
     */
    public void loadRecommendList(final ApiCallback<RecommendListResponse> callback) {
        // Needs no live id; the server's list is passed through as is, null included.
        LiveApiFactory.getLiveApi().listLivingIds(new ThorCallback<RecommendListResponse>() {
            @Override
            public void onSuccess(ThorStatus status, RecommendListResponse response) {
                callback.onSuccess(response, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    /**
     * 加载活动排行榜；返回为空时不回调。
     */
    public void loadActivitySort(int rankType, final ApiCallback<ActivitySortResponse> callback) {
        // Unlike loadGoodsList, a null ranking reply produces no callback.
        ActivitySortRequest requestBean = new ActivitySortRequest();
        requestBean.setId(getLiveId());
        // rankType 为 0 时不设置
        if (rankType != 0) {
            requestBean.setRankType(rankType);
        }
        LiveApiFactory.getLiveApi().liveRankList(requestBean, new ThorCallback<ActivitySortResponse>() {
            @Override
            public void onSuccess(ThorStatus status, ActivitySortResponse response) {
                if (response == null) {
                    return;
                }
                callback.onSuccess(response, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    /**
     * 抽奖详情。
     *
     * @param id 抽奖活动 id
     */
    public void loadDrawDetail(String id, final ApiCallback<DrawListItem> callback) {
        // Logs each stage with the requested ids and elapsed time, then routes success through
        // completeDrawPrize so an incomplete prize can be filled in before the caller sees it.
        LiveDrawDeailRequest requestBean = new LiveDrawDeailRequest();
        String liveId = getLiveId();
        requestBean.setLiveId(liveId);
        requestBean.setId(id);
        // elapsedRealtime is monotonic, so the elapsed times in the logs are unaffected by
        // wall-clock changes.
        final long startAt = SystemClock.elapsedRealtime();
        WdzbLog.info("[Lottery-Network] detail dispatch: liveId=" + liveId
                + ", activityId=" + id
                + ", callback=" + (callback != null));
        LiveApiFactory.getLiveApi().getDrawDetail(requestBean, new ThorCallback<DrawListItem>() {
            @Override
            public void onSuccess(ThorStatus status, DrawListItem item) {
                WdzbLog.info("[Lottery-Network] detail success: requestedLiveId=" + liveId
                        + ", requestedActivityId=" + id
                        + ", returnedActivityId=" + (item == null ? "null" : item.getLiveAwardId())
                        + ", returnedStatus=" + (item == null ? "null" : item.getStatus())
                        + ", thorDescription=" + status.getDescription()
                        + ", elapsedMs=" + (SystemClock.elapsedRealtime() - startAt));
                // The caller's callback is not called here; completeDrawPrize decides when it
                // runs.
                completeDrawPrize(id, item, status, callback, startAt);
            }

            @Override
            public void onFailure(ThorException exception) {
                WdzbLog.info("[Lottery-Network] detail failure: requestedLiveId=" + liveId
                        + ", requestedActivityId=" + id
                        + ", exception=" + exception.getClass().getSimpleName()
                        + ", description=" + exception.getDescription()
                        + ", elapsedMs=" + (SystemClock.elapsedRealtime() - startAt));
                // Failure goes straight to the caller with page 0; no list fallback is tried on a
                // failed detail request.
                callback.onError(0, exception);
            }
        });
        // Logged as soon as getDrawDetail returns, so this measures dispatch time only and can
        // appear before or after the success or failure log.
        WdzbLog.info("[Lottery-Network] detail accepted by Thor: liveId=" + liveId
                + ", activityId=" + id
                + ", dispatchElapsedMs=" + (SystemClock.elapsedRealtime() - startAt));
    }

    /**
     * 详情返回的奖品信息不完整时，再拉取抽奖列表尝试补全，之后无论成败都回调详情结果。
     */
    private void completeDrawPrize(final String activityId, final DrawListItem item,
                                   final ThorStatus status,
                                   final ApiCallback<DrawListItem> callback,
                                   final long startAt) {
        // A null item or one LotteryDrawUtils judges complete is delivered at once without a
        // second request.
        if (item == null || LotteryDrawUtils.isCompleteItem(item)) {
            callback.onSuccess(item, 0, status);
            return;
        }
        WdzbLog.info("[Lottery-Network] detail prize incomplete, requesting list fallback: activityId="
                + activityId + ", returnedActivityId=" + item.getLiveAwardId()
                + ", awardId=" + item.getAwardId());
        // Only incomplete items pay for the extra list request; its page number and status are not
        // passed on.
        loadDrawList(new ApiCallback<DrawListResponse>() {
            @Override
            public void onSuccess(DrawListResponse response, int t, ThorStatus listStatus) {
                // The merge runs only on a non-null reply; a null list or no matching award leaves
                // the item as the detail request returned it.
                final boolean merged = response != null
                        && LotteryDrawUtils.mergeMatchingAward(item, response.getList());
                WdzbLog.info("[Lottery-Network] detail prize fallback completed: activityId="
                        + activityId + ", enriched=" + merged
                        + ", listSize=" + (response != null && response.getList() != null ? response.getList().size() : 0)
                        + ", elapsedMs=" + (SystemClock.elapsedRealtime() - startAt));
                // The caller always receives the same item object with the detail request's
                // status, whether or not the merge changed it.
                callback.onSuccess(item, 0, status);
            }

            @Override
            public void onError(int t, ThorException exception) {
                WdzbLog.info("[Lottery-Network] detail prize fallback failed: activityId="
                        + activityId + ", description=" + exception.getDescription()
                        + ", elapsedMs=" + (SystemClock.elapsedRealtime() - startAt));
                // A failed list request still ends in onSuccess with the unmerged item, so the
                // caller never sees the fallback's error.
                callback.onSuccess(item, 0, status);
            }
        });
    }

    /**
     * 抽奖列表。
     */
    public void loadDrawList(final ApiCallback<DrawListResponse> callback) {
        // Lists draws for the current live id and passes the reply through; completeDrawPrize also
        // uses it as its fallback source.
        LiveLiveIdRequest requestBean = new LiveLiveIdRequest();
        requestBean.setLiveId(getLiveId());
        LiveApiFactory.getLiveApi().listDraws(requestBean, new ThorCallback<DrawListResponse>() {
            @Override
            public void onSuccess(ThorStatus status, DrawListResponse response) {
                callback.onSuccess(response, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    /**
     * 参与抽奖。
     */
    public void joinDraw(String liveAwardId, final ApiCallback<DrawJionResponse> callback) {
        // Joins the given award in the current room; the reply, null included, is passed through.
        LiveDrawJoinRequest requestBean = new LiveDrawJoinRequest();
        requestBean.setLiveId(getLiveId());
        requestBean.setLiveAwardId(liveAwardId);
        LiveApiFactory.getLiveApi().applyDraw(requestBean, new ThorCallback<DrawJionResponse>() {
            @Override
            public void onSuccess(ThorStatus status, DrawJionResponse response) {
                callback.onSuccess(response, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    /**
     * 抽奖状态；返回为空时不回调。
     */
    public void loadDrawStatus(final ApiCallback<DrawStatusResponse> callback) {
        LiveLiveIdRequest requestBean = new LiveLiveIdRequest();
        requestBean.setLiveId(getLiveId());
        LiveApiFactory.getLiveApi().checkDrawStatus(requestBean, new ThorCallback<DrawStatusResponse>() {
            @Override
            public void onSuccess(ThorStatus status, DrawStatusResponse response) {
                // A null status reply produces no callback; the same rule holds for the red packet
                // calls below.
                if (response == null) {
                    return;
                }
                callback.onSuccess(response, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    /**
     * 用途: 查询直播间红包状态
     */
    public void loadRedPacket(final ApiCallback<RedPacketResponse> callback) {
        // Queries the red packet state of the current live id.
        LiveLiveIdRequest requestBean = new LiveLiveIdRequest();
        requestBean.setLiveId(getLiveId());
        LiveApiFactory.getLiveApi().queryRedPacket(requestBean, new ThorCallback<RedPacketResponse>() {
            @Override
            public void onSuccess(ThorStatus status, RedPacketResponse response) {
                if (response == null) {
                    return;
                }
                callback.onSuccess(response, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    /**
     * 用途: 获取直播间红包详细信息
     */
    public void loadRedPacketInfo(String id, final ApiCallback<RedPacketInfoResponse> callback) {
        // Without shop info the method returns and the callback is never called.
        if (getLiveShop() == null) {
            return;
        }
        LiveRedPacketRequest requestBean = new LiveRedPacketRequest();
        requestBean.setRed_packet_biz_activity_id(id);
        // The shop id comes from the loaded shop info, and the activity id from the argument.
        requestBean.setShop_id(getLiveShop().getShopId());
        LiveApiFactory.getLiveApi().queryShopRedPacketInfo(requestBean, new ThorCallback<RedPacketInfoResponse>() {
            @Override
            public void onSuccess(ThorStatus status, RedPacketInfoResponse response) {
                if (response == null) {
                    return;
                }
                callback.onSuccess(response, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    /**
     * 用途: 抢红包
     */
    public void getRedPacket(String id, final ApiCallback<GetRedPacketResponse> callback) {
        LiveGetRedPacketRequest requestBean = new LiveGetRedPacketRequest();
        // The packet id comes from the argument and the live id from the shared state.
        requestBean.setHongbaoId(id);
        requestBean.setLiveId(getLiveId());
        LiveApiFactory.getLiveApi().pickRedPacket(requestBean, new ThorCallback<GetRedPacketResponse>() {
            @Override
            public void onSuccess(ThorStatus status, GetRedPacketResponse response) {
                if (response == null) {
                    return;
                }
                callback.onSuccess(response, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    /**
     * 用途: 获取直播间置顶评论
     */
    public void loadTopMsg(String liveId, final ApiCallback<JSONObject> callback) {
        // Uses the live id passed in rather than getLiveId, so it can query a room other than the
        // current one; the raw JSON reply is passed through.
        LiveTopMsgRequest requestBean = new LiveTopMsgRequest();
        requestBean.liveRoomId = liveId;
        LiveApiFactory.getLiveApi().getTopCommentMsg(requestBean, new ThorCallback<JSONObject>() {
            @Override
            public void onSuccess(ThorStatus status, JSONObject jsonObject) {
                callback.onSuccess(jsonObject, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    public void loadGoodsExplain(String liveId, final ApiCallback<LiveGoodsExplainItemsBean> callback) {
        LiveGoodExplainRequest requestBean = new LiveGoodExplainRequest();
        // Also uses the caller's live id rather than the shared state.
        requestBean.liveId = liveId;
        LiveApiFactory.getLiveApi().getItemExplainList(requestBean, new ThorCallback<LiveGoodsExplainItemsBean>() {
            @Override
            public void onSuccess(ThorStatus status, LiveGoodsExplainItemsBean bean) {
                callback.onSuccess(bean, 0, status);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onError(0, exception);
            }
        });
    }

    public void checkIdentity(final ApiCallback<CheckIdentityResponse> callback) {
        CheckIdentityRequest requestBean = new CheckIdentityRequest();
        requestBean.liveId = getLiveId();
        LiveApiFactory.getLiveApi().checkIdentity(requestBean, new ThorCallback<CheckIdentityResponse>() {
            @Override
            public void onSuccess(ThorStatus status, CheckIdentityResponse response) {
                // A non-null reply is stored in the shared state before the callback runs, so code
                // inside the callback can read it from LiveRoomState; a null reply leaves the
                // stored response unchanged.
                if (response != null) {
                    LiveRoomState.getInstance().setIdentityResponse(response);
                }
                // The callback is optional; with none, the call only refreshes the stored
                // identity.
                if (callback != null) {
                    callback.onSuccess(response, 0, status);
                }
            }

            @Override
            public void onFailure(ThorException exception) {
                if (callback != null) {
                    callback.onError(0, exception);
                }
            }
        });
    }

}
