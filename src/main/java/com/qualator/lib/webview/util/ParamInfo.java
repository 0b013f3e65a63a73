/*
 * Pairs an event name from UT_NAME with a string map of its parameters; put adds or replaces a
 * value by key in an ArrayMap created with each instance.
 */
package com.qualator.lib.webview.util;

import androidx.collection.ArrayMap;

import java.util.Map;

public class ParamInfo {
    /**
     * 用户描述事件的参数的名字枚举
     */
    public enum UT_NAME {
        /**
         * 页面加载结束
         */
        UT_PAGE_FINISH,
        /**
         * 页面加载错误
         */
        UT_PAGE_ERROR,
        /**
         * WEBVIEW方法回调
         */
        UT_ON_JSPROMPT
    }

    public UT_NAME mParamName;

    public Map<String, String> mParamMap;

    public ParamInfo(UT_NAME utName){
        mParamName = utName;
        mParamMap = new ArrayMap<>();
    }

    public void put(String key, String value){
        mParamMap.put(key, value);
    }
}
