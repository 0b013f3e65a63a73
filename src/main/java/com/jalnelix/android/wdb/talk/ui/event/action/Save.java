package com.jalnelix.android.wdb.talk.ui.event.action;

/**
 * 长按菜单里的“保存”：enable 为 true 时菜单里才有这一项
 */
public interface Save {

    boolean enableSave();

    void save();

    void addSaveMenuItem();
}
