package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class BeFansBean implements Serializable {
    private boolean qualified;
    private String goPage;

    public boolean getQualified() {
        return qualified;
    }

    public void setQualified(boolean qualified) {
        this.qualified = qualified;
    }

    public String getGoPage() {
        return goPage;
    }

    public void setGoPage(String goPage) {
        this.goPage = goPage;
    }
}
