package com.jalnelix.android.wdb.homepage.result;

import com.alibaba.fastjson.JSONArray;
import com.jalnelix.android.wdb.homepage.model.ShortVideoHeaderModel;

import java.io.Serializable;

/**
 * The first page of the short video list together with its header card.
 */
public class ShortVideoResult2 implements Serializable {
    public ShortVideoHeaderModel headerData;
    public JSONArray feedDataList;
    public String traceId;
    public int tabType;

    private ShortVideoListResult formatData;

    /**
     * Parses the cards into the list result that getFormatData hands out.
     */
    public void parseVideoListData(boolean isFirstTab) {
        ShortVideoListResult result = new ShortVideoListResult();
        result.tabType = tabType;
        result.traceId = traceId;
        result.feedDataList = feedDataList;
        formatData = result.getFinalResult(isFirstTab);
    }

    public ShortVideoListResult getFormatData() {
        return formatData;
    }
}
