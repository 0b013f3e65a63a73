package com.fenvolin.qualator.buyer.model.box;

/**
 * OK equals 0, the value an unset int field already holds. DELETED is the only negative value.
 */
public class MessageStatus {

    // 默认标记，未处理
    public static final int OK = 0;

    //置为已读
    public static final int MARKREAD = 1;

    //数据库已删除的
    public static final int DELETED = -1;

    public static final int REFERENCE_DELETED = 2;

}
