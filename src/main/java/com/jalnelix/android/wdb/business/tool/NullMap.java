/*
 * HashMap whose put silently drops null values and empty strings, leaving any existing mapping for
 * that key unchanged.
 */
package com.jalnelix.android.wdb.business.tool;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 添加到其中的数据为空时将不被添加
 */
public class NullMap<K, V> extends HashMap<K, V> {
    public NullMap() {
        super();
    }

    public NullMap(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public V put(K key, V value) {
        // For a dropped value, put returns that value rather than the previous mapping, so its
        // result differs from HashMap's for such calls.
        if (!checkNull(value)) {
            return super.put(key, value);
        }
        return value;
    }

    private boolean checkNull(V value) {
        if (value == null) {
            return true;
        } else if (value instanceof String) {
            return TextUtils.isEmpty((String) value);
        } else {
            return false;
        }
    }
}
