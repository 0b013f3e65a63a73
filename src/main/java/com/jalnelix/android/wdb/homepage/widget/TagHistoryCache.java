/*
 * Keeps a per-buyer history of homepage tags in a singleton, both in memory and in a file named by
 * the prefix plus the buyer id. saveTagDetail stamps a tag with the time and the current shop
 * count, stores it by numeric id and rewrites the whole file. loadTags reloads that buyer's file,
 * returns the entries in reverse map order, lets refreshShopCounts randomize new-shop counts, and
 * saves again. currentKey and tagDetails are shared across buyers. The once-a-day refresh time is
 * one global value, not one per buyer.
 */
package com.jalnelix.android.wdb.homepage.widget;

import android.text.TextUtils;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.homepage.model.ShopTagsItemBean;
import com.jalnelix.android.wdb.homepage.model.TagHistoryModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 首页标签历史缓存
 */
public class TagHistoryCache {
    /**
     * Holds the single instance created by getInstance; volatile so other threads see the assigned
     * reference.
     */
    private static volatile TagHistoryCache instance;

    private static final String HISTORY_KEY_PREFIX = "tag_history_";
    private static final String REFRESH_TIME_KEY = HISTORY_KEY_PREFIX + "refresh_time";
    public static final long DAY_MILLIS = 1000 * 3600 * 24;
    private static final byte MAX_TAG_COUNT = 8;

    private String currentKey;
    /**
     * Tag id to detail. loadHistory replaces this map with the parsed one, and parsed JSON may set
     * it to null, which is why readers check for null.
     */
    private LRULinkedHashMap<Integer, ShopTagsItemBean.TagDetailInfo> tagDetails = new LRULinkedHashMap<>();

    private TagHistoryCache() {

    }

    public static TagHistoryCache getInstance() {
        if (instance == null) {
            synchronized (TagHistoryCache.class) {
                instance = new TagHistoryCache();
            }
        }
        return instance;
    }

    /**
     * 记录标签
     *
     * @param curTagDetail  标签详情
     * @param lastShopCount 这次接口请求的全部商家个数
     */
    public void saveTagDetail(ShopTagsItemBean.TagDetailInfo curTagDetail, int lastShopCount, String buyerId) {
        if (curTagDetail == null) {
            return;
        }
        try {
            // A non-numeric tagId throws here, before any field is changed, and the catch below
            // drops the tag silently.
            int tagId = Integer.parseInt(curTagDetail.tagId);
            curTagDetail.timeStamp = System.currentTimeMillis();
            curTagDetail.lastShopCount = lastShopCount;
            tagDetails.put(tagId, curTagDetail);
            // Writes whatever map is in memory under this buyer's key, so that buyer's history
            // should have been loaded first.
            saveHistory(buyerId);
        } catch (Exception ignored) {
        }
    }

    /**
     * 持久化标签历史
     */
    private void saveHistory(String buyerId) {
        TagHistoryModel historyModel = new TagHistoryModel();
        historyModel.tags = tagDetails;
        String historyJson = FastJsonUtil.toJson(historyModel);
        FileUtil.saveString(AppUtil.getAppContext(), HISTORY_KEY_PREFIX + buyerId, historyJson);
    }

    /**
     * 历史中是否存在该标签
     *
     * @param tagId 标签ID
     */
    private boolean containsTag(int tagId) {
        if (tagDetails == null) {
            return false;
        }
        return tagDetails.containsKey(tagId);
    }

    public List<ShopTagsItemBean.TagDetailInfo> loadTags(String buyerId) {
        List<ShopTagsItemBean.TagDetailInfo> result = new ArrayList<>();
        // Loads first so tagDetails holds this buyer's stored tags before they are ordered.
        loadHistory(buyerId);
        if (tagDetails == null || tagDetails.isEmpty()) {
            return result;

        }
        // 倒序排列
        for (Map.Entry<Integer, ShopTagsItemBean.TagDetailInfo> entry : tagDetails.entrySet()) {
            ShopTagsItemBean.TagDetailInfo value = entry.getValue();
            // Reverses the map order: entries A, B, C give [A], then [B, A], then [C, B, A].
            if (result.isEmpty()) {
                result.add(value);
            } else {
                result.add(0, value);
            }
        }
        // The list holds the same bean objects as tagDetails, so the counts and timestamps changed
        // by refreshShopCounts are what saveHistory writes next.
        List<ShopTagsItemBean.TagDetailInfo> refreshed = refreshShopCounts(result);
        try {
            // 持久化刷新后的标签历史
            saveHistory(buyerId);
        } catch (Exception ignored) {
        }
        return refreshed;
    }

    private List<ShopTagsItemBean.TagDetailInfo> refreshShopCounts(List<ShopTagsItemBean.TagDetailInfo> list) {
        long curTimeMillis = System.currentTimeMillis();
        Random random = new Random();
        // 每天最多刷新一次
        if (TagHistoryCache.getInstance().shouldRefresh()) {
            for (ShopTagsItemBean.TagDetailInfo bean : list) {
                // 没有达到一天的新增周期
                if (curTimeMillis - bean.timeStamp < TagHistoryCache.DAY_MILLIS) {
                    continue;
                }
                // 以60%的概率决定是否需要此次进行随机化个数
                if (random.nextInt(5) <= 2) {
                    // 设置新增个数
                    if (bean.lastShopCount <= 5) {
                        // Last counts of 5 or less give 0, which also keeps the nextInt bound
                        // positive. For example, lastShopCount 12 gives 5 + nextInt(7), so 5 to
                        // 11, and 30 gives 5 + nextInt(15), so 5 to 19.
                        bean.newShopCount = 0;
                    } else {
                        // 新增个数在 [5, min(lastShopCount, 20)) 内随机
                        bean.newShopCount = 5 + random.nextInt(Math.min(bean.lastShopCount, 20) - 5);
                    }
                    // Only re-rolled tags get a new timestamp. The roughly 40% skipped by the
                    // 3-in-5 draw stay eligible on the next daily refresh.
                    bean.timeStamp = curTimeMillis;
                }
            }
        }
        return list;
    }

    private void loadHistory(String buyerId) {
        // A change of buyer drops the previous buyer's tags. If the new buyer has no file, or the
        // file does not parse, the map stays empty.
        if (!TextUtils.isEmpty(currentKey) && !currentKey.equals(buyerId)) {
            // 用户变更，清空缓存
            tagDetails = new LRULinkedHashMap<>();
        }
        currentKey = buyerId;
        TagHistoryModel historyModel = null;
        String json = FileUtil.loadString(AppUtil.getAppContext(), HISTORY_KEY_PREFIX + buyerId);
        if (!TextUtils.isEmpty(json)) {
            historyModel = FastJsonUtil.fromJson(json, TagHistoryModel.class);
        }
        if (historyModel != null) {
            tagDetails = historyModel.tags;
        }
    }

    /**
     * 是否需要刷新变动个数
     */
    public boolean shouldRefresh() {
        try {
            // A stored 0 counts as never refreshed. If loading throws, the exception is ignored
            // and the method goes on to refresh.
            long lastRefreshTime = FileUtil.loadLong(AppUtil.getAppContext(), REFRESH_TIME_KEY);
            long curTimeMillis = System.currentTimeMillis();
            // 频率限制，1天1次
            if (lastRefreshTime != 0 && curTimeMillis - lastRefreshTime < DAY_MILLIS) {
                return false;
            }
        } catch (Exception ignored) {
        }
        // The time is saved before returning true, so a second call within a day returns false
        // even if the caller did nothing.
        markRefreshTime();
        return true;
    }

    public void markRefreshTime() {
        FileUtil.saveLong(AppUtil.getAppContext(), REFRESH_TIME_KEY, System.currentTimeMillis());
    }


}
