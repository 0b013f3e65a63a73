/*
 * Per-event reporting rates for successful and failed logs; both default to 100.
 */
package com.jalnelix.android.lib.ut.bean.config;

import com.qualator.framework.annotation.Export;

import java.io.Serializable;

@Export
public class Sampling implements Serializable {
    public int eventId;
    public int rateOfSuccess = 100; // 成功的上报概率，1-100
    public int rateOfFailed = 100;  // 失败的上报概率，1-100
}
