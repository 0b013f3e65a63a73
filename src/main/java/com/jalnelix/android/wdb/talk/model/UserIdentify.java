/*
 * Member roles mapped to integer codes, which GroupState compares by equality with its identify
 * field.
 */
package com.jalnelix.android.wdb.talk.model;

public enum UserIdentify {
    GROUP_OWNER(9999),//群主
    ADMIN(5000),//管理员
    ROBOT(1000),
    NORMAL(0);//群成员


    int code;

    private UserIdentify(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
