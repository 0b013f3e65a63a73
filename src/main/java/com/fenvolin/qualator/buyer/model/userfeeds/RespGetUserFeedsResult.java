/*
 * Holds a user feeds response: user info, author info and a raw fastjson array of feed entries.
 * parseFeedList turns that array into typed feed beans. Each element is first read as a
 * BaseFeedBean to get its frontType, then read again as the subclass that frontType selects.
 * Reference, discount and seller note items receive the response's author info and the showTime of
 * their nested feed. Video items are added as parsed.
 */
package com.fenvolin.qualator.buyer.model.userfeeds;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.DiscountAndUpdateFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.FeedVideoBeanVap;
import com.fenvolin.qualator.buyer.model.feed.ReferenceFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.SellerNoteFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.util.FastJsonConverUtil;

import java.util.ArrayList;
import java.util.List;

public class RespGetUserFeedsResult {

    UserInfoInUserFeeds userInfo;

    GetFeedProviderDO   authorInfo;

    JSONArray           feedDatas;

    public UserInfoInUserFeeds getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoInUserFeeds userInfo) {
        this.userInfo = userInfo;
    }

    public GetFeedProviderDO getAuthorInfo() {
        return authorInfo;
    }

    public void setAuthorInfo(GetFeedProviderDO authorInfo) {
        this.authorInfo = authorInfo;
    }

    public JSONArray getFeedDatas() {
        return feedDatas;
    }

    public void setFeedDatas(JSONArray feedDatas) {
        this.feedDatas = feedDatas;
    }

    public static List<BaseFeedBean> parseFeedList(RespGetUserFeedsResult datas) {
        // Stays null when feedDatas is null or empty, so callers get null rather than an empty
        // list in that case. A non-empty array whose items are all skipped yields an empty list.
        List<BaseFeedBean> mResult = null;
        JSONArray original = datas.feedDatas;
        if (original != null && original.size() != 0) {
            mResult = new ArrayList<BaseFeedBean>();
            for (int i = 0; i < original.size(); i++) {
                JSONObject json = original.getJSONObject(i);
                // Elements that come back as null are skipped.
                if (json == null) continue;
                // The element is turned back into text so the same string can be parsed twice:
                // once for the type and once as the concrete bean.
                String ret = json.toJSONString();
                BaseFeedBean tmp = FastJsonConverUtil.JsonToObject(ret, BaseFeedBean.class);
                // Worked case: frontType 41 goes to the discount branch and 10 to the seller note
                // branch. A value such as 5 matches no case, so that item is dropped.
                switch (tmp.frontType) {
                    case 0:
                    case 12:
                        ReferenceFeedFlowBeanVap reference = FastJsonConverUtil.JsonToObject(ret, ReferenceFeedFlowBeanVap.class);
                        // Items with no nested feed are skipped, because showTime is read from
                        // that feed on the next lines.
                        if (reference == null || reference.feed == null) continue;
                        reference.authorInfo = datas.authorInfo;
                        reference.showTime = reference.feed.showTime;
                        mResult.add(reference);
                        break;
                    case 6:
                    case 40:
                    case 41:
                    case 42:
                        DiscountAndUpdateFeedFlowBeanVap discount = FastJsonConverUtil.JsonToObject(ret, DiscountAndUpdateFeedFlowBeanVap.class);
                        if (discount == null || discount.feed == null) continue;
                        discount.authorInfo = datas.authorInfo;
                        discount.showTime = discount.feed.showTime;
                        mResult.add(discount);
                        break;
                    case 10:
                        SellerNoteFeedFlowBeanVap note = FastJsonConverUtil.JsonToObject(ret, SellerNoteFeedFlowBeanVap.class);
                        if (note == null || note.feed == null) continue;
                        note.authorInfo = datas.authorInfo;
                        note.showTime = note.feed.showTime;
                        mResult.add(note);
                        break;
                    case 47:
                    case 61:
                        // Video items are added without the author info and showTime copy that the
                        // other branches make.
                        FeedVideoBeanVap bb = FastJsonConverUtil.JsonToObject(ret, FeedVideoBeanVap.class);
                        mResult.add(bb);
                        break;
                    default:
                        break;
                }
            }
        }
        return mResult;
    }

}
