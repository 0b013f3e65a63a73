/*
 * Holds one saying with its shop's info, a share URL and flags for liking, commenting and shop
 * ownership; saying and shopInfo stay null unless filled in.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;

/**
 * 说说单独详情
 */
public class BackUserDetailResponse implements Serializable {
    public ListSayingResponse.Saying saying;//说说数据
    public BackUserShopInfo shopInfo;
    public String shareUrl;//分享url
    public boolean canAddFavour;//是否有点赞权限
    public boolean canAddComment;//是否有评论权限
    public boolean shopOwner;//是否是店主

    public static class BackUserShopInfo implements Serializable {
        public String shopId; //店铺id
        public String shopDesc;//店铺描述
        public String shopLogo;//店铺头像
        public String shopName;//店铺名字
        public boolean hasFavorite;//是否已收藏店铺
    }
}
