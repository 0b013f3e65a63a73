package com.fenvolin.qualator.buyer.model.user;

import java.io.Serializable;
import java.util.List;

/**
 * A coupon of the user's coupon page: its state (expired ones sort last) and, for a coupon that
 * may be passed on, what a share of it carries.
 */
public class CouponMineBean implements Serializable {
    private int status;
    private String couponId;
    /** The coupon's kind and the name shown for it (its scope of use). */
    private int type;
    private String typeName;
    /** Amount off and the order total it needs, in cents. */
    private long reduce;
    private long full;
    /** Validity, epoch milliseconds. */
    private long startTime;
    private long endTime;
    private String shopId;
    private String shopName;
    private String shopLogo;
    /** The channels the coupon was handed out on. */
    private List<String> couponTab;
    private ShareInfo shareInfo;
    /** The page where the coupon is used. */
    private String forwardH5Url;

    public String getForwardH5Url() {
        return forwardH5Url;
    }

    public String getCouponId() {
        return couponId;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public long getReduce() {
        return reduce;
    }

    public long getFull() {
        return full;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public List<String> getCouponTab() {
        return couponTab;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setReduce(long reduce) {
        this.reduce = reduce;
    }

    public void setFull(long full) {
        this.full = full;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public void setCouponTab(List<String> couponTab) {
        this.couponTab = couponTab;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setForwardH5Url(String forwardH5Url) {
        this.forwardH5Url = forwardH5Url;
    }

    /**
     * What sharing the coupon sends: whether it may be shared, and the title, text, picture and
     * link of the share.
     */
    public static class ShareInfo implements Serializable {
        public boolean share;
        public String shareTitle;
        public String shareContent;
        public String shareImg;
        public String shareUrl;
    }
}
