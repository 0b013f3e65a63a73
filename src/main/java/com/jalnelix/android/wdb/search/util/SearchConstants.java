/*
 * Shared key strings plus numeric type and request-code values, kept in one place so each caller
 * uses the same spelling.
 */
package com.jalnelix.android.wdb.search.util;

/**
 * 搜索模块使用的常量
 */
public class SearchConstants {

    /**
     * Key values are case-sensitive strings in mixed styles (camelCase, snake_case, a KEY_
     * prefix), so reads must use these constants rather than retyped literals.
     */
    public static final String SEARCH_KEY_EXTRA = "searchKey";

    public static final String SEARCH_TYPE_EXTRA = "searchType";

    public static final String IMG_ID_EXTRA = "imgId";

    public static final String TOP_PIC_URL_EXTRA = "top_pic_url";

    public static final String PIC_SPOOR_EXTRA = "picSpoor";

    public static final String SS_RESULTS_EXTRA = "SS_results";

    public static final int SEARCH_TYPE_0 = 0;

    public static final int SEARCH_TYPE_1 = 1;

    public static final int SEARCH_TYPE_2 = 2;

    public static final int REQUEST_CODE_10003 = 10003;


    public static final String TOPIC_LIST_CACHE_KEY = "topic_list_cache";

    public static final String SEARCH_HISTORY_CACHE_KEY = "KEY_SEARCH_HISTORY_CACHE";
}
