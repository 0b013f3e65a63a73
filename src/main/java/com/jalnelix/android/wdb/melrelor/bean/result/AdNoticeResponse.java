package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class AdNoticeResponse implements Serializable {
    private String operateZone1;

    public String getOperateZone1() {
        return operateZone1;
    }

    public void setOperateZone1(String operateZone1) {
        this.operateZone1 = operateZone1;
    }
}
