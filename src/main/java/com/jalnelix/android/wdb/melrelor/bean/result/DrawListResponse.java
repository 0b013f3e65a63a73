package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;
import java.util.List;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class DrawListResponse implements Serializable {
    private List<DrawListItem> list;

    public List<DrawListItem> getList() {
        return list;
    }

    public void setList(List<DrawListItem> list) {
        this.list = list;
    }
}
