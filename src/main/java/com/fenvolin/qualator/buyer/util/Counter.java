package com.fenvolin.qualator.buyer.util;

import android.content.Intent;

import com.fenvolin.lib.im.IMContactManager;
import com.jalnelix.android.lib.popmenu.ICounter;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Unread counts by type ("box_msg" for the message box, "im_msg" for chats). Each change is broadcast
 * locally as com.fenvolin.action.COUNT_CHANGED with count_type, count and temp_msg (temporary-session
 * messages), which the tab badges follow. The pop-up menu asks it for the message count it shows.
 */
public class Counter implements ICounter {

    public static final String ACTION_COUNT_CHANGED = "com.fenvolin.action.COUNT_CHANGED";
    public static final String TYPE_BOX = "box_msg";
    public static final String TYPE_IM = "im_msg";

    private static final Counter INSTANCE = new Counter();

    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, Integer> temporaryCounts = new HashMap<>();
    private boolean boxChanged;

    /** The chat client's unread total, kept as the "im_msg" count. */
    public final IMContactManager.IUnreadCountChangeListener mUnreadCountChangeListener =
            new IMContactManager.IUnreadCountChangeListener() {
                @Override
                public void unReadCountChange(int unreadCount) {
                    setCount(TYPE_IM, unreadCount);
                }
            };

    private Counter() {
    }

    public static Counter getInstance() {
        return INSTANCE;
    }

    public synchronized int getCount(String type) {
        Integer count = counts.get(type);
        return count == null ? 0 : count;
    }

    public synchronized int getTemporaryCount(String type) {
        Integer count = temporaryCounts.get(type);
        return count == null ? 0 : count;
    }

    public void setCount(String type, int count) {
        setCount(type, count, getTemporaryCount(type));
    }

    /** Sets the count and the temporary-session count of a type, and tells the badges. */
    public void setCount(String type, int count, int temporaryCount) {
        synchronized (this) {
            int value = Math.max(0, count);
            int temporary = Math.max(0, temporaryCount);
            if (TYPE_BOX.equals(type) && (value != getCount(type) || temporary != getTemporaryCount(type))) {
                boxChanged = true;
            }
            counts.put(type, value);
            temporaryCounts.put(type, temporary);
        }
        sendCount(type);
    }

    /** Whether the message box has changed since it last refreshed; asking resets it. */
    public synchronized boolean boxCanFresh() {
        boolean changed = boxChanged;
        boxChanged = false;
        return changed;
    }

    /** Broadcasts the count of one type. */
    public void sendCount(String type) {
        Intent intent = new Intent(ACTION_COUNT_CHANGED);
        intent.putExtra("count_type", type);
        intent.putExtra("count", getCount(type));
        intent.putExtra("temp_msg", getTemporaryCount(type));
        AppUtil.getLocalBroadcastManager().sendBroadcast(intent);
    }

    /** The pop-up menu shows a message entry: its badge gets the message box count. */
    @Override
    public void toGetMsgNum(WDBPopMenuHelper.WDBMenu.MenuType type) {
        if (type == WDBPopMenuHelper.WDBMenu.MenuType.MSG || type == WDBPopMenuHelper.WDBMenu.MenuType.ALL) {
            sendCount(TYPE_BOX);
        }
    }

    /** Broadcasts every known count again. */
    public void sendAll() {
        String[] types;
        synchronized (this) {
            types = counts.keySet().toArray(new String[0]);
        }
        for (String type : types) {
            sendCount(type);
        }
    }
}
