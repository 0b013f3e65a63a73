/*
 * Holds six on/off switches, all false by default, set directly, through the six-argument
 * constructor, or parsed from a JSON string whose keys match the field names.
 */
package com.dalririo.android.lib.sentry

import android.text.TextUtils
import org.json.JSONObject
import java.io.Serializable

class SentryBuilder : Serializable {
    var bEnableMemoryDumpEnable = false
    var bEnableFDDumpEnable = false
    var bEnableOomTask = false
    var bEnableProcessInfoWatchTask = false
    var bEnableRegionSpace = false
    var userShark = false

    constructor() {}

    /**
     * An empty string skips parsing and leaves every switch false. getBoolean throws on a missing
     * or non-boolean key, and keys are read in field order, so on failure the earlier switches
     * keep their parsed values and the later ones stay false; for example, if only the first two
     * keys exist, only those two can be true.
     */
    constructor(value: String) {
        if (!TextUtils.isEmpty(value)) {
            try {
                val obj = JSONObject(value)
                bEnableMemoryDumpEnable = obj.getBoolean("bEnableMemoryDumpEnable")
                bEnableFDDumpEnable = obj.getBoolean("bEnableFDDumpEnable")
                bEnableOomTask = obj.getBoolean("bEnableOomTask")
                bEnableProcessInfoWatchTask = obj.getBoolean("bEnableProcessInfoWatchTask")
                bEnableRegionSpace = obj.getBoolean("bEnableRegionSpace")
                userShark = obj.getBoolean("userShark")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    constructor(bEnableMemoryDumpEnable: Boolean, bEnableFDDumpEnable: Boolean, bEnableOomTask: Boolean,
                bEnableProcessInfoWatchTask: Boolean, bEnableRegionSpace: Boolean, userShark: Boolean) {
        this.bEnableMemoryDumpEnable = bEnableMemoryDumpEnable
        this.bEnableFDDumpEnable = bEnableFDDumpEnable
        this.bEnableOomTask = bEnableOomTask
        this.bEnableProcessInfoWatchTask = bEnableProcessInfoWatchTask
        this.bEnableRegionSpace = bEnableRegionSpace
        this.userShark = userShark
    }
}
