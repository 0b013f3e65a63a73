package com.jalnelix.android.wdb.homepage.ut;

import android.text.TextUtils;

import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.ReferenceFeedFlowBeanVap;
import com.jalnelix.android.wdb.homepage.model.SupportTweetFeedBeanVap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.HomeCardManager;

import java.util.List;

/**
 * Builds the exposure event of a home feed card: its key (arg1) and its parameters, the common
 * ones of every card followed by those the card's own CardDataModel adds.
 */
public class ExposureTracker {

    public static NullMap<String, String> buildExposureArgs(NullMap<String, String> map, HomeBaseFeedBean feedBean, int tabType) {
        if (map == null) {
            map = new NullMap<>();
        }
        if (feedBean == null) {
            return map;
        }
        map.put("position", String.valueOf(feedBean.position));
        map.put("cardType", String.valueOf(feedBean.cardId > 0 ? feedBean.cardId : feedBean.frontType));
        map.put("frontType", String.valueOf(feedBean.frontType));
        map.put("city", feedBean.currentCity);
        map.put("tabName", feedBean.tabName);
        map.put("catId", feedBean.catId > 0 ? String.valueOf(feedBean.catId) : null);
        map.put("tabType", tabType >= 0 ? String.valueOf(tabType) : feedBean.tabType);
        map.put("spoor", feedBean.spoor);
        map.put("adsk", feedBean.adsk);
        map.put("actionId", feedBean.actionId);
        map.put("sessionId", feedBean.systemTime);
        CardDataModel card = HomeCardManager.getInstance().getDataModelCard(feedBean.frontType);
        if (card != null) {
            NullMap<String, String> cardParams = card.buildParams(feedBean);
            if (cardParams != null) {
                map.putAll(cardParams);
            }
        }
        return map;
    }

    public static NullMap<String, String> fillFeedParams(NullMap<String, String> map, HomeBaseFeedBean feedBean, int tabType) {
        return buildExposureArgs(map, feedBean, tabType);
    }

    public static NullMap<String, String> buildExposureMap(NullMap<String, String> map, HomeBaseFeedBean feedBean, int tabType) {
        return buildExposureArgs(map, feedBean, tabType);
    }

    /**
     * Exposure of a card on a tag page: the page it came from and the city go along.
     */
    public static NullMap<String, String> buildExposureMap(NullMap<String, String> map, HomeBaseFeedBean feedBean, String from, String city) {
        map = buildExposureArgs(map, feedBean, -1);
        map.put("from", from);
        map.put("city", city);
        return map;
    }

    /**
     * arg1 of the exposure event: the name of the card type, or the front type when no card is
     * registered for it.
     */
    public static String getEventKey(HomeBaseFeedBean feedBean) {
        if (feedBean == null) {
            return "";
        }
        CardDataModel card = HomeCardManager.getInstance().getDataModelCard(feedBean.frontType);
        if (card != null && !TextUtils.isEmpty(card.getCardType())) {
            return card.getCardType();
        }
        return String.valueOf(feedBean.frontType);
    }

    public static String getFeedArgs(HomeBaseFeedBean feedBean) {
        return getEventKey(feedBean);
    }

    public static String buildBeanArgs(HomeBaseFeedBean feedBean) {
        return getEventKey(feedBean);
    }

    public static NullMap<String, String> buildBeanArgsMap(HomeBaseFeedBean feedBean) {
        return buildExposureArgs(new NullMap<String, String>(), feedBean, -1);
    }

    /**
     * Key under which a likeable feed is grouped: its feed id.
     */
    public static String getFeedKey(SupportTweetFeedBeanVap feedBean) {
        return FeedTrackUtil.getFeedKey(feedBean);
    }

    public static String getTweetKey(SupportTweetFeedBeanVap feedBean) {
        return FeedTrackUtil.getFeedKey(feedBean);
    }

    /**
     * Joins the non-empty strings with the separator.
     */
    public static String join(List<String> values, String separator) {
        StringBuilder sb = new StringBuilder();
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            if (sb.length() > 0 && separator != null) {
                sb.append(separator);
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
