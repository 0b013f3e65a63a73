package com.fenvolin.lib.im;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the IM's events to the registered pages: each change of the unread count (a message came
 * in or was read) reaches them as onMessageChanged, on the main thread.
 */
public final class ImEventCenter implements IMContactManager.IUnreadCountChangeListener {

    private static final ImEventCenter INSTANCE = new ImEventCenter();

    private final List<ImEventListener> listeners = new CopyOnWriteArrayList<>();

    private ImEventCenter() {
    }

    public static ImEventCenter getInstance() {
        return INSTANCE;
    }

    public void register(ImEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        IMContactManager.addUnreadCountChangeListener(this);
    }

    public void unregister(ImEventListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            IMContactManager.removeUnreadCountChangeListener(this);
        }
    }

    @Override
    public void unReadCountChange(int unreadCount) {
        for (ImEventListener listener : listeners) {
            listener.onMessageChanged();
        }
    }
}
