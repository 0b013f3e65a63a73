package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;
import java.util.List;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class HelpSortBean implements Serializable {
    /**
     * The viewers who helped the room, best first.
     */
    private List<HelpSortItem> list;

    public List<HelpSortItem> getList() {
        return list;
    }

    public void setList(List<HelpSortItem> list) {
        this.list = list;
    }
}
