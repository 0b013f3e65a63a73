package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class HistoryContent implements Serializable {
    private String cont;

    public String getCont() {
        return cont;
    }

    public void setCont(String cont) {
        this.cont = cont;
    }
}
