/*
 * Remembers which shops have already shown a notice, in two separate lists, ordinary and special.
 * Each list is an ArraySet of at most 20 shop IDs, saved as JSON through FileUtils under its own
 * key. Both lists are read from storage when the instance is built. Every record call adds the ID,
 * evicts one entry if the set passes 20, and writes the whole set back. updateVisitCount tracks,
 * in memory only, how many times in a row the same shop was passed in.
 */
package com.jalnelix.android.wdb.goods.util;

import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.jalnelix.android.wdb.business.common.util.FastJsonConverUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FileUtils;

public class NoticeShopCache {
    private static NoticeShopCache instance;
    private ArraySet<String> noticeShops;
    private ArraySet<String> specialNoticeShops;
    private final int maxSize = 20;
    private final String noticeCacheKey = "notice_shop_cache";
    private final String specialNoticeCacheKey = "special_notice_shop_cache";

    private NoticeShopCache() {
        loadNoticeShops();
        loadSpecialNoticeShops();
    }

    public static NoticeShopCache getInstance() {
        if (instance == null) {
            synchronized (NoticeShopCache.class) {
                instance = new NoticeShopCache();
            }
        }
        return instance;
    }

    private void addNoticeShop(String shopId,ArraySet<String> cache) {
        cache.add(shopId);
        // Adding an ID that is already present does not grow the set but still rewrites storage.
        // Past 20 entries, the entry at index 0 is dropped; ArraySet keeps entries in hash-code
        // order, so this is the lowest-hash ID rather than the earliest added.
        if (cache.size() > maxSize) {
            cache.remove(cache.valueAt(0));
        }
        saveNoticeShops(cache);
    }

    private void addSpecialNoticeShop(String shopId,ArraySet<String> cache) {
        cache.add(shopId);
        if (cache.size() > maxSize) {
            cache.remove(cache.valueAt(0));
        }
        saveSpecialNoticeShops(cache);
    }

    private void loadNoticeShops() {
        String content = FileUtils.loadString(AppUtil.getAppContext(),noticeCacheKey);
        // Starts empty, so a missing or blank stored string leaves an empty set and never null.
        noticeShops = new ArraySet<String>(maxSize);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            ArraySet<String> loadedCache = FastJsonConverUtil.JsonToObject(content,ArraySet.class);
            if (loadedCache != null) {
                noticeShops = loadedCache;
            }
        } catch (Exception e) {
            noticeShops = new ArraySet<String>(maxSize);
            e.printStackTrace();
        }

    }
    private void loadSpecialNoticeShops() {
        String content = FileUtils.loadString(AppUtil.getAppContext(),specialNoticeCacheKey);
        specialNoticeShops = new ArraySet<String>(maxSize);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            ArraySet<String> loadedCache = FastJsonConverUtil.JsonToObject(content,ArraySet.class);
            if (loadedCache != null) {
                specialNoticeShops = loadedCache;
            }
        } catch (Exception e) {
            specialNoticeShops = new ArraySet<String>(maxSize);
            e.printStackTrace();
        }
    }
    private void saveNoticeShops(ArraySet<String> cache) {
        try {
            FileUtils.saveString(AppUtil.getAppContext(),noticeCacheKey,FastJsonConverUtil.ObjectToJsonString(cache));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void saveSpecialNoticeShops(ArraySet<String> cache) {
        try {
            FileUtils.saveString(AppUtil.getAppContext(),specialNoticeCacheKey,FastJsonConverUtil.ObjectToJsonString(cache));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * True means the shop has not been recorded yet; a null or empty ID never triggers a notice.
     */
    public boolean shouldNotice(String shopId) {
        if (TextUtils.isEmpty(shopId)) {
            return false;
        }
        return !noticeShops.contains(shopId);
    }
    public boolean shouldSpecialNotice(String shopId) {
        if (TextUtils.isEmpty(shopId)) {
            return false;
        }
        return !specialNoticeShops.contains(shopId);
    }
    public void recordNoticeShop(String shopId) {
        addNoticeShop(shopId,noticeShops);
    }
    public void recordSpecialNoticeShop(String shopId) {
        addSpecialNoticeShop(shopId,specialNoticeShops);
    }

    private String lastShopId;
    private int sameShopCount;
    /**
     * shopId访问次数的更新
     * @param shopId 店铺id
     * @return 连续访问该店铺的次数
     */
    public int updateVisitCount(String shopId) {
        if (shopId == null || shopId.equals("")) {
            return sameShopCount;
        }
        // For example, the sequence A, A, B, B, B returns 1, 2, 1, 2, 3. A null or empty ID
        // returns the current count without changing it.
        if (lastShopId != null && lastShopId.equals(shopId)) {
            sameShopCount ++;
        } else {
            sameShopCount = 1;
        }
        lastShopId = shopId;
        return sameShopCount;
    }
}
