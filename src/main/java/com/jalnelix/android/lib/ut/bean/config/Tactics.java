/*
 * Two upload modes as an enum: BATCH and INSTANT.
 */
package com.jalnelix.android.lib.ut.bean.config;

@SuppressWarnings("unused")
public enum  Tactics{

    BATCH, INSTANT
}
