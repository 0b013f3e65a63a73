package com.fenvolin.qualator.buyer.model.user;

import java.io.Serializable;

/**
 * A coupon of the user's coupon page: its state (expired ones sort last) and, for a coupon that
 * may be passed on, what a share of it carries.
 */
public class CouponMineBean implements Serializable {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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
