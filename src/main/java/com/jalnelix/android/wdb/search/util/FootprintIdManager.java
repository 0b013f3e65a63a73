/*
 * Holds one id per process in a lazily created singleton: the first read builds it from
 * WDUT.getCUIDSync() and the current time in milliseconds, later reads return the same value, and
 * a reset makes the next read build a fresh one.
 */
package com.jalnelix.android.wdb.search.util;

import android.text.TextUtils;

import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.ut.WDUT;

/**
 * 获取浏览足迹ID
 */
public class FootprintIdManager {

    private String footprintId;
    private static FootprintIdManager instance;

    public static synchronized FootprintIdManager getInstance() {
        if (instance == null) {
            instance = new FootprintIdManager();
        }
        return instance;
    }

    private FootprintIdManager() {
    }

    /**
     * 获取ID
     */
    public String getFootprintId() {
        if (TextUtils.isEmpty(footprintId)) {
            footprintId = WDUT.getCUIDSync() + "_" + System.currentTimeMillis();
            LogUtil.getLogger().d("FootprintId  generate:" + footprintId);
        }
        LogUtil.getLogger().d("FootprintId getFootprintId :" + footprintId);
        return footprintId;
    }

    /**
     * 重置ID
     */
    public void resetFootprintId() {
        // Empty rather than null still counts as unset for TextUtils.isEmpty, so the next
        // getFootprintId regenerates the id.
        footprintId = "";
        LogUtil.getLogger().d("FootprintId resetFootprintId:" + footprintId);
    }
}
