package com.jalnelix.android.wdb.talk.ui.event.action;

/**
 * 长按菜单里的“删除”：enable 为 true 时菜单里才有这一项
 */
public interface Delete {

    boolean enableDelete();

    void delete();
}
