/*
 * Cloneable type/version pair that is compared by value and used within this package.
 */
package com.jalnelix.android.lib.vdynamic.config;

import java.io.Serializable;

class DynamicHeadItem implements Serializable, Cloneable {
    // 字段名即JSON中的键：t为配置类型，v为版本号
    public int t;
    public long v;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DynamicHeadItem)) {
            return false;
        }
        DynamicHeadItem item = (DynamicHeadItem) o;
        if (item.t == this.t && item.v == this.v) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + t;
        // The cast keeps only the low 32 bits of v; for example, t=1 and v=2 hash to
        // (17*31+1)*31+2 = 16370.
        result = 31 * result + (int) v;
        return result;
    }

    @Override
    public DynamicHeadItem clone() {
        DynamicHeadItem item = null;
        try {
            // A field-by-field copy is enough because both fields are primitives.
            item = (DynamicHeadItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return item;
    }
}
