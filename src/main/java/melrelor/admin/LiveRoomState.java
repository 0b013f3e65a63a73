/*
 * Holds the state of the current live room as one process-wide instance. Plain fields carry flags,
 * texts, counts and the selected coupon, goods and award. MutableLiveData holders, which pages
 * observe, carry index data, comments, online and unread counts, loading, follow and screen modes.
 * reset restores defaults and swaps most holders for fresh ones, so observers attached before a
 * reset stay on the old objects and must subscribe again. Several getters return the same holder
 * under another name. The class also turns incoming chat messages into comment beans, derives a
 * display name, avatar and ids from the stored login info, and opens a goods page with a tracking
 * parameter.
 */
package melrelor.admin;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.model.IntentModel;
import com.jalnelix.android.wdb.melrelor.bean.model.WDAwardInfoMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDRedPacketNewMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDTextMsg;
import com.jalnelix.android.wdb.melrelor.bean.result.CheckIdentityResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveCouponBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveLikeBean;
import com.jalnelix.android.wdb.melrelor.purple.GiftCommentMapper;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVCommentConverter;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftMessage;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftMsgFilter;
import com.jalnelix.login.WdLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveRoomState {

    /**
     * Holders declared without an initializer, such as this one, stay null until reset runs; the
     * set...Count helpers call setValue on them directly.
     */
    private MutableLiveData<Integer> onlineData;
    /**
     * keywordsData and historyData are created with the object, and reset never replaces them.
     * History changes holder only through resetHistoryData or setHistoryData.
     */
    private MutableLiveData<List<String>> keywordsData = new MutableLiveData<>();
    private MutableLiveData<List<String>> historyData = new MutableLiveData<>();

    public IntentModel getIntentModel() {
        return intentModel;
    }

    public void setIntentModel(IntentModel intentModel) {
        this.intentModel = intentModel;
    }

    private IntentModel intentModel;

    private MutableLiveData<Boolean> closeData;



    private String pageUrl = "";
    private MutableLiveData<Boolean> loadingData;
    private MutableLiveData<Boolean> joinData;

    private MutableLiveData<Boolean> followData;
    private MutableLiveData<Boolean> shownData;
    private boolean fullscreen;

    /**
     * productId, itemId and skuId start null; reset assigns "" to them directly rather than
     * through their setters.
     */
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    private String productId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    private String itemId;
    private MutableLiveData<Integer> tipData;
    private MutableLiveData<Boolean> visibleData;
    private MutableLiveData<LiveLikeBean> likeData;
    private int commentCount;
    private String wfr = "";
    private String roomTitle;
    private boolean subscribed;
    private String skuId;
    private int goodsCount;
    private LiveCouponBean selectedCoupon;
    private String couponTitle;
    private String couponText;
    /**
     * Because score is public, it can be written directly as well as through setScore.
     */
    public  int score;
    private LiveCouponBean liveCoupon;
    private WDAwardInfoMsg awardInfo;
    private WDRedPacketNewMsg redPacket;
    private LiveGoodsBean goods;
    private MutableLiveData<Integer> badgeData;

    public String getRoomTitle() {
        return roomTitle;
    }

    public void setRoomTitle(String roomTitle) {
        this.roomTitle = roomTitle;
    }

    private MutableLiveData<LiveIndexBean> indexData;
    private MutableLiveData<ArrayList<CommentBean>> commentsData;//评论消息
    private MutableLiveData<Integer> unreadData;
    private String shareText = "";
    private String bannerText = "";
    private String subtitle = "";
    private boolean followed;
    private boolean liked;
    private boolean commented;
    private boolean shared;
    private boolean notified;
    private boolean ended;
    /**
     * -1 means no status has been received. hasStatus tests exactly this value, and reset restores
     * it.
     */
    private int status = -1;
    private String tipText = "";
    private boolean muted;
    private boolean loading = false;
    /**
     * This starts at -1 and is not touched by reset.
     */
    private int pageIndex = -1;
    private String sourceFrom = "";
    private CheckIdentityResponse identityResponse;
    private int identityStatus;
    private int likeCount;
    private int fansCount;
    private int viewerCount;
    private long lastTimestamp;


    /**
     * The holder idiom creates the shared instance the first time getInstance touches
     * SingletonHolder, and JVM class initialization runs that creation once.
     */
    private static class SingletonHolder {
        public static LiveRoomState instance = new LiveRoomState();
    }

    public static LiveRoomState getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Until this first runs, many holders are null: getters such as getOnlineData, getLoadingData
     * or getCommentsData return null, and setOnlineCount and setUnreadCount need them. Values left
     * untouched carry over from the previous room. These include intentModel, pageIndex, the
     * coupon, award, red-packet and goods fields, identityStatus, the like, fan and viewer counts,
     * keywords, history and pathListData.
     */
    public void reset() {
        setMuted(false);
        setFullscreen(false);
        setScore(0);
        setCommentCount(0);
        setLoading(false);
        setStatus(-1);
        setLiked(false);
        setFollowed(false);
        setCommented(false);
        setShared(false);
        setEnded(false);
        setNotified(false);
        setPageUrl("");
        setTipText("");
        setBannerText("");
        setSubtitle("");
        setSourceFrom("");
        setWfr("");
        setShareText("");
        setSubscribed(false);
        productId = "";
        itemId = "";
        setRoomTitle("");
        skuId = "";
        goodsCount = 0;
        identityResponse = null;
        setLastTimestamp(0);
        startTime = 0;
        historyShowing = false;

        // New holder objects are created rather than cleared values. Observers of the previous
        // objects receive nothing more, and values posted to the old objects are not visible
        // through the getters.
        indexData = new MutableLiveData<>();
        commentsData = new MutableLiveData<>();
        unreadData = new MutableLiveData<>();
        badgeData = new MutableLiveData<>();

        onlineData = new MutableLiveData<>();
        loadingData = new MutableLiveData<>();
        tipData = new MutableLiveData<>();
        visibleData = new MutableLiveData<>();
        joinData = new MutableLiveData<>();
        followData = new MutableLiveData<>();
        shownData = new MutableLiveData<>();
        likeData = new MutableLiveData<>();
        closeData = new MutableLiveData<>();
        followActionData = new MutableLiveData<>();
        // clearScreenData and idleData start at false, so a new observer receives false at once.
        // The other fresh holders hold no value until something sets one.
        clearScreenData = new MutableLiveData<>(false);
        idleData = new MutableLiveData<>(false);
        livingData = new MutableLiveData<>();
        explainingData = new MutableLiveData<>();
        shopUpdateData = new MutableLiveData<>();
        playStatusData = new MutableLiveData<>();
        // These calls use the holders created just above. MutableLiveData.setValue must run on the
        // main thread, which makes reset a main-thread call.
        setUnreadCount(0);
        setOnlineCount(0);
        getLoadingData().setValue(false);
        getJoinData().setValue(false);
        getFollowData().setValue(false);
        getShownData().setValue(false);
        getCloseData().setValue(false);
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }



    public MutableLiveData<Boolean> getCloseData() {
        return closeData;
    }

    public void setCloseData(MutableLiveData<Boolean> closeData) {
        this.closeData = closeData;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getSourceFrom() {
        return sourceFrom;
    }

    public void setSourceFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    /**
     * This relies on reset having created onlineData, and like every setValue it must run on the
     * main thread.
     */
    public void setOnlineCount(Integer onlineCount) {
        getOnlineData().setValue(onlineCount);
    }

    public MutableLiveData<Integer> getOnlineData() {
        return this.onlineData;
    }

    public void setOnlineData(MutableLiveData<Integer> onlineData) {
        this.onlineData = onlineData;
    }

    public MutableLiveData<List<String>> getKeywordsData() {
        return keywordsData;
    }

    public void setKeywordsData(MutableLiveData<List<String>> keywordsData) {
        this.keywordsData = keywordsData;
    }

    public MutableLiveData<List<String>> getHistoryData() {
        return historyData;
    }

    /**
     * The holder is replaced rather than its list cleared, so observers of the old holder keep
     * seeing the old list.
     */
    public void resetHistoryData() {
        historyData = new MutableLiveData<>();
        historyData.setValue(new ArrayList<>());
    }

    /**
     * Lazily puts an empty list into the holder, then appends only a value not already present, so
     * adding "a" twice leaves one entry. The list is changed in place without setValue, so this
     * call itself does not notify observers.
     */
    public void addHistory(String history) {
        if (historyData != null && historyData.getValue() == null) {
            historyData.setValue(new ArrayList<>());
        }
        if (historyData != null && historyData.getValue() != null && !historyData.getValue().contains(history)) {
            historyData.getValue().add(history);
        }
    }
    /**
     * A null holder here makes addHistory do nothing, since both of its steps check for null.
     */
    public void setHistoryData(MutableLiveData<List<String>> historyData) {
        this.historyData = historyData;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public MutableLiveData<Boolean> getLoadingData() {
        return loadingData;
    }

    public MutableLiveData<Boolean> getJoinData() {
        return joinData;
    }

    public void setJoinData(MutableLiveData<Boolean> joinData) {
        this.joinData = joinData;
    }

    public MutableLiveData<Boolean> getFollowData() {
        return followData;
    }

    public void setFollowData(MutableLiveData<Boolean> followData) {
        this.followData = followData;
    }

    public MutableLiveData<Boolean> getShownData() {
        return shownData;
    }

    public void setShownData(MutableLiveData<Boolean> shownData) {
        this.shownData = shownData;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public MutableLiveData<Integer> getTipData() {
        return tipData;
    }

    public MutableLiveData<Boolean> getVisibleData() {
        return visibleData;
    }

    public MutableLiveData<LiveLikeBean> getLikeData() {
        return likeData;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getWfr() {
        return wfr;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public LiveCouponBean getLiveCoupon() {
        return liveCoupon;
    }

    public void setLiveCoupon(LiveCouponBean liveCoupon) {
        this.liveCoupon = liveCoupon;
    }

    public WDAwardInfoMsg getAwardInfo() {
        return awardInfo;
    }

    public void setAwardInfo(WDAwardInfoMsg awardInfo) {
        this.awardInfo = awardInfo;
    }

    public WDRedPacketNewMsg getRedPacket() {
        return redPacket;
    }

    public void setRedPacket(WDRedPacketNewMsg redPacket) {
        this.redPacket = redPacket;
    }

    public LiveGoodsBean getGoods() {
        return goods;
    }

    public void setGoods(LiveGoodsBean goods) {
        this.goods = goods;
    }

    public void setWfr(String wfr) {
        this.wfr = wfr;
    }

    public String getBannerText() {
        return bannerText;
    }

    public void setBannerText(String bannerText) {
        this.bannerText = bannerText;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public boolean isCommented() {
        return commented;
    }

    public void setCommented(boolean commented) {
        this.commented = commented;
    }

    public boolean isEnded() {
        return ended;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * The codes 0, -100, -200 and -500 count as errors. -1 (no status yet) and every other code do
     * not.
     */
    public boolean isErrorStatus() {
        switch (this.status) {
            case 0:
            case -100:
            case -200:
            case -500:
                return true;
            default:
                return false;

        }
    }

    /**
     * Only 100 counts as ready, and 100 is also in the active set, so a ready room is active too.
     */
    public boolean isReadyStatus() {
        return this.status == 100;
    }

    public boolean hasStatus() {
        return this.status != -1;
    }

    /**
     * Active covers 100, 200, 250, 300, 400 and -250. None of these overlaps the error codes, so
     * no status is both, while a code such as 150 is neither.
     */
    public boolean isActiveStatus() {
        switch (this.status) {
            case 200:
            case 250:
            case 300:
            case 400:
            case -250:
            case 100:
                return true;
            default:
                return false;
        }
    }

    public int getStatus() {
        return status;
    }


    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    /**
     * Returns null rather than an empty list, both for null or empty input and when no message
     * yields a comment, so callers must null-check. Comments keep the input order.
     */
    public ArrayList<CommentBean> convertToComments(ArrayList<WDMsg> datas) {
        int next = 0;
        if (datas == null || datas.size() <= 0) {
            return null;
        }
        ArrayList<CommentBean> comments = new ArrayList<>();
        int len = datas.size();
        // This index loop works like a for loop over 0 to len-1. next advances after every
        // element, whether or not that element produced a comment.
        while (true) {
            int index = next;
            if (index  >= len) {
                break;
            }
            WDMsg data = datas.get(index);
            // Each message takes the first matching route. Null messages and those
            // PurpleVGiftMsgFilter.isCompatible accepts are skipped, and purple gift types go to
            // parsePurpleComment. Other messages try GiftCommentMapper, and only when that returns
            // null is the content parsed as a text message.
            if (data != null && !PurpleVGiftMsgFilter.isCompatible(data)) {
                if (data != null && PurpleVGiftMessage.isVGiftMessageType(data.getType())) {
                    CommentBean parsePurpleComment = parsePurpleComment(data);
                    if (parsePurpleComment != null) {
                        comments.add(parsePurpleComment);
                    }
                } else {
                    CommentBean giftComment = GiftCommentMapper.toCommentBean(data);
                    if (giftComment != null) {
                        comments.add(giftComment);
                    } else {
                        WDTextMsg msg = null;
                        try {
                            // Content that fails to parse is logged and leaves msg null, so that
                            // message is dropped instead of ending the loop.
                            msg = JSON.parseObject(data.getContent(), WDTextMsg.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A text comment needs a parsed message, a non-empty sender name and
                        // non-empty text; if any is missing, nothing is added.
                        if (!(msg == null || TextUtils.isEmpty(data.getFromUserName()) || TextUtils.isEmpty(msg.getText()))) {
                            CommentBean comment = new CommentBean();
                            // debug builds append message details for designated test accounts
                            if (BPluginDebugUtil.isDebug() && ("1000000001".equals(WdLogin.getInstance().getUserId()) || "1000000002".equals(WdLogin.getInstance().getUserId()))) {
                                // For example, text "hi", platform 2, version "x" and timestamp 5
                                // become "hi-2-x-5".
                                comment.setComment(msg.getText() + "-" + data.getPlatform() + "-" + data.getVersion() + "-" + data.getTimeStamp());
                            } else {
                                comment.setComment(msg.getText());
                            }
                            // The sender name fills both the display name and fromUserName, while
                            // the to-user fields become the reply target.
                            comment.setName(data.getFromUserName());
                            comment.setFromUserId(data.getFromUserId());
                            comment.setFromUserName(data.getFromUserName());
                            comment.setMsgId(data.getMsgId());
                            comment.setGroupId(data.getGroupid());
                            comment.setReplyUserId(data.getToUserId());
                            comment.setReplyUserName(data.getToUserName());
                            comment.setAdminFlag(data.getAdminFlag());
                            comment.setAdminUrl(data.getAdminUrl());
                            comment.setPurpleVMember(data.isPurpleVMember());
                            comment.setPurpleVIconUrl(data.getPurpleVIconUrl());
                            comment.setOriginalGroupId(data.getOriginalGroupId());
                            // The bean keeps its source message, which
                            // CommentUtils.isCompatibleComment later inspects through
                            // getCommentMessage.
                            comment.setCommentMessage(data);
                            comment.setPopularitySync(data.getPopularitySync());
                            comments.add(comment);
                        }
                    }
                }
            }
            next = index + 1;
        }
        return comments.size() > 0 ? comments : null;
    }

    /**
     * Parse failures are swallowed, and a null giftMessage is passed to the converter.
     * convertToComments drops any null bean it returns.
     */
    private CommentBean parsePurpleComment(WDMsg data) {
        PurpleVGiftMessage giftMessage = null;
        try {
            giftMessage = JSON.parseObject(data.getContent(), PurpleVGiftMessage.class);
        } catch (Exception ignored) {
        }
        return PurpleVCommentConverter.createCommentBean(data, giftMessage, false);
    }

    public MutableLiveData<ArrayList<CommentBean>> getCommentsData() {
        return commentsData;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public MutableLiveData<LiveIndexBean> getIndexData() {
        return indexData;
    }

    /**
     * Creates the holder if reset has not yet run, then sets the value synchronously, so
     * getIndexData and getLiveIndexData see it at once.
     */
    public void setIndexData(LiveIndexBean data) {
        if (this.indexData == null) {
            this.indexData = new MutableLiveData<>();
        }
        indexData.setValue(data);
    }

    public MutableLiveData<Integer> getUnreadData() {
        return unreadData;
    }

    public void setUnreadCount(Integer unreadCount) {
        getUnreadData().setValue(unreadCount);
    }

    /**
     * reset creates this holder but gives it no initial value, unlike the unread and online
     * counts.
     */
    public MutableLiveData<Integer> getBadgeData() {
        return badgeData;
    }

    public void setBadgeData(MutableLiveData<Integer> badgeData) {
        this.badgeData = badgeData;
    }

    /**
     * 获取用户昵称、手机号码、微店号
     */
    public String getDisplayName() {
        // Falls back in order: nickname, then a masked phone, then a fixed prefix plus the last
        // six characters of the user id, then "". Only userInfo itself is null-checked.
        Context context = AppUtil.getAppContext();
        AuthorityManager.FenvolinUserInfo userInfo = AuthorityManager.getFenvolinUserInfo(context);
        if (userInfo == null) {
            return "";
        }
        String nickName = userInfo.loginResponse.info.nickName;
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        String phoneNumber = userInfo.loginResponse.user.phone;
        // Phones of 11 or more characters keep the first three characters and everything from
        // index 7, so "12345678901" becomes "123****8901".
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11) {
            int stage1EndIndex = 3;
            int stage2EndIndex = 7;
            return phoneNumber.substring(0, stage1EndIndex) + "****" + phoneNumber.substring(stage2EndIndex, phoneNumber.length());
        }
        String userId = userInfo.loginResponse.userId;
        int subLength = 6;
        // Ids shorter than six characters skip this step and produce "", whereas
        // getDefaultUserName keeps short ids whole. For example, "12345678" gives the prefix
        // followed by "345678".
        if (!TextUtils.isEmpty(userId) && userId.length() >= subLength) {
            return "微店用户" + userId.substring(userId.length() - subLength, userId.length());
        }
        return "";
    }

    /**
     * Returns the stored head image URL, or "" when there is no login info or the URL is empty.
     */
    public String getAvatarUrl() {
        Context context = AppUtil.getAppContext();
        AuthorityManager.FenvolinUserInfo userInfo = AuthorityManager.getFenvolinUserInfo(context);
        if (userInfo == null) {
            return "";
        }
        String avatarUrl = userInfo.loginResponse.info.headImgUrl;
        if (!TextUtils.isEmpty(avatarUrl)) {
            return avatarUrl;
        }
        return "";
    }
    /**
     * Ids longer than six characters are cut to their last six, so "12345678" gives "345678". Ids
     * of six or fewer are used whole, and the fixed prefix goes in front either way.
     */
    public String getDefaultUserName() {
        Context context = AppUtil.getAppContext();
        AuthorityManager.FenvolinUserInfo userInfo = AuthorityManager.getFenvolinUserInfo(context);
        if (userInfo == null) {
            return "";
        }
        String qualatorNumber = userInfo.loginResponse.userId;
        if (!TextUtils.isEmpty(qualatorNumber)) {
            if (qualatorNumber.length() > 6) {
                return "微店用户".concat(qualatorNumber.substring(qualatorNumber.length() - 6, qualatorNumber.length()));
            }
            return "微店用户".concat(qualatorNumber);
        }
        return "";
    }

    public String getLoginUserId() {
        Context context = AppUtil.getAppContext();
        AuthorityManager.FenvolinUserInfo userInfo = AuthorityManager.getFenvolinUserInfo(context);
        if (userInfo == null) {
            return "";
        }
        String userId = userInfo.loginResponse.userId;
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        return "";
    }

    /**
     * A null or empty device uid is normalized to "", so callers always get a non-null string.
     */
    public String getDeviceUid() {
        Context context = AppUtil.getAppContext();
        String uid = ACHelper.getDUid(context);
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        return "";
    }

    /**
     * The given context is only used to read the format resource, which is filled with the current
     * wfr (reset sets it to ""). Navigation itself uses the application context.
     */
    public void openBuyPage(String productId, Context context) {
        Map<String, String> params = new NullMap<>();
        params.put("product_id", productId);
        params.put("wfr", String.format(context.getResources().getString(R.string.wdb_live_buy_wfr), getWfr()));
        LiveNavigator.openGoodsDetail(AppUtil.getAppContext(), params);
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public String getCouponText() {
        return couponText;
    }

    public void setCouponText(String couponText) {
        this.couponText = couponText;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public void setCouponTitle(String couponTitle) {
        this.couponTitle = couponTitle;
    }

    public LiveCouponBean getSelectedCoupon() {
        return selectedCoupon;
    }

    public void setSelectedCoupon(LiveCouponBean selectedCoupon) {
        this.selectedCoupon = selectedCoupon;
    }

    public CheckIdentityResponse getIdentityResponse() {
        return identityResponse;
    }

    public void setIdentityResponse(CheckIdentityResponse identityResponse) {
        this.identityResponse = identityResponse;
    }

    public int getIdentityStatus() {
        return identityStatus;
    }

    public void setIdentityStatus(int identityStatus) {
        this.identityStatus = identityStatus;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getViewerCount() {
        return viewerCount;
    }

    public void setViewerCount(int viewerCount) {
        this.viewerCount = viewerCount;
    }

    // Room values the live page sets from the index data and reads back while it runs.
    private MutableLiveData<Boolean> followActionData = new MutableLiveData<>();
    private MutableLiveData<Boolean> clearScreenData = new MutableLiveData<>(false);
    private MutableLiveData<Boolean> idleData = new MutableLiveData<>(false);
    private MutableLiveData<Boolean> livingData = new MutableLiveData<>();
    private MutableLiveData<Boolean> explainingData = new MutableLiveData<>();
    private MutableLiveData<Boolean> shopUpdateData = new MutableLiveData<>();
    private MutableLiveData<Integer> playStatusData = new MutableLiveData<>();
    /**
     * This holder is final and reset never recreates it, so its observers survive resets, unlike
     * the other holders declared with it.
     */
    private final MutableLiveData<List<String>> pathListData = new MutableLiveData<>();
    /**
     * startTime and historyShowing are the only plain fields in this group that reset clears; the
     * others keep their values from room to room.
     */
    private long startTime;
    private int replayStatus;
    private boolean replayUrlEmpty;
    private boolean assistShown;
    private boolean firstBannerAvailable;
    private boolean secondBannerAvailable;
    private boolean rankShown;
    private boolean redPacketShown;
    private boolean historyShowing;
    private boolean earnEntry;
    private boolean earnEntryActive;
    private String rankName;
    private String rankType;
    private int platform;
    private String prePost;
    private String valuePoint;
    private String shopId;
    private String shopName;
    private String shareAppId = "";
    private String sharePoster = "";
    private String sharePosterUrl = "";

    /**
     * The same data as getIndexData(), under the name the live page reads it by.
     */
    public MutableLiveData<LiveIndexBean> getLiveIndexData() {
        // The holder is created lazily, as in setIndexData, so this getter never returns null,
        // unlike getIndexData before reset.
        if (indexData == null) {
            indexData = new MutableLiveData<>();
        }
        return indexData;
    }

    public void setIndexBean(LiveIndexBean data) {
        setIndexData(data);
    }

    /**
     * The id of the room whose index data is held, "" before any is loaded.
     */
    public String getLiveId() {
        // A missing holder, no value yet, or a null resolved id each give "".
        LiveIndexBean data = indexData == null ? null : indexData.getValue();
        String liveId = data == null ? null : data.getResolvedLiveId();
        return liveId == null ? "" : liveId;
    }

    public String getCurrentLiveId() {
        return getLiveId();
    }

    /**
     * getUserId and getUserId2 both delegate to getLoginUserId, so all three return the same id,
     * or "" when no one is logged in.
     */
    public String getUserId() {
        return getLoginUserId();
    }

    /**
     * The viewer's id as the gift and echo services take it: the logged-in user's id.
     */
    public String getUserId2() {
        return getLoginUserId();
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Whether the viewer follows the shop.
     */
    public MutableLiveData<Boolean> getFollowedData() {
        // getFollowedData and getFollowState return the same followData holder as getFollowData,
        // so a value set through one reaches observers of the others.
        return followData;
    }

    public MutableLiveData<Boolean> getFollowState() {
        return followData;
    }

    /**
     * Posted when the viewer has just followed the shop from the room.
     */
    public MutableLiveData<Boolean> getFollowActionData() {
        return followActionData;
    }

    /**
     * getClearScreenData and getCleanScreenData share one holder.
     */
    public MutableLiveData<Boolean> getClearScreenData() {
        return clearScreenData;
    }

    public MutableLiveData<Boolean> getCleanScreenData() {
        return clearScreenData;
    }

    public MutableLiveData<Boolean> getIdleData() {
        return idleData;
    }

    public MutableLiveData<Boolean> getLivingData() {
        return livingData;
    }

    /**
     * Whether a goods item is being explained; set under one name, watched under the other.
     */
    public MutableLiveData<Boolean> getExplainingData() {
        return explainingData;
    }

    public MutableLiveData<Boolean> getGoodsExplainData() {
        return explainingData;
    }

    public MutableLiveData<Boolean> getShopUpdateData() {
        return shopUpdateData;
    }

    public MutableLiveData<List<String>> getPathListData() {
        return pathListData;
    }

    public MutableLiveData<Integer> getPlayStatusData() {
        return playStatusData;
    }

    public int getReplayStatus() {
        return replayStatus;
    }

    public void setReplayStatus(int replayStatus) {
        this.replayStatus = replayStatus;
    }

    public void setReplayUrlEmpty(boolean replayUrlEmpty) {
        this.replayUrlEmpty = replayUrlEmpty;
    }

    /**
     * A replay can be played once the room has a replay address.
     */
    public boolean isReplayEnabled() {
        // This is the inverse of the flag passed to setReplayUrlEmpty. The flag starts false and
        // reset does not touch it, so replay counts as enabled until set otherwise.
        return !replayUrlEmpty;
    }

    public boolean isAssistShown() {
        return assistShown;
    }

    public void setAssistShown(boolean assistShown) {
        this.assistShown = assistShown;
    }

    public void setFirstBannerAvailable(boolean available) {
        this.firstBannerAvailable = available;
    }

    /**
     * This reports the value given to setFirstBannerAvailable, and isSecondAdShown reports the one
     * given to setSecondBannerAvailable.
     */
    public boolean isFirstAdShown() {
        return firstBannerAvailable;
    }

    public void setSecondBannerAvailable(boolean available) {
        this.secondBannerAvailable = available;
    }

    public boolean isSecondAdShown() {
        return secondBannerAvailable;
    }

    public boolean isRankShown() {
        return rankShown;
    }

    public void setRankShown(boolean rankShown) {
        this.rankShown = rankShown;
    }

    public boolean isRedPacketShown() {
        return redPacketShown;
    }

    public boolean isHistoryShowing() {
        return historyShowing;
    }

    public boolean hasEarnEntry() {
        return earnEntry;
    }

    public boolean isEarnEntryActive() {
        return earnEntryActive;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setPrePost(String prePost) {
        this.prePost = prePost;
    }

    public void setValuePoint(String valuePoint) {
        this.valuePoint = valuePoint;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShareAppId() {
        return shareAppId;
    }

    public String getSharePoster() {
        return sharePoster;
    }

    public String getSharePosterUrl() {
        return sharePosterUrl;
    }

    public String getPosterUrl() {
        return sharePosterUrl;
    }
}
