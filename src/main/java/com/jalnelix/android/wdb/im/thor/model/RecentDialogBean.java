package com.jalnelix.android.wdb.im.thor.model;

/**
 * 会话长按菜单里的一项：操作号、文字，以及这次要不要显示
 */
public class RecentDialogBean {
    public final int action;
    public final String text;
    public boolean isShow;

    public RecentDialogBean(int action, String text) {
        this.action = action;
        this.text = text;
    }
}
