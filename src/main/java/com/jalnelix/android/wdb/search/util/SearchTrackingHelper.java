/*
 * Builds string-keyed parameter maps that describe which search-page rows are on screen, and hands
 * them to the WDUT and SearchTrackHelper tracking calls. Each public track…Exposure method walks
 * an adapter's data from a start index clamped to zero up to an inclusive last index, stopping
 * early at the end of the data. It reuses one map per call, clears it for every row, and fills it
 * according to the row's model class or view type before committing it. The private put… helpers
 * each read one row of a SearchProductAdapter by index and write keys into the caller's map, so
 * the order in which they run decides which value wins for a shared key. trackFilterPage and
 * sendPageProperties attach the current filter state to an Activity as page properties instead of
 * sending an exposure event.
 */
package com.jalnelix.android.wdb.search.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.search.adapter.CircleAdapter;
import com.jalnelix.android.wdb.search.adapter.SearchProductAdapter;
import com.jalnelix.android.wdb.search.adapter.TopicAdapter;
import com.jalnelix.android.wdb.search.adapter.UserAdapter;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.response.circle.CircleRes;
import com.jalnelix.android.wdb.search.model.response.process.BaseHistoryBean;
import com.jalnelix.android.wdb.search.model.response.process.TopicListModel;
import com.jalnelix.android.wdb.search.model.response.process.TopicShopRecommendModel;
import com.jalnelix.android.wdb.search.model.response.productsearch.BannerInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.CorrectWordsBean;
import com.jalnelix.android.wdb.search.model.response.productsearch.FeatureTag;
import com.jalnelix.android.wdb.search.model.response.productsearch.FilterOption;
import com.jalnelix.android.wdb.search.model.response.productsearch.Navigation;
import com.jalnelix.android.wdb.search.model.response.productsearch.OperationVO;
import com.jalnelix.android.wdb.search.model.response.productsearch.RankInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchStarAdGoodBean;
import com.jalnelix.android.wdb.search.model.response.productsearch.TagView;
import com.jalnelix.android.wdb.search.model.response.saying.TopicRes;
import com.jalnelix.android.wdb.search.model.response.shop.RecommendShop;
import com.jalnelix.android.wdb.search.model.response.shop.SearchShopBean;
import com.jalnelix.android.wdb.search.model.response.shop.Shop;
import com.jalnelix.android.wdb.search.model.response.shop.ShopGroup;
import com.jalnelix.android.wdb.search.model.response.user.UserRes;

import melrelor.history.HistoryAdapter;
import melrelor.shop.SearchShopAdapter;
import melrelor.track2.SearchTrackHelper;

import java.util.HashMap;
import java.util.List;

/**
 * Holds no state: every member is static, and each call builds its own maps, so calls for
 * different lists share nothing.
 */
public class SearchTrackingHelper {

    /**
     * Writes only a non-null, non-empty value and otherwise leaves any earlier value for the key
     * in place. A non-empty value still replaces an existing one. String.valueOf of an int is
     * never empty, so numeric values always pass this check.
     */
    private static void putIfNotEmpty(@NonNull HashMap<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    /**
     * Writes the keys shared by every product-list row. trackSearchItemExposure calls it before
     * its per-view-type switch, so helpers that run later can replace positionIndex, cardType or
     * keyWord. The filter options are joined with "&", so options "a" and "b" give "a&b", and no
     * options give no filterOptions key.
     */
    private static void putItemExposureParams(@NonNull HashMap<String, String> params, int index,SearchItem item, SearchFilterInfo filterInfo) {
        int viewType = item.viewType;
        putIfNotEmpty(params, "positionIndex", String.valueOf(index));
        putIfNotEmpty(params, "cardType", String.valueOf(viewType));
        // commentType is reported only when it is positive, so 0 and negative values leave the key
        // out.
        if (item.commentInfo != null && item.commentInfo.commentType > 0) {
            putIfNotEmpty(params, "commentType", String.valueOf(item.commentInfo.commentType));
        }
        // Only rows with view type 127 carry the search keyword from the filter info.
        if (viewType == 127) {
            putIfNotEmpty(params, "keyWord", filterInfo.keyword);
        }
        StringBuilder builder = new StringBuilder();
        // The condition re-checks filterInfo and its list on every pass, so a null filterInfo or
        // list leaves the builder empty and no filterOptions key is written.
        for (int i = 0; filterInfo != null && filterInfo.filterOptions != null && i < filterInfo.filterOptions.size(); i++) {
            // A separator goes in only once the builder holds text. An option whose text is empty,
            // seen while the builder is still empty, therefore adds no leading "&".
            if (!TextUtils.isEmpty(builder.toString())) {
                builder.append("&");
            }
            builder.append(filterInfo.filterOptions.get(i));
        }
        putIfNotEmpty(params, "filterOptions", builder.toString());
    }

    /**
     * The type argument is not read here. Each row that is a TopicShopRecommendModel sends two
     * events, "recommendShop" and "hotTopic". Each SearchFoundBean sends one event,
     * "searchDiscovery". Rows of any other class send nothing. For example, a start of -1 and a
     * last index of 3 over two rows visits indexes 0 and 1 only.
     */
    public static void trackHistoryExposure(int type, int startPosition, int lastPosition, HistoryAdapter adapter) {
        if (startPosition < 0) {
            startPosition = 0;
        }
        HashMap<String, String> params = new HashMap<>();
        for (int i = startPosition; i <= lastPosition; i++) {
            // lastPosition is inclusive and may run past the data. The loop ends at the first
            // index that is not present.
            if (i >= adapter.getData().size()) {
                break;
            }
            // Every row is cast to BaseHistoryBean first. The instanceof checks below then decide
            // which event to build.
            BaseHistoryBean model = (BaseHistoryBean) adapter.getData().get(i);
            // The one map is reused for every row and is cleared here, so keys from the previous
            // row never leak into this row's event.
            params.clear();
            if (model instanceof TopicShopRecommendModel) {
                TopicShopRecommendModel shopRecommendModel = (TopicShopRecommendModel) model;
                TopicListModel.ShopRecommendBean shopRecommendBean = shopRecommendModel.shopRecommend;
                // Shop ids are joined with "_", so ids 11, 22 and 33 give "11_22_33". A null shop
                // list still sends shopId, as an empty string, because params.put is used
                // directly.
                StringBuffer shopIds = new StringBuffer();
                if (shopRecommendBean.shopList != null) {
                    for (int j = 0; j < shopRecommendBean.shopList.size(); j++) {
                        if (j == 0) {
                            shopIds.append(shopRecommendBean.shopList.get(j).shopId);
                        } else {
                            shopIds.append("_");
                            shopIds.append(shopRecommendBean.shopList.get(j).shopId);
                        }
                    }
                }
                params.put("shopId", shopIds.toString());
                // The shop event is committed before the topic map is built, so the two events go
                // out in this order.
                WDUT.trackExposure(params, WDUT.getCurPage(), "recommendShop");

                // The four buffers are filled in step, so the k-th entry of each underscore-joined
                // list describes the same topic.
                TopicListModel.TopicRecommendBean topicRecommendBean = shopRecommendModel.topicRecommend;
                StringBuffer searchWords = new StringBuffer();
                StringBuffer materialIds = new StringBuffer();
                StringBuffer materialKeys = new StringBuffer();
                StringBuffer topicIds = new StringBuffer();
                if (topicRecommendBean.topicList != null) {
                    for (int j = 0; j < topicRecommendBean.topicList.size(); j++) {
                        if (j == 0) {
                            searchWords.append(topicRecommendBean.topicList.get(j).title);
                            materialIds.append(topicRecommendBean.topicList.get(j).materialId);
                            materialKeys.append(topicRecommendBean.topicList.get(j).materialKey);
                            topicIds.append(topicRecommendBean.topicList.get(j).tagId);
                        } else {
                            searchWords.append("_");
                            searchWords.append(topicRecommendBean.topicList.get(j).title);
                            materialIds.append("_");
                            materialIds.append(topicRecommendBean.topicList.get(j).materialId);
                            materialKeys.append("_");
                            materialKeys.append(topicRecommendBean.topicList.get(j).materialKey);
                            topicIds.append("_");
                            topicIds.append(topicRecommendBean.topicList.get(j).tagId);
                        }
                    }
                }
                // A separate map keeps the shopId key of the event above out of the "hotTopic"
                // event.
                HashMap<String, String> topicTrackParams = new HashMap<>();
                topicTrackParams.put("keyword", searchWords.toString());
                topicTrackParams.put("materialId", materialIds.toString());
                topicTrackParams.put("materialKey", materialKeys.toString());
                topicTrackParams.put("topicId", topicIds.toString());
                WDUT.trackExposure(topicTrackParams, WDUT.getCurPage(), "hotTopic");
            } else if (model instanceof TopicListModel.SearchFoundBean) {
                TopicListModel.SearchFoundBean searchFoundBean = (TopicListModel.SearchFoundBean) model;
                StringBuffer keywords = new StringBuffer();
                StringBuffer materialIds = new StringBuffer();
                StringBuffer materialKeys = new StringBuffer();
                if (searchFoundBean.searchDiscover != null) {
                    for (int j = 0; j < searchFoundBean.searchDiscover.size(); j++) {
                        if (j == 0) {
                            keywords.append(searchFoundBean.searchDiscover.get(j).title);
                            materialIds.append(searchFoundBean.searchDiscover.get(j).materialId);
                            materialKeys.append(searchFoundBean.searchDiscover.get(j).materialKey);
                        } else {
                            keywords.append("_");
                            keywords.append(searchFoundBean.searchDiscover.get(j).title);
                            materialIds.append("_");
                            materialIds.append(searchFoundBean.searchDiscover.get(j).materialId);
                            materialKeys.append("_");
                            materialKeys.append(searchFoundBean.searchDiscover.get(j).materialKey);
                        }
                    }
                }
                // These keys are put directly, so a null searchDiscover list still sends all three
                // keys with empty strings.
                params.put("keyword", keywords.toString());
                params.put("materialId", materialIds.toString());
                params.put("materialKey", materialKeys.toString());
                WDUT.trackExposure(params, WDUT.getCurPage(), "searchDiscovery");
            }
        }
    }

    /**
     * When type is 2201, a row whose ViewInfo already has isReport set is skipped, and an unmarked
     * row is marked before its event is sent. That type therefore reports each card object at most
     * once. Any other type reports every visible row on each call. The activity supplies only the
     * page name for the event.
     */
    public static void trackTopicCardExposure(int type, int startPosition, int lastPosition, TopicAdapter adapter, Activity activity) {
        if (startPosition < 0) {
            startPosition = 0;
        }
        HashMap<String, String> params = new HashMap<>();
        for (int i = startPosition; i <= lastPosition; i++) {
            if (i >= adapter.getData().size()) {
                break;
            }
            if (type == 2201) {
                // The flag is read and set on the row object itself, so the skip lasts only as
                // long as the adapter keeps the same ViewInfo instances.
                if (((TopicRes.ViewInfo) adapter.getData().get(i)).isReport) {
                    continue;
                }
                ((TopicRes.ViewInfo) adapter.getData().get(i)).isReport = true;
            }
            params.clear();
            TopicRes.ViewInfo viewInfo = (TopicRes.ViewInfo) adapter.getData().get(i);
            // topicId and topicName are added only when the topic info is present. Otherwise an
            // empty map is still committed for the row.
            if (viewInfo != null && viewInfo.topicInfo != null) {
                params.put("topicId", String.valueOf(viewInfo.topicInfo.tagId));
                params.put("topicName", viewInfo.topicInfo.title);
            }
            SearchTrackHelper.commitExposure(type, params,
                    WDUT.getPageName(activity), "topicCard");
        }
    }

    /**
     * The main dispatcher for product-search rows. startPosition is final, so it is copied into
     * start for clamping. For each row it applies the 2201 once-only rule, writes the common keys,
     * and then chooses a helper and an spm name from the row's view type. For example, a row with
     * view type 151 at index 4 gets positionIndex "4", cardType "151", an underscore-joined shopId
     * and the spm "similarRecShop".
     */
    public static void trackSearchItemExposure(int type, final int startPosition, int lastPosition, SearchProductAdapter adapter, Activity activity) {
        int start = startPosition;
        if (start < 0) {
            start = 0;
        }
        HashMap<String, String> params = new HashMap<>();
        for (int i = start; i <= lastPosition; i++) {
            if (i >= adapter.getData().size()) {
                break;
            }
            // This is the same once-only rule as for topic cards, using the isReport flag on each
            // SearchItem.
            if (type == 2201) {
                if (((SearchItem) adapter.getData().get(i)).isReport) {
                    continue;
                }
                ((SearchItem) adapter.getData().get(i)).isReport = true;
            }
            params.clear();
            int index = i;
            // This default name stays for the view types whose case sets no spm of its own: 101,
            // 109, 112, 115, 137, 139 to 142, and 130.
            String spm = "SS_results_item_item";
            SearchItem searchItem = (SearchItem) adapter.getData().get(i);
            // The common keys are written before the switch, so any helper that writes the same
            // key after this point wins.
            putItemExposureParams(params, index, searchItem, adapter.getFilterInfo());
            switch (((SearchItem) adapter.getData().get(i)).viewType) {
                case 105:
                    putBannerParams(params, i, adapter);
                    // banner cards also report their navigation words
                case 114:
                    // The navigation helper rewrites positionIndex and cardType with the values
                    // the common step already stored, and adds keyWord and wordType. For a row
                    // with view type 105, the banner url from the case above is kept alongside.
                    putNavigationParams(params, i, adapter);
                    spm = "search_guide_word";
                    break;
                case 106:
                    putTagParams(params, i, adapter);
                    spm = "";
                    break;
                case 102:
                case 108:
                case 129:
                case 131:
                    // The shop-card cases pass the already-cast item rather than the index.
                    putShopCardParams(searchItem, params);
                    spm = "shopFeedCard";
                    break;
                case 101:
                case 109:
                case 112:
                case 115:
                case 137:
                case 139:
                case 140:
                case 141:
                case 142:
                    putItemDetailParams(i, params, adapter);
                    break;
                case 100:
                    putShopItemsParams(i, params, adapter);
                    spm = "";
                    break;
                case 117:
                    putRankParams(i, params, adapter);
                    spm = "";
                    break;
                case 151:
                    putRecommendShopParams(i, params, adapter);
                    // This writes the same "151" that the common step already stored under
                    // cardType, because this case only runs when viewType is 151.
                    params.put("cardType", String.valueOf(151));
                    spm = "similarRecShop";
                    break;
                case 158:
                    // The url is put directly rather than through putIfNotEmpty, so the key is
                    // present even when the url is null or empty.
                    params.put("url", searchItem.url);
                    spm = "dollBargain";
                    break;
                case 10002:
                    // The order matters here. The first-item keys go in first. Then cardType is
                    // replaced by "-10", because putIfNotEmpty overwrites with any non-empty
                    // value. Finally putShopItemsParams replaces shopId with the shop's id, and
                    // replaces itemId, adsk and spoor with lists that cover all the items.
                    putShopItemParams(i, params, adapter);
                    putIfNotEmpty(params, "cardType", String.valueOf(-10));
                    putShopItemsParams(i, params, adapter);
                    spm = "";
                    break;
                case 1000:
                    putFilterOptionParams(i, params, adapter);
                    spm = "";
                    break;
                case 1001:
                    putCorrectWordParams(i, params, adapter);
                    spm = "correct_query";
                    break;
                case 113:
                case 136:
                    // actionName is fixed for operation cards. putOperationParams does not write
                    // that key, so it always stays.
                    params.put("actionName", "rs_banner");
                    putOperationParams(params, i, adapter);
                    spm = "search_operation";
                    break;
                case 127:
                    putRelatedShopParams(i, params, adapter);
                    spm = "shop_follow";
                    break;
                case 128:
                    putLiveParams(i, params, adapter);
                    spm = "livecard";
                    break;
                case 130:
                    putItemListParams(i, params, adapter);
                    break;
                case 138:
                    putRecQualifierParams(i, params, adapter);
                    spm = "itemCollectCard";
                    break;
                default:
                    // Unlisted view types still send an event, with the common keys only and an
                    // empty spm.
                    spm = "";
            }
            // Logs the chosen spm and the full map at info level for every row that is reported.
            Log.i("TAG", " current arg1: " + spm + " argas " + params);
            SearchTrackHelper.commitExposure(type, params, WDUT.getPageName(activity), spm);
        }
    }

    /**
     * The row at index i must be a FilterOption, or the cast throws ClassCastException. The same
     * holds for every helper below that casts the row to a model class.
     */
    private static void putFilterOptionParams(int i, @NonNull HashMap<String, String> map, SearchProductAdapter adapter) {
        FilterOption option = (FilterOption) adapter.getData().get(i);
        putIfNotEmpty(map, "key", option.key);
        putIfNotEmpty(map, "value", option.key);
        putIfNotEmpty(map, "text", option.text);
    }

    /**
     * Only the first correction word is reported. A null bean, a null list or an empty list adds
     * nothing.
     */
    private static void putCorrectWordParams(int i, @NonNull HashMap<String, String> map, SearchProductAdapter adapter) {
        CorrectWordsBean bean = (CorrectWordsBean) adapter.getData().get(i);
        if (bean != null && bean.correctWords != null && !bean.correctWords.isEmpty()) {
            putIfNotEmpty(map, "query", bean.correctWords.get(0));
        }
    }

    /**
     * Writes the chart's jump url and name, then reads the first listed item. The top-item keys
     * are nested inside the picSpoor check, so a first item with topItem set but no picSpoor adds
     * no actionName, materialKey or materialId. imgId comes from SearchTrackHelper.joinPictureIds
     * over the chart's items and is skipped when that result is empty.
     */
    private static void putRankParams(int i, HashMap<String, String> map, SearchProductAdapter adapter){
        SearchItem item = (SearchItem) adapter.getData().get(i);
        RankInfo rankInfo = item.rankInfo;
        putIfNotEmpty(map, "url", rankInfo.jumpUrl);
        putIfNotEmpty(map, "chartName", rankInfo.name);

        if (item.items != null && !item.items.isEmpty()) {
            SearchItemDO itemDO = item.items.get(0);
            if (!TextUtils.isEmpty(item.items.get(0).picSpoor)) {
                putIfNotEmpty(map, "picSpoor", item.items.get(0).picSpoor);
                if (itemDO.topItem) {
                    putIfNotEmpty(map, "actionName", "rs_search");
                    putIfNotEmpty(map, "materialKey", itemDO.materialKey);
                    putIfNotEmpty(map, "materialId", String.valueOf(itemDO.materialId));
                }
            }
        }

        String imgIds = SearchTrackHelper.joinPictureIds(rankInfo.items);
        if (!TextUtils.isEmpty(imgIds)) {
            putIfNotEmpty(map, "imgId", imgIds);
        }
    }

    /**
     * Only the first related shop is reported, even when the list holds several.
     */
    private static void putRelatedShopParams(int i, HashMap<String, String> map, SearchProductAdapter adapter) {
        SearchItem item = (SearchItem) adapter.getData().get(i);
        if (item.relatedShopList != null && !item.relatedShopList.isEmpty()) {
            putIfNotEmpty(map, "shopId", item.relatedShopList.get(0).shopId);
        }
    }

    /**
     * The ids are joined with "_" and no trailing separator, so shops 7 and 8 give "7_8". An empty
     * or null list writes no shopId.
     */
    private static void putRecommendShopParams(int i, HashMap<String, String> map, SearchProductAdapter adapter){
        SearchItem item = (SearchItem) adapter.getData().get(i);
        if (item.recommendedShopList != null && !item.recommendedShopList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < item.recommendedShopList.size(); j++) {
                sb.append(item.recommendedShopList.get(j).shopId);
                if (j != item.recommendedShopList.size() - 1) {
                    sb.append("_");
                }
            }
            putIfNotEmpty(map, "shopId", sb.toString());
        }
    }

    /**
     * Adds only the banner's jump url and leaves everything else to the navigation step that
     * follows.
     */
    private static void putBannerParams(@NonNull HashMap<String, String> params, int i, SearchProductAdapter adapter){
        BannerInfo bannerInfo = ((SearchItem) adapter.getData().get(i)).bannerInfo;
        if (bannerInfo != null) {
            putIfNotEmpty(params, "url", bannerInfo.jumpUrl);
        }
    }

    /**
     * Joins the navigation values with "_", so "red" and "dress" give "red_dress". The method
     * returns before any key is written when the row has no navigation, which leaves the
     * common-step positionIndex and cardType in place. wordType is navigation.type as text.
     */
    private static void putNavigationParams(@NonNull HashMap<String, String> params, int i, SearchProductAdapter adapter) {
        SearchItem item = (SearchItem) adapter.getData().get(i);
        Navigation navigation = item.navigation;
        if (navigation == null) {
            return;
        }
        StringBuilder name = new StringBuilder();
        for (int j = 0; j < item.navigation.values.size(); j++) {
            if (j != 0) {
                name.append("_");
            }
            name.append(item.navigation.values.get(j));
        }
        putIfNotEmpty(params, "keyWord", name.toString());
        putIfNotEmpty(params, "positionIndex", "" + i);
        putIfNotEmpty(params, "cardType", "" + item.viewType);
        putIfNotEmpty(params, "wordType", "" + navigation.type);
    }

    /**
     * Writes the operation's jump url, position and view type. A null operationVO returns early,
     * which leaves only the common keys and the actionName set by the caller.
     */
    private static void putOperationParams(@NonNull HashMap<String, String> params, int i, SearchProductAdapter adapter) {
        SearchItem item = (SearchItem) adapter.getData().get(i);
        OperationVO operationVO = item.operationVO;
        if (operationVO == null) {
            return;
        }
        putIfNotEmpty(params, "url", operationVO.jumpUrl);
        putIfNotEmpty(params, "positionIndex", "" + i);
        putIfNotEmpty(params, "cardType", "" + item.viewType);
    }

    /**
     * Reads only the first item of the row and returns early when the row has no items. A top
     * first item also adds actionName "rs_search" with its material key and id.
     */
    private static void putShopItemParams(int i, @NonNull HashMap<String, String> params, SearchProductAdapter adapter){
        SearchItem item = (SearchItem) adapter.getData().get(i);
        if (ListUtil.isEmpty(item.items)) {
            return;
        }
        Shop shopInfo = item.shopInfo;
        SearchItemDO itemDO;
        itemDO = item.items.get(0);
        if (itemDO != null) {
            putIfNotEmpty(params, "shopId", itemDO.getShopId());
            putIfNotEmpty(params, "spoor", itemDO.getSpoor());
            putIfNotEmpty(params, "adsk", itemDO.getAdsk());
            putIfNotEmpty(params, "itemId", itemDO.getItemId());
            if (itemDO.topItem) {
                putIfNotEmpty(params, "actionName", "rs_search");
                putIfNotEmpty(params, "materialKey", itemDO.materialKey);
                putIfNotEmpty(params, "materialId", String.valueOf(itemDO.materialId));
            }
        }
    }

    /**
     * Tag ids are joined with "_", so tags 3 and 9 give "3_9". A null or empty tag list writes no
     * tagId.
     */
    private static void putTagParams(@NonNull HashMap<String, String> params, int i, SearchProductAdapter adapter) {
        SearchItem item = (SearchItem) adapter.getData().get(i);
        List<TagView> tagList = item.tagList;
        if (tagList != null && tagList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < tagList.size(); j++) {
                if (j == 0) {
                    sb.append(tagList.get(j).id);
                } else {
                    sb.append("_");
                    sb.append(tagList.get(j).id);
                }
            }
            putIfNotEmpty(params, "tagId", sb.toString());
        }
    }

    /**
     * type is "1" when the shop is followed and "0" otherwise. The itemId key is written only when
     * the shop card has at least one item, with the ids joined by "_".
     */
    private static void putShopCardParams(SearchItem item, @NonNull HashMap<String, String> params) {
        if (item != null && item.shopCard != null) {
            RecommendShop recommendShop = item.shopCard;
            putIfNotEmpty(params, "shopId", recommendShop.shopId);
            putIfNotEmpty(params, "type", recommendShop.hasFollowed ? "1" : "0");
            StringBuilder itemIds = new StringBuilder();
            if (recommendShop.itemList != null && recommendShop.itemList.size() > 0) {
                for (int j = 0; j < recommendShop.itemList.size(); j++) {
                    if (j != 0) {
                        itemIds.append("_");
                    }
                    itemIds.append(recommendShop.itemList.get(j).itemId);
                }
                putIfNotEmpty(params, "itemId", itemIds.toString());
            }
        }
    }

    /**
     * Item ids and qualifiers are joined with "_", while adsk and spoor values are joined with
     * "~". The qualifiers are sent under the key "category". An empty value is skipped together
     * with its separator, and a separator follows each kept value except at the last index. So ids
     * "1", "" and "3" give "1_3", and qualifiers "a", "b" and "" give "a_b_".
     */
    private static void putRecQualifierParams(int i, @NonNull HashMap<String, String> params, SearchProductAdapter adapter) {
        SearchItem item = (SearchItem) adapter.getData().get(i);
        if (item != null && item.recQualifiers != null) {
            putIfNotEmpty(params, "tagName", item.tagName);
            StringBuilder idBuilder = new StringBuilder();
            StringBuilder spmBuilder = new StringBuilder();
            StringBuilder adskBuilder = new StringBuilder();
            StringBuilder qualifierBuilder = new StringBuilder();

            for (int j = 0; j < item.recQualifiers.size(); j++) {
                SearchStarAdGoodBean starAdGoodBean = item.recQualifiers.get(j);
                if (!TextUtils.isEmpty(starAdGoodBean.qualifier)) {
                    qualifierBuilder.append(starAdGoodBean.qualifier);
                    if (j < item.recQualifiers.size() - 1) {
                        qualifierBuilder.append("_");
                    }
                }
                if (!TextUtils.isEmpty(starAdGoodBean.itemId)) {
                    idBuilder.append(starAdGoodBean.itemId);
                    if (j < item.recQualifiers.size() - 1) {
                        idBuilder.append("_");
                    }
                }
                if (!TextUtils.isEmpty(starAdGoodBean.adsk)) {
                    adskBuilder.append(starAdGoodBean.adsk);
                    if (j < item.recQualifiers.size() - 1) {
                        adskBuilder.append("~");
                    }
                }
                if (!TextUtils.isEmpty(starAdGoodBean.spoor)) {
                    spmBuilder.append(starAdGoodBean.spoor);
                    if (j < item.recQualifiers.size() - 1) {
                        spmBuilder.append("~");
                    }
                }

            }
            putIfNotEmpty(params, "itemId", idBuilder.toString());
            putIfNotEmpty(params, "category", qualifierBuilder.toString());
            putIfNotEmpty(params, "spoor", spmBuilder.toString());
            putIfNotEmpty(params, "adsk", adskBuilder.toString());
        }
    }

    /**
     * Unlike the helper above, separators here are added before every element after the first
     * whether or not its value is empty. The positions in each list therefore stay aligned, so ids
     * "1", null and "3" give "1__3". adsk, spoor and picture ids use "~", while item and shop ids
     * use "_".
     */
    private static void putItemListParams(int i, @NonNull HashMap<String, String> params, SearchProductAdapter adapter){
        SearchItem item = (SearchItem) adapter.getData().get(i);
        if (item == null || item.items == null) {
            return;
        }
        putIfNotEmpty(params, "tagName", item.tagName);
        StringBuilder itemId = new StringBuilder();
        StringBuilder shopId = new StringBuilder();
        StringBuilder adsk = new StringBuilder();
        StringBuilder spoor = new StringBuilder();
        StringBuilder spoorStr = new StringBuilder();
        // hotItem is reported as "1" when the row's view type is 108 or the row's own hotItem flag
        // is set.
        boolean hotItem = item.viewType == 108;
        String key = "";
        String materialId = "";
        boolean isAd = false;

        for (int j = 0; j < item.items.size(); j++) {
            if (j != 0) {
                itemId.append("_");
                shopId.append("_");
                spoor.append("~");
                adsk.append("~");
                spoorStr.append("~");
            }
            SearchItemDO o = item.items.get(j);
            if (!TextUtils.isEmpty(o.shopId)) {
                shopId.append(o.shopId);
            }
            if (!TextUtils.isEmpty(o.itemId)) {
                itemId.append(o.itemId);
            }
            if (!TextUtils.isEmpty(o.adsk)) {
                adsk.append(o.adsk);
            }
            if (!TextUtils.isEmpty(o.spoor)) {
                spoor.append(o.spoor);
            }
            if (!TextUtils.isEmpty(o.pictureId)) {
                spoorStr.append(o.pictureId);
            }
            // When several items are top items, the key and id of the last one are kept, and any
            // top item turns on the rs_search keys.
            if (o.topItem) {
                key = o.materialKey;
                materialId = String.valueOf(o.materialId);
                isAd = true;
            }
        }
        putIfNotEmpty(params, "isMore", item.showMore ? "1" : "0");
        putIfNotEmpty(params, "itemId", itemId.toString());
        putIfNotEmpty(params, "shopId", shopId.toString());
        putIfNotEmpty(params, "spoor", spoor.toString());
        putIfNotEmpty(params, "adsk", adsk.toString());
        if (isAd) {
            putIfNotEmpty(params, "actionName", "rs_search");
            putIfNotEmpty(params, "materialKey", key);
            putIfNotEmpty(params, "materialId", materialId);
        }
        // picSpoor is taken from the first item only.
        if (item.items.get(0) != null && !TextUtils.isEmpty(item.items.get(0).picSpoor)) {
            params.put("picSpoor", item.items.get(0).picSpoor);
        }
        // A list of three items with no picture ids at all yields exactly "~~", and only that
        // string is left out. Any other result, including an empty one, is put as imgId.
        if (!"~~".equals(spoorStr.toString())) {
            params.put("imgId", spoorStr.toString());
        }
        // is_show_exp is "1" whenever the row carries experience data, and "0" otherwise.
        putIfNotEmpty(params, "hotItem", hotItem || item.hotItem ? "1" : "0");
        putIfNotEmpty(params, "is_show_exp", item.experience == null ? "0" : "1");
    }

    /**
     * Maps null and "" to "", so a joined list keeps one slot per item instead of gaining the text
     * "null".
     */
    private static String orEmpty(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * shopId comes from the row's shop info. Each item then fills one slot through orEmpty, so ids
     * "1", null and "3" give "1__3" and adsk values give "a~~c". When several items are top items,
     * the last one's material key and id win. A null item list writes only shopId.
     */
    private static void putShopItemsParams(int i, @NonNull HashMap<String, String> params, SearchProductAdapter adapter){
        SearchItem item = (SearchItem) adapter.getData().get(i);
        if (item == null) {
            return;
        }
        putIfNotEmpty(params, "shopId", item.shopInfo.shopId);
        StringBuilder spoor = new StringBuilder();
        StringBuilder adsk = new StringBuilder();
        StringBuilder itemIds = new StringBuilder();
        boolean isAd = false;
        String key = "";
        String materialId = "";
        if (item.items != null) {
            for (int j = 0; j < item.items.size(); j++) {
                if (j != 0) {
                    itemIds.append("_");
                    adsk.append("~");
                    spoor.append("~");
                }
                SearchItemDO shopItemDO = item.items.get(j);
                itemIds.append(orEmpty(item.items.get(j).getItemId()));
                adsk.append(orEmpty(item.items.get(j).getAdsk()));
                spoor.append(orEmpty(item.items.get(j).getSpoor()));
                if (shopItemDO.topItem) {
                    key = shopItemDO.materialKey;
                    materialId = String.valueOf(shopItemDO.materialId);
                    isAd = true;
                }
            }
            putIfNotEmpty(params, "itemId", itemIds.toString());
            putIfNotEmpty(params, "adsk", adsk.toString());
            putIfNotEmpty(params, "spoor", spoor.toString());
            if (isAd) {
                putIfNotEmpty(params, "actionName", "rs_search");
                putIfNotEmpty(params, "materialKey", key);
                putIfNotEmpty(params, "materialId", materialId);
            }
        }
    }

    /**
     * Reports the first item of a single-item card. The early returns for a null row or an empty
     * item list leave only the common keys. qualityTag comes from hasSeventyTypeTag, and
     * experienceTag is the item's jumpUrlType as text.
     */
    private static void putItemDetailParams(int i, @NonNull HashMap<String, String> params, SearchProductAdapter adapter) {
        SearchItem item = (SearchItem) adapter.getData().get(i);
        if (item == null) {
            return;
        }
        if (item.items == null || item.items.isEmpty()) {
            return;
        }
        SearchItemDO itemDO = item.items.get(0);
        putIfNotEmpty(params, "shopId", itemDO.shopId);
        putIfNotEmpty(params, "spoor", itemDO.getSpoor());
        putIfNotEmpty(params, "adsk", itemDO.getAdsk());
        putIfNotEmpty(params, "itemId", itemDO.getItemId());
        putIfNotEmpty(params, "qualityTag", hasSeventyTypeTag(itemDO));
        putIfNotEmpty(params, "experienceTag", itemDO.jumpUrlType + "");
        if (itemDO.extend != null) {
            putIfNotEmpty(params, "showType", itemDO.extend.getShowType());
        }
        if (!TextUtils.isEmpty(itemDO.picSpoor)) {
            putIfNotEmpty(params, "picSpoor", itemDO.picSpoor);
        }
        if (!TextUtils.isEmpty(itemDO.pictureId)) {
            putIfNotEmpty(params, "imgId", itemDO.pictureId);
        }
        if (item.itemUnionInfo != null) {
            putIfNotEmpty(params, "groupId", item.itemUnionInfo.imgGroupId);
        }
        if (itemDO.topItem) {
            putIfNotEmpty(params, "actionName", "rs_search");
            putIfNotEmpty(params, "materialKey", itemDO.materialKey);
            putIfNotEmpty(params, "materialId", String.valueOf(itemDO.materialId));
        }
        if (item.commentInfo != null && !CollectionUtil.isEmpty(item.commentInfo.tagList)) {
            StringBuilder builder = new StringBuilder();
            for (String tag : item.commentInfo.tagList) {
                // The separator depends on the builder's length, so an empty first tag adds no
                // separator before the second one.
                if (builder.length() != 0) {
                    builder.append("_");
                }
                builder.append(tag);
            }
            putIfNotEmpty(params, "commentTag", builder.toString());
            // tagNum counts every comment tag, including any empty ones that added no text to
            // commentTag.
            putIfNotEmpty(params, "tagNum", item.commentInfo.tagList.size() + "");
        }

        if (!CollectionUtil.isEmpty(itemDO.itemTagList)) {
            StringBuilder builder = new StringBuilder();
            for (FeatureTag tag : itemDO.itemTagList) {
                if (builder.length() != 0) {
                    builder.append("_");
                }
                // itemTag joins the tag names, while frontTag below joins each tag's data field.
                builder.append(tag.name);
            }
            putIfNotEmpty(params, "itemTag", builder.toString());
        }

        if (!CollectionUtil.isEmpty(itemDO.preStrongTagList)) {
            StringBuilder builder = new StringBuilder();
            for (FeatureTag tag : itemDO.preStrongTagList) {
                if (builder.length() != 0) {
                    builder.append("_");
                }
                builder.append(tag.data);
            }
            putIfNotEmpty(params, "frontTag", builder.toString());
        }
        // hasRankList is "1" only when the row has shop rank info with a non-empty name, and "0"
        // otherwise.
        putIfNotEmpty(params, "hasRankList", String.valueOf(item.shopRankInfo != null && !TextUtils.isEmpty(item.shopRankInfo.name) ? 1 : 0));
    }

    /**
     * Live title and id come from the live info. The shop, spoor, adsk and item keys come from the
     * first item only. Each part is skipped when its source is missing.
     */
    private static void putLiveParams(int i, @NonNull HashMap<String, String> params, SearchProductAdapter adapter){
        SearchItem item = (SearchItem) adapter.getData().get(i);
        if (item == null) {
            return;
        }
        if (item.liveInfo != null) {
            putIfNotEmpty(params, "liveName", item.liveInfo.liveTitle);
            putIfNotEmpty(params, "liveId", item.liveInfo.id);
        }
        if (item.items != null && !item.items.isEmpty()) {
            SearchItemDO itemDO = item.items.get(0);
            putIfNotEmpty(params, "shopId", itemDO.shopId);
            putIfNotEmpty(params, "spoor", itemDO.getSpoor());
            putIfNotEmpty(params, "adsk", itemDO.getAdsk());
            putIfNotEmpty(params, "itemId", itemDO.getItemId());
            if (itemDO.topItem) {
                putIfNotEmpty(params, "actionName", "rs_search");
                putIfNotEmpty(params, "materialKey", itemDO.materialKey);
                putIfNotEmpty(params, "materialId", String.valueOf(itemDO.materialId));
            }
        }
    }

    /**
     * Collects the current filter and sort choices into page properties rather than an exposure
     * event. activityTag is "0" when both activity-tag id lists are null or empty, and "1" when
     * either one has entries. The 15 passed to the HashMap is only its initial capacity.
     */
    public static void trackFilterPage(Context context, SearchFilterInfo filterInfo) {
        HashMap<String, String> params = new HashMap<>(15);
        putIfNotEmpty(params, "keyWord", filterInfo.keyword);
        putIfNotEmpty(params, "showStatus", filterInfo.viewMode + "");
        putIfNotEmpty(params, "sort", filterInfo.getUtSortName());
        putIfNotEmpty(params, "price", filterInfo.chosePrices);
        putIfNotEmpty(params, "point", filterInfo.chosePoints);
        putIfNotEmpty(params, "service", filterInfo.getUtWdService());
        putIfNotEmpty(params, "areaName", filterInfo.getUtArea());
        putIfNotEmpty(params, "brandName", filterInfo.getUTBrandName());
        if (CollectionUtil.isEmpty(filterInfo.itemActivityTagIdList) && CollectionUtil.isEmpty(filterInfo.shopActivityTagIdList)) {
            putIfNotEmpty(params, "activityTag", "0");
        } else {
            putIfNotEmpty(params, "activityTag", "1");
        }
        putIfNotEmpty(params, "footprintId", filterInfo.footprintId);
        sendPageProperties(context, params);
    }

    /**
     * Only an Activity context is handled. Any other context drops the properties without sending
     * them. The properties are appended first and then posted, so the post carries them.
     */
    public static void sendPageProperties(Context context, HashMap<String, String> params) {
        if (context instanceof Activity) {
            WDUT.appendPageProperty((Activity) context, (HashMap) params);
            WDUT.postSyncPageProperty((Activity) context);
        }
    }

    /**
     * The keyword is put directly for every row, so a null keywords value is stored as null.
     * Events always use the fixed page name "SS_results" and the spm "circleFeedCard".
     */
    public static void trackCircleExposure(String keywords, int type, int startPosition, int lastPosition, CircleAdapter adapter, FragmentActivity activity) {
        if (startPosition < 0) {
            startPosition = 0;
        }
        HashMap<String, String> params = new HashMap<>();
        for (int i = startPosition; i <= lastPosition; i++) {
            if (i >= adapter.getData().size()) {
                break;
            }
            CircleRes.Circle user = (CircleRes.Circle) adapter.getData().get(i);
            params.clear();
            params.put("positionIndex", "" + i);
            if (user != null && user.circleInfo != null) {
                params.put("circleId", user.circleInfo.circleId);
                params.put("circleName", user.circleInfo.circleName);
            }
            // keyWord is written after the circle fields, so it is present even when the circle
            // info is missing.
            params.put("keyWord", keywords);
            SearchTrackHelper.commitExposure(type, params, "SS_results", "circleFeedCard");
        }
    }


    /**
     * Name, user id and page url are added only when the author info is present. positionIndex is
     * always added. The page name is fixed to "SS_results".
     */
    public static void trackUserExposure(int type, int startPosition, int lastPosition, UserAdapter adapter, FragmentActivity activity) {
        if (startPosition < 0) {
            startPosition = 0;
        }
        HashMap<String, String> params = new HashMap<>();
        for (int i = startPosition; i <= lastPosition; i++) {
            if (i >= adapter.getData().size()) {
                break;
            }
            UserRes.User user = (UserRes.User) adapter.getData().get(i);
            params.clear();
            if (user.authorInfo != null) {
                params.put("name", user.authorInfo.name);
                params.put("userId", user.authorInfo.id);
                params.put("personalPageUrl", user.authorInfo.personalPageUrl);
            }
            params.put("positionIndex", "" + i);
            SearchTrackHelper.commitExposure(type, params, "SS_results", "userCard");
        }
    }

    /**
     * View type 120 sends the joined shop group ids. View type 119 sends the shop and its hot
     * items. View type 1001 sends the first correction word. Rows of any other type send nothing.
     * The 120 and 119 events use the two-argument commitExposure, with no page name or spm.
     */
    public static void trackShopExposure(int type, int startPosition, int lastPosition, SearchShopAdapter adapter,FragmentActivity activity) {
        if (startPosition < 0) {
            startPosition = 0;
        }
        HashMap<String, String> params = new HashMap<>();
        for(int i = startPosition; i <= lastPosition; i++){
            if(i >= adapter.getData().size()) {
                break;
            }
            int pos = i;
            SearchShopBean shopBean = (SearchShopBean) adapter.getData().get(i);
            params.clear();
            switch (shopBean.viewType) {
                case 120:
                    StringBuilder shopGroupsId = new StringBuilder();
                    if(!CollectionUtil.isEmpty(shopBean.shopGroups)) {
                        for(ShopGroup shopGroup : shopBean.shopGroups){
                            // TextUtils.isEmpty accepts the builder as a CharSequence, so a
                            // separator goes in only after some text has been appended.
                            if(!TextUtils.isEmpty(shopGroupsId)){
                                shopGroupsId.append("_");
                            }
                            shopGroupsId.append(shopGroup.id);
                        }
                    }
                    params.put("groupId", shopGroupsId.toString());
                    SearchTrackHelper.commitExposure(type, params);
                    break;
                case 119:
                    params.put("shopId", shopBean.shopInfo.shopId);
                    params.put("shopAdsk", shopBean.shopInfo.adsk);
                    params.put("shopSpoor", shopBean.shopInfo.spoor);
                    StringBuilder itemIds = new StringBuilder();
                    StringBuilder itemAdsks = new StringBuilder();
                    StringBuilder itemSpoors = new StringBuilder();
                    if (!CollectionUtil.isEmpty(shopBean.hotItems)) {
                        for (int j = 0; j < shopBean.hotItems.size(); j++) {
                            if (j != 0) {
                                itemIds.append("_");
                                itemAdsks.append("~");
                                itemSpoors.append("~");
                            }
                            SearchItemDO searchItemDO = shopBean.hotItems.get(j);
                            // StringBuilder.append writes a null String as "null", so missing
                            // values appear as that text inside the joined lists.
                            itemIds.append(searchItemDO.itemId);
                            itemAdsks.append(searchItemDO.adsk);
                            itemSpoors.append(searchItemDO.spoor);
                        }
                    }
                    params.put("itemId", itemIds.toString());
                    // Three hot items that all lack adsk produce exactly "null~null~null", and
                    // only that exact string is left out. Other counts of missing values are still
                    // sent.
                    if (!"null~null~null".equals(itemAdsks.toString())) {
                        params.put("adsk", itemAdsks.toString());
                    }
                    if (!"null~null~null".equals(itemSpoors.toString())) {
                        params.put("spoor", itemSpoors.toString());
                    }
                    params.put("positionIndex", "" + pos);
                    if (shopBean.videoInfo != null && !TextUtils.isEmpty(shopBean.videoInfo.videoId)) {
                        params.put("videoId", shopBean.videoInfo.videoId);
                    }
                    SearchTrackHelper.commitExposure(type, params);
                    break;
                case 1001:
                    String token = "";
                    if (shopBean.correctionWords != null && !shopBean.correctionWords.isEmpty()) {
                        token = shopBean.correctionWords.get(0);
                    }
                    // query is "" when there are no correction words, so the key is always
                    // present.
                    params.put("query", token);
                    SearchTrackHelper.commitExposure(type, params, "SS_results", "correct_query");
                    break;
            }
        }
    }

    /**
     * Always commits with type 2201, but no isReport flag is checked here, so every call sends an
     * event. rank is the caller's position, as text.
     */
    public static void trackExperienceExposure(SearchItemDO itemDO, int pos) {
        HashMap<String, String> params = new HashMap<>();
        params.put("itemId", itemDO.itemId);
        params.put("exp_num", itemDO.latestExperienceNum);
        params.put("rank", "" + pos);
        SearchTrackHelper.commitExposure(2201, params);
    }

    /**
     * Returns "1" as soon as any tag has type 70 and "0" otherwise, including for a null or empty
     * list. The result is a String so it can go straight into a parameter map.
     */
    public static String hasSeventyTypeTag(SearchItemDO itemDO) {
        if (CollectionUtil.isEmpty(itemDO.tagList)) {
            return "0";
        }
        for (FeatureTag tag : itemDO.tagList) {
            if (tag.type == 70) {
                return "1";
            }
        }
        return "0";
    }

    /**
     * Applies the same check to a list the caller supplies rather than to an item's own tag list.
     */
    public static String hasSeventyTypeTagInList(List<FeatureTag> tagList) {
        if (CollectionUtil.isEmpty(tagList)) {
            return "0";
        }
        for (FeatureTag tag : tagList) {
            if (tag.type == 70) {
                return "1";
            }
        }
        return "0";
    }

}
