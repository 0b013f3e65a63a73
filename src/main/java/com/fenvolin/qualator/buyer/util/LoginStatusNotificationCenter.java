package com.fenvolin.qualator.buyer.util;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Login status changes for pages. A listener holds a slot from its creation (register, attach, activate:
 * each call adds one hold) and gets changes live while it holds two (created and started); with one hold
 * the latest change waits in its slot until the page reads it (getStatus, getLatestStatus,
 * getPendingStatus), which resets it to NONE. An observer keeps a slot between registerLoginStatusFlag
 * and unRegisterLoginStatusFlag (read by pullLoginStatus) and gets changes live between registerObserver
 * and unRegisterObserver.
 */
public final class LoginStatusNotificationCenter {

    public enum STATUS {
        NONE,
        LOGIN_STATUS,
        LOGOUT_STATUS
    }

    /** Pages with the onLoginStatusChanged callback. */
    public interface LoginStatusListener {
        default void onLoginStatusChanged(STATUS status) {
        }
    }

    /** Pages with the observe callback. */
    public interface LoginStatusObserver {
        void observe(STATUS status);
    }

    private static final class Slot {
        int holds;
        STATUS pending = STATUS.NONE;
    }

    private static final LoginStatusNotificationCenter INSTANCE = new LoginStatusNotificationCenter();

    private final Map<Object, Slot> slots = new IdentityHashMap<>();

    private final List<LoginStatusObserver> liveObservers = new ArrayList<>();

    private LoginStatusNotificationCenter() {
    }

    public static LoginStatusNotificationCenter getInstance() {
        return INSTANCE;
    }

    private synchronized void hold(Object page) {
        if (page == null) {
            return;
        }
        Slot slot = slots.get(page);
        if (slot == null) {
            slot = new Slot();
            slots.put(page, slot);
        }
        slot.holds++;
    }

    private synchronized void release(Object page) {
        Slot slot = slots.get(page);
        if (slot == null) {
            return;
        }
        slot.holds--;
        if (slot.holds <= 0) {
            slots.remove(page);
        }
    }

    private synchronized STATUS consume(Object page) {
        Slot slot = slots.get(page);
        if (slot == null) {
            return STATUS.NONE;
        }
        STATUS status = slot.pending;
        slot.pending = STATUS.NONE;
        return status;
    }

    public void register(LoginStatusListener listener) {
        hold(listener);
    }

    public void unregister(LoginStatusListener listener) {
        release(listener);
    }

    public void attach(LoginStatusListener listener) {
        hold(listener);
    }

    public void detach(LoginStatusListener listener) {
        release(listener);
    }

    public void activate(LoginStatusListener listener) {
        hold(listener);
    }

    public void deactivate(LoginStatusListener listener) {
        release(listener);
    }

    public STATUS getStatus(LoginStatusListener listener) {
        return consume(listener);
    }

    public STATUS getLatestStatus(LoginStatusListener listener) {
        return consume(listener);
    }

    public STATUS getPendingStatus(LoginStatusListener listener) {
        return consume(listener);
    }

    public void registerLoginStatusFlag(LoginStatusObserver observer) {
        hold(observer);
    }

    public void unRegisterLoginStatusFlag(LoginStatusObserver observer) {
        release(observer);
    }

    public synchronized void registerObserver(LoginStatusObserver observer) {
        if (observer != null && !liveObservers.contains(observer)) {
            liveObservers.add(observer);
        }
    }

    public synchronized void unRegisterObserver(LoginStatusObserver observer) {
        liveObservers.remove(observer);
    }

    public STATUS pullLoginStatus(LoginStatusObserver observer) {
        return consume(observer);
    }

    /**
     * Started pages get the status now; the others keep it for their next read.
     */
    public void notify(STATUS status) {
        List<LoginStatusListener> liveListeners = new ArrayList<>();
        List<LoginStatusObserver> observers;
        synchronized (this) {
            observers = new ArrayList<>(liveObservers);
            for (Map.Entry<Object, Slot> entry : slots.entrySet()) {
                Object page = entry.getKey();
                Slot slot = entry.getValue();
                if (page instanceof LoginStatusObserver && observers.contains(page)) {
                    slot.pending = STATUS.NONE;
                } else if (page instanceof LoginStatusListener && slot.holds >= 2) {
                    slot.pending = STATUS.NONE;
                    liveListeners.add((LoginStatusListener) page);
                } else {
                    slot.pending = status;
                }
            }
        }
        for (LoginStatusListener listener : liveListeners) {
            listener.onLoginStatusChanged(status);
        }
        for (LoginStatusObserver observer : observers) {
            observer.observe(status);
        }
    }
}
