/*
 * Callback interface that hands the caller a cuid string through onReceive.
 */
package com.jalnelix.android.lib.ut;

import com.qualator.framework.annotation.Export;

@Export
public interface AccessCUIDCallback {
    /**
     * 返回cuid
     *
     * @param cuid cuid
     */
    void onReceive(String cuid);
}
