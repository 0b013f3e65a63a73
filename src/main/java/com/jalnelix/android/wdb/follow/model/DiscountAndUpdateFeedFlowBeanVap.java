package com.jalnelix.android.wdb.follow.model;


import com.fenvolin.qualator.buyer.model.feed.VapDiscountAndUpdateFeedFlowBean;
import com.fenvolin.qualator.buyer.model.feed.*;

public class DiscountAndUpdateFeedFlowBeanVap extends BaseFollowCardFeedBean<VapDiscountAndUpdateFeedFlowBean> {


    @Override
    public String getShareContent() {
        // Share text depends on frontType; feed must be set for types 6, 40, 41 and 42, and any
        // other type gives an empty string.
        StringBuilder sb = new StringBuilder();
        switch (frontType) {
            case 6:
                sb.append("今日上新").append(feed.newItemCount).append("件新商品");
                break;
            case 40: {
                // For example, itemCnt 5 gives 今日5件打折.
                sb.append("今日").append(feed.itemCnt).append("件打折");
                break;
            }
            case 41: {
                if (feed.isShopCut()) {
                    sb.append("全店").append(feed.getReduceResult());
                } else {
                    sb.append(feed.itemCnt).append("件商品,").append(feed.getReduceResult());
                }
                break;
            }
            case 42:
                sb.append(feed.itemCnt).append("件好货,邀你一起拼团购");
                break;
            default:
                break;
        }
        return sb.toString();
    }

    @Override
    public String getShareTitle() {
        // Gives an empty title rather than null when authorInfo is absent.
        return authorInfo == null ? "" : authorInfo.authorName;
    }

}
