/*
 * Feed bean holding followed shops, built by passing 1001 to the BaseFeedBean constructor;
 * getSortList reorders its shop list.
 */
package com.fenvolin.qualator.buyer.model.feed;

import android.text.TextUtils;

import com.fenvolin.qualator.buyer.util.FollowMsgManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FollowOfthenShopsBean extends BaseFeedBean {
    public List<HistoryBaseShopInfo> shops;

    public FollowOfthenShopsBean() {
        super(1001);
    }

    /**
     * Sorts shops in place and returns the same list; null or empty lists come back unchanged.
     * Shops with a non-empty dynamicNum (JSON "tag") go first. When both shops have one, the shop
     * whose shopId FollowMsgManager.isShopMsg reports goes ahead. All other pairs tie, and stable
     * Collections.sort keeps their input order. Example: [A untagged, B tagged, C tagged with
     * message] becomes [C, B, A].
     */
    public List<HistoryBaseShopInfo> getSortList() {
        if (shops != null && !shops.isEmpty()) {
            Collections.sort(shops, new Comparator<HistoryBaseShopInfo>() {
                @Override
                public int compare(HistoryBaseShopInfo o1, HistoryBaseShopInfo o2) {
                    if (o1 == null || o2 == null) {
                        return 0;
                    }
                    //都有tag,按照推送优先
                    if ((!TextUtils.isEmpty(o1.dynamicNum) && !TextUtils.isEmpty(o2.dynamicNum))) {
                        if (FollowMsgManager.getInstance().isShopMsg(o1.baseShop.shopId) && !FollowMsgManager.getInstance().isShopMsg(o2.baseShop.shopId)) {
                            return -1;
                        } else if (!FollowMsgManager.getInstance().isShopMsg(o1.baseShop.shopId) && FollowMsgManager.getInstance().isShopMsg(o2.baseShop.shopId)) {
                            return 1;
                        }
                        return 0;
                    } else if ((TextUtils.isEmpty(o1.dynamicNum) && !TextUtils.isEmpty(o2.dynamicNum))) {
                        return 1;
                    } else if ((!TextUtils.isEmpty(o1.dynamicNum) && TextUtils.isEmpty(o2.dynamicNum))) {
                        return -1;
                    }
                    return 0;
                }
            });

            return shops;
        }
        return shops;
    }
}
