package com.jalnelix.android.wdb.melrelor.bean.request;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class ReqLiveTweetRequest implements Serializable {
    public String id;
    public int times;

}
