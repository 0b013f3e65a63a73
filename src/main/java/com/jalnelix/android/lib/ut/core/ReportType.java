/*
 * The two ways an event can be reported: immediately, or as part of a batch.
 */
package com.jalnelix.android.lib.ut.core;

import com.qualator.framework.annotation.Export;

import java.io.Serializable;

@Export
public enum ReportType implements Serializable {
    /**
     * 立即上报
     */
    IMMEDIATELY,

    /**
     * 批量上报, 首选
     */
    BATCH
}
