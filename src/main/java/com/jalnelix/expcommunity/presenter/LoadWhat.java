package com.jalnelix.expcommunity.presenter;

/**
 * 列表请求
 */
public enum LoadWhat {
    /**
     * Kind of list request: reload from the start or fetch the next page.
     */
    REFRESH, // 刷新
    LOAD_MORE // 加载更多
}
