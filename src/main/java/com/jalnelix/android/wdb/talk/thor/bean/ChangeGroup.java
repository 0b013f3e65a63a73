package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

/**
 * Posted as "EVENT_MENU_ACTION": action 1 opens the group menu beside the chat, 0 closes it;
 * a groupId also switches the chat to that group.
 */
public class ChangeGroup implements Serializable {
    public int action;
    public String groupId;
}
