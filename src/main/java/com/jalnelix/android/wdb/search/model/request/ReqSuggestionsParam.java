/*
 * Carries the typed keyword and three flags sent with a suggestion request.
 */
package com.jalnelix.android.wdb.search.model.request;

import java.io.Serializable;

/**
 * 输完次的SugGestion 请求参数
 */
public class ReqSuggestionsParam implements Serializable {
    /**
     * 输入词
     */
    public String keyword;

    public boolean queryFamiliarCount;

    /**
     * 是否需要排行榜
     */
    public boolean queryRankInfo;

    public boolean forceAllTab;
}
