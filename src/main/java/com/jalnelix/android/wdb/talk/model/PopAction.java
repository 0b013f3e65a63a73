package com.jalnelix.android.wdb.talk.model;

/**
 * An action of a message's long-press menu: its code, which orders the menu and picks the
 * handler, and the name shown and tracked for it.
 */
public enum PopAction {
    QUOTE(1, "引用"),
    RECALL(2, "撤回"),
    DELETE(3, "删除"),
    SAVE(4, "保存");

    private final int action;
    public final String actionName;

    PopAction(int action, String actionName) {
        this.action = action;
        this.actionName = actionName;
    }

    public int action() {
        return action;
    }
}
