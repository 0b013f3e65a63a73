package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;
import java.util.List;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class AdNoticeResponse implements Serializable {
    private List<AdNoticeItem> operateZone1;

    public List<AdNoticeItem> getOperateZone1() {
        return operateZone1;
    }

    public void setOperateZone1(List<AdNoticeItem> operateZone1) {
        this.operateZone1 = operateZone1;
    }
}
