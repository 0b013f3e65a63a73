package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class SignResponse implements Serializable {
    private String uid;
    private String usersig;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsersig() {
        return usersig;
    }

    public void setUsersig(String usersig) {
        this.usersig = usersig;
    }
}
