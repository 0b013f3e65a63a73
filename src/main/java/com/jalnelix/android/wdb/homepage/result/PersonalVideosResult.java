package com.jalnelix.android.wdb.homepage.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.ImageBannerModel;
import com.jalnelix.android.wdb.homepage.model.PersonalBuyerSayModel;
import com.jalnelix.android.wdb.homepage.model.PersonalBuyerTipsModel;
import com.jalnelix.android.wdb.homepage.model.PersonalCircleEnterModel;
import com.jalnelix.android.wdb.homepage.model.PersonalCommonModel;
import com.jalnelix.android.wdb.homepage.model.PersonalForwardFeedModel;
import com.jalnelix.android.wdb.homepage.model.PersonalHeaderModel;
import com.jalnelix.android.wdb.homepage.model.PersonalImageFeedModel;
import com.jalnelix.android.wdb.homepage.model.PersonalInteractModel;
import com.jalnelix.android.wdb.homepage.model.PersonalVideoModel;
import com.jalnelix.android.wdb.homepage.model.PersonalVideoModelV2;
import com.jalnelix.android.wdb.homepage.model.SellerBackCustomerModel;
import com.jalnelix.android.wdb.homepage.model.SellerNotesFeedModel;
import com.jalnelix.android.wdb.homepage.model.SellerSharePraiseModel;
import com.jalnelix.android.wdb.homepage.model.SellerUpdateFeedModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of a profile's feeds as the personal page API returns it: raw cards, each parsed into
 * the model of its front type. With the head card asked for, the first card is the profile header
 * and the cards after it are the header's extra areas.
 */
public class PersonalVideosResult implements Serializable {
    /**
     * Models of the profile feed cards, by front type.
     */
    static final Map<Integer, Class<? extends HomeBaseFeedBean>> FEED_TYPES = new HashMap<>();
    /**
     * Models of the areas under the profile header, by front type.
     */
    static final Map<Integer, Class<? extends HomeBaseFeedBean>> HEADER_TYPES = new HashMap<>();

    static {
        FEED_TYPES.put(1029, PersonalImageFeedModel.class);
        FEED_TYPES.put(1045, PersonalImageFeedModel.class);
        FEED_TYPES.put(1030, PersonalInteractModel.class);
        FEED_TYPES.put(1033, SellerUpdateFeedModel.class);
        FEED_TYPES.put(1034, PersonalVideoModelV2.class);
        FEED_TYPES.put(1035, SellerNotesFeedModel.class);
        FEED_TYPES.put(1036, SellerSharePraiseModel.class);
        FEED_TYPES.put(1051, PersonalForwardFeedModel.class);
        FEED_TYPES.put(4103, PersonalVideoModel.class);
        FEED_TYPES.put(4105, PersonalBuyerTipsModel.class);
        FEED_TYPES.put(4106, SellerBackCustomerModel.class);
        FEED_TYPES.put(4110, PersonalCommonModel.class);
        HEADER_TYPES.put(1041, PersonalBuyerSayModel.class);
        HEADER_TYPES.put(1043, ImageBannerModel.class);
        HEADER_TYPES.put(1044, PersonalCircleEnterModel.class);
    }

    public JSONArray feedDataList;
    public String traceId;

    /**
     * The header model first, then the header areas it knows; other cards are left out.
     */
    public List<HomeBaseFeedBean> parseHeaderData() {
        List<HomeBaseFeedBean> result = new ArrayList<>();
        if (feedDataList == null || feedDataList.isEmpty()) {
            return result;
        }
        for (int i = 0; i < feedDataList.size(); i++) {
            JSONObject card = feedDataList.getJSONObject(i);
            if (card == null) {
                continue;
            }
            HomeBaseFeedBean bean;
            if (i == 0) {
                bean = JsonUtil2.fromJson(card.toJSONString(), PersonalHeaderModel.class);
            } else {
                bean = parseCard(card, HEADER_TYPES);
            }
            if (bean != null) {
                result.add(bean);
            }
        }
        return result;
    }

    public List<HomeBaseFeedBean> parseHeaderDataV2() {
        return parseHeaderData();
    }

    public List<HomeBaseFeedBean> parseVideoListData(String tabType, boolean isHost) {
        return parseVideoListData(tabType, isHost, 0);
    }

    /**
     * The feed cards of a profile tab; cards of unknown types are left out.
     */
    public List<HomeBaseFeedBean> parseVideoListData(String tabType, boolean isHost, long fansCount) {
        return parseFeeds(feedDataList, tabType, isHost, fansCount);
    }

    static List<HomeBaseFeedBean> parseFeeds(JSONArray cards, String tabType, boolean isHost, long fansCount) {
        List<HomeBaseFeedBean> result = new ArrayList<>();
        if (cards == null) {
            return result;
        }
        for (int i = 0; i < cards.size(); i++) {
            JSONObject card = cards.getJSONObject(i);
            HomeBaseFeedBean bean = card == null ? null : parseCard(card, FEED_TYPES);
            if (bean == null) {
                continue;
            }
            bean.tabType = tabType;
            bean.isHost = isHost;
            bean.fansCount = fansCount;
            result.add(bean);
        }
        return result;
    }

    static HomeBaseFeedBean parseCard(JSONObject card, Map<Integer, Class<? extends HomeBaseFeedBean>> types) {
        Integer frontType = card.getInteger("frontType");
        Class<? extends HomeBaseFeedBean> type = frontType == null ? null : types.get(frontType);
        if (type == null) {
            return null;
        }
        return JsonUtil2.fromJson(card.toJSONString(), type);
    }
}
