/*
 * Declares the live room's remote calls as a Thor service interface. Each method's @ThorApi names
 * the remote API with its scope and version. The argument, when there is one, is the request bean,
 * and the ThorCallback's type parameter is the type the reply is decoded into. Every method
 * returns void, so results reach the caller only through the callback. LiveApiFactory obtains the
 * implementation from ThorManager. Most calls use scope live, and the rest go to livemessage,
 * promotion, luna, vmpcoupon, vserver, growth and pbserver.
 */
package melrelor.api4;

import channel.httpsend.KickOffRequest;
import channel.httpsend.SendMsgRequest;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.melrelor.bean.request.ActivitySortRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.AdCouponRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.AdNoticeRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.BannedUserRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.CheckAdminRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.CheckIdentityRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.CheckMsgRequest;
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
import com.jalnelix.android.wdb.melrelor.bean.request.PurpleVGiftListRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.PurpleVGiftSendRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.PurpleVMembershipRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.ReqBeFansBean;
import com.jalnelix.android.wdb.melrelor.bean.request.ReqHelpSortListBean;
import com.jalnelix.android.wdb.melrelor.bean.request.ReqLiveAdBean;
import com.jalnelix.android.wdb.melrelor.bean.request.ReqLiveTweetRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.ReqPassphaseBean;
import com.jalnelix.android.wdb.melrelor.bean.request.ReqReportRecommendBean;
import com.jalnelix.android.wdb.melrelor.bean.request.SetCommentTopRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.WDHistoryMsgsRequest;
import com.jalnelix.android.wdb.melrelor.bean.result.ActivitySortResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.AdNoticeResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.BeFansBean;
import com.jalnelix.android.wdb.melrelor.bean.result.CheckAdminResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.CheckIdentityResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.CopyWordBean;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawJionResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawListItem;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawListResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawStatusResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.FetchShopCouponRespDTO;
import com.jalnelix.android.wdb.melrelor.bean.result.GetRedPacketResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.HelpSortBean;
import com.jalnelix.android.wdb.melrelor.bean.result.HistoryListBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveAdCouponBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveCouponListBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsExplainItemsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsListBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveLikeBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LivePvBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveStatusBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveWatchCheckBean;
import com.jalnelix.android.wdb.melrelor.bean.result.MsgCheckResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.PosterParamBean;
import com.jalnelix.android.wdb.melrelor.bean.result.PosterTextBean;
import com.jalnelix.android.wdb.melrelor.bean.result.PosterUrlBean;
import com.jalnelix.android.wdb.melrelor.bean.result.PurpleVGiftListResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.PurpleVGiftSendResponseDto;
import com.jalnelix.android.wdb.melrelor.bean.result.PurpleVMembershipResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.RecommendListResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.RedPacketInfoResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.RedPacketResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.SignResponse;

public interface LiveApi {
    /**
     * The reply is decoded into LiveAdCouponBean and passed to the callback rather than returned.
     */
    @ThorApi(name = "coupon.getCouponToPop", scope = "live", version = "1.0")
    void getCouponToPop(AdCouponRequest adCouponRequest, ThorCallback<LiveAdCouponBean> callback);

    /**
     * Publicity positions arrive wrapped in AdNoticeResponse, the partner type of AdNoticeRequest.
     */
    @ThorApi(name = "live.getPublicityPositions", scope = "live", version = "1.0")
    void getPublicityPositions(AdNoticeRequest request, ThorCallback<AdNoticeResponse> callback);

    /**
     * Unlike most calls here it is sent at version 2.0, and its reply is left as an untyped
     * fastjson JSONObject for the caller to read.
     */
    @ThorApi(name = "liveUser.bannedUser", scope = "livemessage", version = "2.0")
    void bannedUser(BannedUserRequest bannedUserRequest, ThorCallback<JSONObject> callback);

    /**
     * Separate from checkIdentity below; each has its own request and response beans under the
     * liveAdmin prefix.
     */
    @ThorApi(name = "liveAdmin.check", scope = "live", version = "1.0")
    void checkAdmin(CheckAdminRequest request, ThorCallback<CheckAdminResponse> callback);

    @ThorApi(name = "liveAdmin.checkIdentity", scope = "live", version = "1.0")
    void checkIdentity(CheckIdentityRequest request, ThorCallback<CheckIdentityResponse> callback);

    /**
     * Asks the livemessage scope whether a message may be sent; the answer comes back as
     * MsgCheckResponse.
     */
    @ThorApi(name = "liveUser.permissionToSend", scope = "livemessage", version = "1.0")
    void permissionToSend(CheckMsgRequest request, ThorCallback<MsgCheckResponse> callback);

    /**
     * The remote name has no dotted prefix and the scope is vmpcoupon; the request and response
     * use the DTO-suffixed types.
     */
    @ThorApi(name = "fetchShopCoupon", scope = "vmpcoupon", version = "1.0")
    void fetchShopCoupon(FetchShopCouponReqDTO request, ThorCallback<FetchShopCouponRespDTO> callback);

    /**
     * The reply is typed as a plain String, so any structure inside it is for the caller to parse.
     */
    @ThorApi(name = "live.setCouponCanGet", scope = "live", version = "1.0")
    void setCouponCanGet(GetCouponRequest getCouponRequest, ThorCallback<String> callback);

    /**
     * Returns a single LiveGoodsBean, the type that GoodsAdapter.setTopGoods accepts.
     */
    @ThorApi(name = "item.getTopItemForBuyer", scope = "live", version = "1.0")
    void getTopItemForBuyer(GetTopItemForBuyerRequest request, ThorCallback<LiveGoodsBean> callback);

    /**
     * Replies with one DrawListItem, while listDraws replies with a DrawListResponse.
     */
    @ThorApi(name = "award.detailForBuyer", scope = "live", version = "1.0")
    void getDrawDetail(LiveDrawDeailRequest request, ThorCallback<DrawListItem> callback);

    /**
     * The request is a LiveDrawJoinRequest and the reply is decoded into DrawJionResponse.
     */
    @ThorApi(name = "award.apply", scope = "live", version = "1.0")
    void applyDraw(LiveDrawJoinRequest request, ThorCallback<DrawJionResponse> callback);

    /**
     * Has its own request and response types, separate from queryRedPacket and
     * queryShopRedPacketInfo.
     */
    @ThorApi(name = "hongbao.pick", scope = "live", version = "1.0")
    void pickRedPacket(LiveGetRedPacketRequest request, ThorCallback<GetRedPacketResponse> callback);

    /**
     * 获取商品讲解信息
     */
    @ThorApi(name = "live.getItemExplainList", scope = "live", version = "1.0")
    void getItemExplainList(LiveGoodExplainRequest request, ThorCallback<LiveGoodsExplainItemsBean> callback);

    /**
     * The goods list for a room, decoded as LiveGoodsListBean.
     */
    @ThorApi(name = "item.getItemsForBuyer", scope = "live", version = "1.0")
    void getItemsForBuyer(LiveGoodsRequest request, ThorCallback<LiveGoodsListBean> callback);

    /**
     * 直播信息
     */
    @ThorApi(name = "live.index", scope = "live", version = "4.0")
    void getLiveIndex(LiveIdRequest request, ThorCallback<LiveIndexBean> callback);

    /**
     * Takes LiveLiveIdRequest, not LiveIdRequest; Java typing keeps the two request types from
     * being swapped.
     */
    @ThorApi(name = "award.listForBuyer", scope = "live", version = "1.0")
    void listDraws(LiveLiveIdRequest request, ThorCallback<DrawListResponse> callback);

    /**
     * Sent to scope promotion under a multi-part dotted name, with the reply decoded into
     * RedPacketInfoResponse.
     */
    @ThorApi(name = "shopredpacket.buyer.queryShopRedPacketInfo", scope = "promotion", version = "1.0")
    void queryShopRedPacketInfo(LiveRedPacketRequest request, ThorCallback<RedPacketInfoResponse> callback);

    /**
     * 获取历史置顶评论
     */
    @ThorApi(name = "livemessage.getTopCommentMsg", scope = "livemessage", version = "1.0")
    void getTopCommentMsg(LiveTopMsgRequest request, ThorCallback<JSONObject> callback);

    /**
     * commitRichText and getRichText go to scope luna, while getRichTextAndStatus goes to live;
     * all three take poster request beans.
     */
    @ThorApi(name = "richText.commit", scope = "luna", version = "1.0")
    void commitRichText(PosterParamRequest request, ThorCallback<PosterParamBean> callback);

    /**
     * The Java name and the remote name live.getRichTextAndSatue are spelled differently; the call
     * goes out under the annotation string, so that string sets the remote name.
     */
    @ThorApi(name = "live.getRichTextAndSatue", scope = "live", version = "1.0")
    void getRichTextAndStatus(PosterTextRequest request, ThorCallback<PosterTextBean> callback);

    /**
     * Fetches under richText.get in scope luna, with PosterUrlRequest in and PosterUrlBean out.
     */
    @ThorApi(name = "richText.get", scope = "luna", version = "1.0")
    void getRichText(PosterUrlRequest request, ThorCallback<PosterUrlBean> callback);

    /**
     * Gift listing and sending both use version 2.0 under scope live.
     */
    @ThorApi(name = "live.gift.list", scope = "live", version = "2.0")
    void listGifts(PurpleVGiftListRequest request, ThorCallback<PurpleVGiftListResponse> callback);

    /**
     * The reply is decoded into PurpleVGiftSendResponseDto.
     */
    @ThorApi(name = "live.gift.send", scope = "live", version = "2.0")
    void sendGift(PurpleVGiftSendRequest request, ThorCallback<PurpleVGiftSendResponseDto> callback);

    /**
     * Goes to scope vserver, with the reply decoded into PurpleVMembershipResponse.
     */
    @ThorApi(name = "purplev.queryPayMembership", scope = "vserver", version = "1.0")
    void queryPayMembership(PurpleVMembershipRequest request, ThorCallback<PurpleVMembershipResponse> callback);

    /**
     * The fan check replies with BeFansBean.
     */
    @ThorApi(name = "live.isLivingShopFan", scope = "live", version = "1.0")
    void isLivingShopFan(ReqBeFansBean req, ThorCallback<BeFansBean> callback);

    /**
     * The assist list arrives as a HelpSortBean.
     */
    @ThorApi(name = "live.getAssistList", scope = "live", version = "1.0")
    void getAssistList(ReqHelpSortListBean reqHelpSortListBean, ThorCallback<HelpSortBean> callback);

    /**
     * Only a String reply comes back.
     */
    @ThorApi(name = "live.reportcpc", scope = "live", version = "1.0")
    void reportCpc(ReqLiveAdBean reqLiveAdBean, ThorCallback<String> callback);

    /**
     * 点赞
     */
    @ThorApi(name = "live.like", scope = "live", version = "1.0")
    void like(ReqLiveTweetRequest reqLiveTweetRequest, ThorCallback<LiveLikeBean> callback);

    /**
     * The Java method says passphrase while the remote name and the request type keep passphase;
     * the remote string is what is sent. It uses scope growth.
     */
    @ThorApi(name = "growth.passphase.create", scope = "growth", version = "1.0")
    void createPassphrase(ReqPassphaseBean reqPassphaseBean, ThorCallback<CopyWordBean> callback);

    /**
     * 推荐反馈
     */
    @ThorApi(name = "live.funRecommendReport", scope = "live", version = "1.0")
    void reportRecommend(ReqReportRecommendBean reqReportRecommendBean, ThorCallback<Boolean> callback);

    /**
     * 直播间设置评论置顶
     */
    @ThorApi(name = "livemessage.setCommentTop", scope = "livemessage", version = "1.0")
    void setCommentTop(SetCommentTopRequest setCommentTopRequest, ThorCallback<JSONObject> callback);

    /**
     * 获取历史消息
     */
    @ThorApi(name = "livemessage.historyMessage", scope = "livemessage", version = "1.0")
    void historyMessage(WDHistoryMsgsRequest historyMessageRequest, ThorCallback<HistoryListBean> callback);

    /**
     * 获取服务器时间
     */
    @ThorApi(name = "system.time", scope = "pbserver", version = "1.0")
    void getSystemTime(ThorCallback<JSONObject> callback);

    /**
     * Shares LiveIdRequest with getLiveIndex, report, realTimeData, getLiveStatus and
     * getCouponInfos; the reply is decoded into LiveWatchCheckBean.
     */
    @ThorApi(name = "live.canWatchLive", scope = "live", version = "1.0")
    void canWatchLive(LiveIdRequest request, ThorCallback<LiveWatchCheckBean> callback);

    /**
     * 抽奖状态
     */
    @ThorApi(name = "award.checkStatusForBuyer", scope = "live", version = "1.0")
    void checkDrawStatus(LiveLiveIdRequest liveLiveIdRequest, ThorCallback<DrawStatusResponse> callback);

    /**
     * 推荐直播间列表
     */
    @ThorApi(name = "live.listLivingIds", scope = "live", version = "1.0")
    void listLivingIds(ThorCallback<RecommendListResponse> callback);

    /**
     * The reply is decoded into LivePvBean.
     */
    @ThorApi(name = "live.report", scope = "live", version = "1.0")
    void report(LiveIdRequest request, ThorCallback<LivePvBean> callback);

    /**
     * 红包
     */
    @ThorApi(name = "hongbao.queryForBuyer", scope = "live", version = "1.0")
    void queryRedPacket(LiveLiveIdRequest request, ThorCallback<RedPacketResponse> callback);

    /**
     * Decodes into LiveLikeBean, the same type like uses, so both replies share one shape.
     */
    @ThorApi(name = "live.realTimeData", scope = "live", version = "1.0")
    void realTimeData(LiveIdRequest request, ThorCallback<LiveLikeBean> callback);

    /**
     * Takes no request bean, as getSystemTime and listLivingIds also don't; the reply is a
     * SignResponse.
     */
    @ThorApi(name = "im.initInfo", scope = "live", version = "1.0")
    void initInfo(ThorCallback<SignResponse> callback);

    /**
     * Sent at version 2.0.
     */
    @ThorApi(name = "live.getLiveStatus", scope = "live", version = "2.0")
    void getLiveStatus(LiveIdRequest request, ThorCallback<LiveStatusBean> callback);

    /**
     * The room's coupon data arrives as LiveCouponListBean.
     */
    @ThorApi(name = "live.couponInfosForBuyer", scope = "live", version = "1.0")
    void getCouponInfos(LiveIdRequest request, ThorCallback<LiveCouponListBean> callback);

    /**
     * Uses the ActivitySortRequest and ActivitySortResponse pair.
     */
    @ThorApi(name = "live.liveRankList", scope = "live", version = "1.0")
    void liveRankList(ActivitySortRequest request, ThorCallback<ActivitySortResponse> callback);

    /**
     * SendMsgRequest comes from the channel.httpsend package rather than the bean.request package,
     * as KickOffRequest does; the reply is a plain String.
     */
    @ThorApi(name = "livemessage.sendMessage", scope = "livemessage", version = "1.0")
    void sendMessage(SendMsgRequest req, ThorCallback<String> callback);

    //老用户被踢下线
    @ThorApi(name = "livemessage.maybeKickOffUser", scope = "livemessage", version = "1.0")
    void maybeKickOffUser(KickOffRequest request, ThorCallback<String> callback);

}
