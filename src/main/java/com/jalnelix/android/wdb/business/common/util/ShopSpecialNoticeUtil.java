/*
 * Remembers, in a persisted set of at most 20 shop ids, which shops should no longer get the
 * special-follow notice. The lazily created singleton loads the set from storage once, in its
 * constructor. checkShowSpecialFollowNotice answers from memory, and each addShopId writes the
 * whole set back as JSON.
 */
package com.jalnelix.android.wdb.business.common.util;

import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FileUtils;

public class ShopSpecialNoticeUtil {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully constructed object.
     */
    private static volatile ShopSpecialNoticeUtil instance;

    private ShopSpecialNoticeUtil(){
        loadCache();
    }
    public static ShopSpecialNoticeUtil getInstance(){
        if(instance == null) {
            synchronized (ShopSpecialNoticeUtil.class) {
                if (instance == null) {
                    instance = new ShopSpecialNoticeUtil();
                }
            }
        }
        return instance;
    }

    private final int MAX_CACHE_SIZE = 20;
    private final String KEY_CACHE_SHOP_NOTICE = "special_follow_shop_cache";

    /**
     * Has no initializer, so the set that loadCache assigns in the constructor is not overwritten
     * afterwards.
     */
    private ArraySet<String> shopIdCache;

    /**
     * 添加 shopId，超过 20 个时移除索引 0 处的元素（若其为刚添加的 shopId，则移除索引 1 处的元素）
     *
     * @param shopId 最新添加的shopId
     */
    private void addShopId(String shopId, ArraySet<String> cache) {
        // ArraySet orders entries by hash, not by insertion, so index 0 is the lowest-hash entry
        // rather than the oldest. If the 21st id itself lands at index 0, index 1 is removed so
        // that the new id stays. A duplicate add leaves the size unchanged but still saves.
        cache.add(shopId);
        if (cache.size() > MAX_CACHE_SIZE) {
            cache.remove(shopId.equals(cache.valueAt(0)) ? cache.valueAt(1) : cache.valueAt(0));
        }
        saveCache(cache);
    }

    private void loadCache() {
        String cacheStr = FileUtils.loadString(AppUtil.getAppContext(), KEY_CACHE_SHOP_NOTICE);
        shopIdCache = new ArraySet<>(MAX_CACHE_SIZE);
        // Missing or empty storage leaves an empty set, and a value that fails to parse is
        // replaced by an empty set too.
        if (TextUtils.isEmpty(cacheStr)) {
            return;
        }
        try {
            ArraySet<String> cache = FastJsonConverUtil.JsonToObject(cacheStr, ArraySet.class);
            if (cache != null) {
                shopIdCache = cache;
            }
        } catch (Exception e) {
            shopIdCache = new ArraySet<>(MAX_CACHE_SIZE);
            e.printStackTrace();
        }
    }

    private void saveCache(ArraySet<String> cache) {
        try {
            String str = FastJsonConverUtil.ObjectToJsonString(cache);
            FileUtils.saveString(AppUtil.getAppContext(), KEY_CACHE_SHOP_NOTICE, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean checkShowSpecialFollowNotice(String shopId) {
        if (TextUtils.isEmpty(shopId)) {
            return false;
        }
        // true means the shop is not in the set yet; an empty id never shows the notice.
        return !shopIdCache.contains(shopId);
    }

    public void addShopId(String shopId) {
        if (TextUtils.isEmpty(shopId)){
            return;
        }
        addShopId(shopId,shopIdCache);
    }
}
