package com.fenvolin.lib.im.db.base;

/**
 * 聊天库的 SQLite 操作失败：type 为操作（1 插入、2 更新、3 删除、5 替换、6 其它），name 为操作名
 */
public class IMDBException extends Exception {

    private final int mType;
    private final String mName;

    public IMDBException(int type, String name, String message) {
        super(message);
        mType = type;
        mName = name;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }
}
