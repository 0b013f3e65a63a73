/*
 * Turns one feed JSON string into a typed feed bean in two passes: it first parses the string as
 * BaseFeedBean to read frontType, then parses the same string again as the subclass that frontType
 * selects.
 */
package com.fenvolin.qualator.buyer.model.feed;

import android.text.TextUtils;

import com.fenvolin.qualator.buyer.util.FastJsonConverUtil;

public class FeedBeanDetailVap {
    public static BaseFeedBean parseFeed(String response) {

        // Null or empty input returns null before any parsing.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        BaseFeedBean frontObj = FastJsonConverUtil.JsonToObject(response,
                BaseFeedBean.class);

        BaseFeedBean backObj = null;
        // 反序列化
        switch (frontObj.frontType) {
            case 12:
            case 0: {
                backObj = FastJsonConverUtil.JsonToObject(response,
                        ReferenceFeedFlowBeanVap.class);
                break;
            }
            case 10: {
                backObj = FastJsonConverUtil.JsonToObject(response,
                        SellerNoteFeedFlowBeanVap.class);
                break;
            }
            case 6: {
                backObj = FastJsonConverUtil.JsonToObject(response, DiscountAndUpdateFeedFlowBeanVap.class);
                break;
            }
            case 5: {
                backObj = FastJsonConverUtil.JsonToObject(response,
                        SchemeBannerBean.class);
                break;
            }
            case 8: {
                backObj = FastJsonConverUtil.JsonToObject(response,
                        TwoBannerStyleFeed.class);
                break;
            }
        }
        return backObj;
    }
}
