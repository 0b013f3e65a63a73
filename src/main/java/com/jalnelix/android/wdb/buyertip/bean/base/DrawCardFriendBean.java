package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;
import java.util.List;

/**
 * A lucky-draw share card: the award, how many friends joined and the coupons they brought.
 */
public class DrawCardFriendBean implements Serializable {
    public String title;
    public String awardPic;
    public String couponNum;
    public boolean completed;
    public String url;
    public int inviteeNum;
    public List<InviteeBean> invitees;

    /**
     * A friend who joined through the share, with the coupons that earned.
     */
    public static class InviteeBean implements Serializable {
        public String headImg;
        public String score;
    }
}
