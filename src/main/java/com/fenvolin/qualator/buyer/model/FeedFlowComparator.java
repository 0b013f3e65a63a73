/*
 * Compares feed beans only to tell whether they are the same, not to order them. compare returns 0
 * only when both beans are the same one of four feed types and carry the same key; it returns -1
 * in every other case and never returns 1. Reference and seller note feeds match on feedId with
 * ==. Discount feeds match on getFeedId() with equals. Good shop item feeds match on shopId with
 * equals.
 */
package com.fenvolin.qualator.buyer.model;

import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.DiscountAndUpdateFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.GoodShopItemsFeedFlowBean;
import com.fenvolin.qualator.buyer.model.feed.ReferenceFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.SellerNoteFeedFlowBeanVap;

import java.util.Comparator;

public class FeedFlowComparator implements Comparator<BaseFeedBean>{

    @Override
    public int compare(BaseFeedBean object1, BaseFeedBean object2) {
        // A null on either side skips every branch and ends at the final -1.
        if (object1 != null && object2 != null) {
            if (object1 instanceof ReferenceFeedFlowBeanVap && object2 instanceof ReferenceFeedFlowBeanVap) {
                ReferenceFeedFlowBeanVap referenceFeedFlowBean1 = (ReferenceFeedFlowBeanVap) object1;
                ReferenceFeedFlowBeanVap referenceFeedFlowBean2 = (ReferenceFeedFlowBeanVap) object2;
                // Unequal ids give -1 in both argument orders, so 42 against 43 and 43 against 42
                // both return -1, and the result never tells which bean comes first.
                if (referenceFeedFlowBean1.feed.feedId == referenceFeedFlowBean2.feed.feedId) {
                    return 0;
                }
                return -1;
            } else if (object1 instanceof SellerNoteFeedFlowBeanVap && object2 instanceof SellerNoteFeedFlowBeanVap) {
                SellerNoteFeedFlowBeanVap sellerNoteFeedFlowBean1 = (SellerNoteFeedFlowBeanVap) object1;
                SellerNoteFeedFlowBeanVap sellerNoteFeedFlowBean2 = (SellerNoteFeedFlowBeanVap) object2;
                if (sellerNoteFeedFlowBean1.feed.feedId == sellerNoteFeedFlowBean2.feed.feedId) {
                    return 0;
                }
                return -1;
            } else if (object1 instanceof DiscountAndUpdateFeedFlowBeanVap && object2 instanceof DiscountAndUpdateFeedFlowBeanVap) {
                DiscountAndUpdateFeedFlowBeanVap discountAndUpdateFeedFlowBeanVap1 = (DiscountAndUpdateFeedFlowBeanVap) object1;
                DiscountAndUpdateFeedFlowBeanVap discountAndUpdateFeedFlowBeanVap2 = (DiscountAndUpdateFeedFlowBeanVap) object2;
                // equals is called on the first bean's id, so getFeedId() there must not return
                // null.
                if (discountAndUpdateFeedFlowBeanVap1.feed.getFeedId().equals(discountAndUpdateFeedFlowBeanVap2.feed.getFeedId())) {
                    return 0;
                }
                return -1;
            }else if (object1 instanceof GoodShopItemsFeedFlowBean && object2 instanceof GoodShopItemsFeedFlowBean) {
				GoodShopItemsFeedFlowBean goodShopItemsFeedFlowBeanVap1 = (GoodShopItemsFeedFlowBean) object1;
				GoodShopItemsFeedFlowBean goodShopItemsFeedFlowBeanVap2 = (GoodShopItemsFeedFlowBean) object2;
				// Matching is by shopId, not by a feed id, so two feeds for the same shop count as
				// equal.
				if (goodShopItemsFeedFlowBeanVap1.feed.shopId.equals(goodShopItemsFeedFlowBeanVap2.feed.shopId)) {
					return 0;
				}
				return -1;
			}
        }
        // Reached when an argument is null, when the two beans differ in type, or when the type is
        // none of the four above; such pairs never compare as equal.
        return -1;
    }
}
