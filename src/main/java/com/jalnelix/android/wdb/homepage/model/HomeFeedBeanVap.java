/*
 * Holds one home feed response (raw feedDatas array, tab list, server status) and turns the raw
 * array into typed card beans through parseWithCatId. Each element is first read as
 * HomeBaseFeedBean to find its frontType, and is then handed to the card data model that
 * HomeCardManager registers for that type. Parsing also changes this object: it resets and refills
 * baseFeedBeanList, can set redCountDownModel and can replace catList from a tab card, so hasDates
 * reflects parsed content only after a parse.
 */
package com.jalnelix.android.wdb.homepage.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.HomeCardManager;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;

import java.util.ArrayList;
import java.util.List;

public class HomeFeedBeanVap implements java.io.Serializable {
    public int defaultTabId;
    public long currentServerTime;
    public List<TabInfo> catList;
    public int catIndex;
    public int tabType;

    public JSONArray feedDatas;
    public ThorStatus status;

    public TopIconBeanV2 topIcon;

    /**
     * Kept out of JSON in both directions; the caller sets it, and parsing copies it onto every
     * bean it returns.
     */
    @JSONField(serialize = false, deserialize = false)
    public String tabName;

    @JSONField(serialize = false, deserialize = false)
    public List<HomeBaseFeedBean> baseFeedBeanList;

    // 首页红包倒计时
    HomeRedCountDownModel redCountDownModel;

    /**
     * 有数据
     */
    public boolean hasDates() {
        // True when either the parsed list or catList has entries; for example, an empty feed with
        // two tabs still counts as having data.
        return !((baseFeedBeanList == null || baseFeedBeanList.isEmpty()) &&
                ((catList == null) || catList.isEmpty()));
    }

    /**
     * 获取解析后的feed数据流列表
     */
    public List<HomeBaseFeedBean> parseFeedList() {
        // Passing false leaves each bean's catId as parsed, so the -1 is never applied.
        return parseWithCatId(false,-1);
    }

    public HomeRedCountDownModel getRedCountDownModel() {
        return redCountDownModel;
    }

    /**
     * 获取解析后的feed数据流列表，特别标记了数据属于哪个catId(tab)
     */
    public List<HomeBaseFeedBean> parseWithCatId(boolean bWithCatId, int catId) {
        // Cleared first so that a null return for missing or empty feedDatas does not leave an
        // earlier result in baseFeedBeanList.
        baseFeedBeanList = null;
        if (feedDatas == null) {
            return null;
        }
        if (feedDatas.size() == 0) {
            return null;
        }

        List<HomeBaseFeedBean> feedList = new ArrayList<>();
        for (int i = 0; i < feedDatas.size(); i++) {
            JSONObject feedObject = feedDatas.getJSONObject(i);
            if (feedObject == null) {
                continue;
            }
            String jsonStr = feedObject.toJSONString();

            // This first pass only reads frontType and cardId to pick a parser; the same JSON
            // string is parsed again by the card model below.
            HomeBaseFeedBean baseBean = (HomeBaseFeedBean) JsonUtil2.fromJson(jsonStr, HomeBaseFeedBean.class);
            if(baseBean == null) {
                continue;
            }

            // Only a negative frontType paired with a positive cardId is decoded; every other bean
            // keeps the frontType it was sent with.
            if(baseBean.frontType<0 && baseBean.cardId>0){
                // 对frontType解码
                baseBean.frontType = HomeCardManager.decodeFrontType(baseBean.cardId);
            }
            CardDataModel<HomeBaseFeedBean> dataModelCard = HomeCardManager.getInstance().getDataModelCard(baseBean.frontType);
            // Items with no registered card model are dropped from the list. For the one frontType
            // checked below, the item is kept as redCountDownModel, and a parse failure is
            // swallowed, leaving the previous value.
            if (dataModelCard == null){
                // 红包倒计时卡片
                if(baseBean.frontType == 4118) {
                    try {
                        redCountDownModel = JsonUtil2.fromJson(jsonStr, HomeRedCountDownModel.class);
                    }catch (Exception ex){
                    }
                }
                continue;
            }

            HomeBaseFeedBean feedBean = dataModelCard.parseItem(jsonStr);
            if (feedBean == null) {
                continue;
            }
            feedBean.tabName = this.tabName;
            if(bWithCatId){
                feedBean.catId = catId;
            }
            // Tab container beans never enter the returned list. With frontType 1048 their feed
            // data replaces catList (null when feed is missing); other MarketTabModel beans are
            // dropped with no effect.
            if(feedBean instanceof MarketTabModel){
                MarketTabModel tabModel = (MarketTabModel)feedBean;
                if(tabModel.frontType == 1048){
                    catList = tabModel.feed == null ? null : tabModel.feed.data;
                }
                continue;
            }
            feedList.add(feedBean);
        }
        baseFeedBeanList = feedList;

        return feedList;
    }

}
