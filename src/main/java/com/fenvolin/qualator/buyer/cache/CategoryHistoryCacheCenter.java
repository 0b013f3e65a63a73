/*
 * Serializable types for a category history cache. CacheData wraps a list of CacheBean entries
 * whose equality and hash depend on value alone.
 */
package com.fenvolin.qualator.buyer.cache;

import android.text.TextUtils;

import com.facebook.common.util.HashCodeUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 类型历史缓存使用中心
 */
public class CategoryHistoryCacheCenter {
    public static final class CacheBean implements Serializable{
        /**
         * 展示值=传参|展示status
         */
        public String value;
        /**
         * 是否展示百分比
         */
        public boolean status;

        public String linkUrl;

        /**
         * Compares by value only and ignores status and linkUrl, so list lookups and removals
         * match any bean with the same value.
         */
        @Override
        public boolean equals(Object o) {
            //判断类型是否一致
            if (!(o instanceof CacheBean)) {
                //如果类型非一致，默认不覆盖，先不管
                return false;
            }

            // Null and empty values count as equal to each other.
            if (TextUtils.isEmpty(this.value) && TextUtils.isEmpty(((CacheBean) o).value)) {
                return true;
            }

            return String.valueOf(this.value).equals(((CacheBean) o).value);
        }

        /**
         * Derived from value alone to stay consistent with equals.
         */
        @Override
        public int hashCode() {
            return HashCodeUtil.hashCode(this.value);
        }
    }

    public static final class CacheData implements Serializable{
        /**
         * 缓存数据
         */
        public ArrayList<CacheBean> data = new ArrayList<>();
    }

}
