package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;
import java.util.List;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class HistoryListBean implements Serializable {
    private List<HistoryContent> dataList;

    public List<HistoryContent> getDataList() {
        return dataList;
    }

    public void setDataList(List<HistoryContent> dataList) {
        this.dataList = dataList;
    }
}
