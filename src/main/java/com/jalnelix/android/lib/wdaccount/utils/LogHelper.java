package com.jalnelix.android.lib.wdaccount.utils;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Turns a bridge call's JSON parameters into the Bundle the page event callback takes.
 */
public class LogHelper {

    public static Bundle convertJson(JSONObject param) {
        return ACLogger.convertParams(param);
    }
}
