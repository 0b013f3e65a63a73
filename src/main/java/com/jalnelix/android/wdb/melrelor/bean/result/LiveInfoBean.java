/*
 * Holds the details of one live room as a serializable bean: identifiers, title and images,
 * several play and push URLs plus per-quality URL maps, share and QR links, counters, and a set of
 * integer flags. Apart from plain getters and setters, the only logic is a group of status helpers
 * and isArtistLiveRoom, which tests liveRoomType. The status helpers all read liveNewStatus
 * through its getter and map the codes 100, 150, 200 and 300 to booleans or a display text. No
 * call order is needed; an unset int field reads as 0 and an unset reference as null, and 0
 * matches none of the status codes.
 */
package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;
import java.util.Map;

/**
 * The class is Serializable with no explicit serialVersionUID, so the JVM computes one from the
 * class shape; adding, removing or retyping a field changes it, and instances written before the
 * change can then no longer be read back.
 */
public class LiveInfoBean implements Serializable {

    private int id;
    private String liveId;
    private String liveTitle;
    private String liveImg;
    private String liveVideoUrl;

    // 是否订阅
    private boolean subscribe;

    /**
     * liveStatus is a separate code from liveNewStatus; none of the status helpers below read it,
     * so changing it alters nothing they return.
     */
    private int liveStatus;

    // 直播开始时间
    private long startTime;

    //服务器时间
    private long nowTime;

    private String websockUrl;

    private String liveShareUrl;

    private String liveShareH5Url;//直播分享h5的Url

    private String rtmpurl;

    private String playurl;

    private String flvPlayurl;

    private long zbId;//直播房间id

    private String reportUrl;

    private String prePost; //直播预览图

    private String pubPost;//发布后图片

    private String shopId;//该直播对应的店铺id

    private String groupid; //群id

    private String notice;

    private int sugUsePlayUrlType; // 播放url类型

    /**
     * The map is stored and handed out by reference: the getter returns the same map the setter
     * received, so a caller that changes it changes what every other holder of this bean sees.
     * Java serialization of this bean also needs the map instance itself to be serializable.
     */
    private Map<String, String> qualityPlayUrls; //播放url

    private int liveQualityLevel;    // 清晰度

    /**
     * Stored and returned by reference like qualityPlayUrls; this bean never chooses between the
     * two maps itself, and no method here consults sugUsePlayUrlType or liveQualityLevel.
     */
    private Map<String, String> qualityFlvPlayurls;  // flv播放url

    private int noticeStatus; // 公告状态
    /**
     * liveNewStatus is the single input of isLiving, isLiveUnStart, isLiveEnd, isLivePause and
     * getLiveStatusText; its default of 0 makes all four booleans false.
     */
    private int liveNewStatus;

    private int pubDomainShow;

    private String controlQrUrl;//控制直播间的二维码链接

    private long pv; // 直播间底部观看数字

    private long score; // 直播分值

    private String liveQrUrl;//直播二维码

    /**
     * like is a boxed Long, so it stays null until set; unboxing getLike() into a long while it is
     * null throws NullPointerException.
     */
    private Long like;   // 主播被点赞数量

    private String couponList; //优惠券信息

    private String itemList;  //商品信息

    private String preheatQrUrl;// 预热二维码

    private String liveSharePost;//分享图

    private int spread;
    private int assist;
    private int autoPush;  //直播推送

    /**
     * 特殊直播间的标识位
     */
    private int officialRec;

    private String valuePoint;
    private boolean translateFlag;

    //平台
    private int platform;

    private int screenStatus; //横竖屏

    /**
     * 直播房间类型, 1: 艺人直播间
     */
    private int liveRoomType;

    public boolean isTranslateFlag() {
        return translateFlag;
    }

    public void setTranslateFlag(boolean translateFlag) {
        this.translateFlag = translateFlag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }

    public String getLiveImg() {
        return liveImg;
    }

    public void setLiveImg(String liveImg) {
        this.liveImg = liveImg;
    }

    public String getLiveVideoUrl() {
        return liveVideoUrl;
    }

    public void setLiveVideoUrl(String liveVideoUrl) {
        this.liveVideoUrl = liveVideoUrl;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getNowTime() {
        return nowTime;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public String getWebsockUrl() {
        return websockUrl;
    }

    public void setWebsockUrl(String websockUrl) {
        this.websockUrl = websockUrl;
    }

    public String getLiveShareUrl() {
        return liveShareUrl;
    }

    public void setLiveShareUrl(String liveShareUrl) {
        this.liveShareUrl = liveShareUrl;
    }

    // 状态值: 100 直播中, 150 暂停, 200 未开始, 300 已结束
    public boolean isLiving() {
        // A paused room counts as living: the result is true for 100 and, through isLivePause, for
        // 150, so a status of 150 makes both isLiving and isLivePause true; 200, 300 and any other
        // code give false.
        return getLiveNewStatus() == 100
                || isLivePause();
    }

    /**
     * Only exactly 200 counts; the unset value 0 gives false here, even though getLiveStatusText
     * shows the not-started text for 0.
     */
    public boolean isLiveUnStart() {
        return getLiveNewStatus() == 200;
    }

    public boolean isLiveEnd() {
        return getLiveNewStatus() == 300;
    }

    /**
     * isLiving builds on this check, so changing the pause code changes the result of both
     * methods.
     */
    public boolean isLivePause() {
        return getLiveNewStatus() == 150;
    }

    public String getLiveStatusText() {
        // Checks 200, 300 and 150 in turn and returns the matching label; any value other than 300
        // or 150, such as 0 before the status is set, ends with the same not-started text that 200
        // gets.
        if (getLiveNewStatus() == 200) {
            return "直播未开始";
        } else if (getLiveNewStatus() == 300) {
            return "直播已结束";
        } else if (getLiveNewStatus() == 150) {
            return "直播暂停";
        }

        return "直播未开始";
    }

    public String getRtmpurl() {
        return rtmpurl;
    }

    public void setRtmpurl(String rtmpurl) {
        this.rtmpurl = rtmpurl;
    }

    public String getPlayurl() {
        return playurl;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public long getZbId() {
        return zbId;
    }

    public void setZbId(long zbId) {
        this.zbId = zbId;
    }

    public String getLiveShareH5Url() {
        return liveShareH5Url;
    }

    public void setLiveShareH5Url(String liveShareH5Url) {
        this.liveShareH5Url = liveShareH5Url;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public String getPrePost() {
        return prePost;
    }

    public void setPrePost(String prePost) {
        this.prePost = prePost;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getFlvPlayurl() {
        return flvPlayurl;
    }

    public void setFlvPlayurl(String flvPlayurl) {
        this.flvPlayurl = flvPlayurl;
    }

    public int getSugUsePlayUrlType() {
        return sugUsePlayUrlType;
    }

    public void setSugUsePlayUrlType(int sugUsePlayUrlType) {
        this.sugUsePlayUrlType = sugUsePlayUrlType;
    }

    public int getLiveQualityLevel() {
        return liveQualityLevel;
    }

    public void setLiveQualityLevel(int liveQualityLevel) {
        this.liveQualityLevel = liveQualityLevel;
    }

    public Map<String, String> getQualityPlayUrls() {
        return qualityPlayUrls;
    }

    public void setQualityPlayUrls(Map<String, String> qualityPlayUrls) {
        this.qualityPlayUrls = qualityPlayUrls;
    }

    public Map<String, String> getQualityFlvPlayurls() {
        return qualityFlvPlayurls;
    }

    public void setQualityFlvPlayurls(Map<String, String> qualityFlvPlayurls) {
        this.qualityFlvPlayurls = qualityFlvPlayurls;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getNoticeStatus() {
        return noticeStatus;
    }

    public void setNoticeStatus(int noticeStatus) {
        this.noticeStatus = noticeStatus;
    }

    public int getLiveNewStatus() {
        return liveNewStatus;
    }

    /**
     * Setting this value alone moves the bean between the states the status helpers report; no
     * other field takes part.
     */
    public void setLiveNewStatus(int liveNewStatus) {
        this.liveNewStatus = liveNewStatus;
    }

    public int getPubDomainShow() {
        return pubDomainShow;
    }

    public void setPubDomainShow(int pubDomainShow) {
        this.pubDomainShow = pubDomainShow;
    }

    public long getPv() {
        return pv;
    }

    public void setPv(long pv) {
        this.pv = pv;
    }

    public String getControlQrUrl() {
        return controlQrUrl;
    }

    public void setControlQrUrl(String controlQrUrl) {
        this.controlQrUrl = controlQrUrl;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public String getPubPost() {
        return pubPost;
    }

    public void setPubPost(String pubPost) {
        this.pubPost = pubPost;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getLiveQrUrl() {
        return liveQrUrl;
    }

    public void setLiveQrUrl(String liveQrUrl) {
        this.liveQrUrl = liveQrUrl;
    }

    public Long getLike() {
        return like;
    }

    public void setLike(Long like) {
        this.like = like;
    }

    public String getCouponList() {
        return couponList;
    }

    public void setCouponList(String couponList) {
        this.couponList = couponList;
    }

    public String getItemList() {
        return itemList;
    }

    public void setItemList(String itemList) {
        this.itemList = itemList;
    }

    public String getPreheatQrUrl() {
        return preheatQrUrl;
    }

    public void setPreheatQrUrl(String preheatQrUrl) {
        this.preheatQrUrl = preheatQrUrl;
    }

    public String getLiveSharePost() {
        return liveSharePost;
    }

    public void setLiveSharePost(String liveSharePost) {
        this.liveSharePost = liveSharePost;
    }

    public int getSpread() {
        return spread;
    }

    public void setSpread(int spread) {
        this.spread = spread;
    }

    public int getAssist() {
        return assist;
    }

    public void setAssist(int assist) {
        this.assist = assist;
    }

    public int getAutoPush() {
        return autoPush;
    }

    public void setAutoPush(int autoPush) {
        this.autoPush = autoPush;
    }

    public int getOfficialRec() {
        return officialRec;
    }

    public void setOfficialRec(int officialRec) {
        this.officialRec = officialRec;
    }

    public String getValuePoint() {
        return valuePoint;
    }

    public void setValuePoint(String valuePoint) {
        this.valuePoint = valuePoint;
    }

    public int getScreenStatus() {
        return screenStatus;
    }

    public void setScreenStatus(int screenStatus) {
        this.screenStatus = screenStatus;
    }

    public int getLiveRoomType() {
        return liveRoomType;
    }

    public void setLiveRoomType(int liveRoomType) {
        this.liveRoomType = liveRoomType;
    }

    // 判断是否是艺人直播间
    public boolean isArtistLiveRoom() {
        // Only the value 1 counts; the unset value 0 and every other room type give false.
        return liveRoomType == 1;
    }
}
