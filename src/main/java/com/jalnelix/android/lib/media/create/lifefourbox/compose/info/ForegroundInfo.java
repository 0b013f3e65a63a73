/*
 * Foreground parameters, with exactly the fields and JSON keys of ElementInfo.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.compose.info;

/**
 * 前景参数
 */
public class ForegroundInfo extends ElementInfo {

    public ForegroundInfo() {
        super();
    }
}
