/*
 * Process-wide singleton that relays login and logout statuses to observers. On notifyStatus,
 * observers in the live list get observe() at once, and every other slot in statusMap stores the
 * status until consumeStatus returns it and resets the slot to NONE. Slots are keyed by
 * observer.toString(), so two observers with the same string share one slot. Every public method
 * synchronizes on the instance, and notifyStatus calls observe() while holding that lock.
 */
package com.jalnelix.expcommunity.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * description :登录状态变化通知中心
 */
public final class LoginStatusNotificationCenter {

    public enum STATUS {
        NONE, // 无
        LOGIN_STATUS, // 登录
        LOGOUT_STATUS; // 退出登录
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    public static final LoginStatusNotificationCenter instance = new LoginStatusNotificationCenter();

    public static LoginStatusNotificationCenter getInstance() {
        return instance;
    }

    private LoginStatusNotificationCenter() {
    }

    /**
     * One slot per observer that called initStatus or deactivate, holding the status it has not
     * yet consumed.
     */
    private Map<String, STATUS> statusMap = new HashMap<>();

    /**
     * A list, so adding the same observer twice makes it receive each notification twice; activate
     * checks for this, but addObserver does not.
     */
    private List<StatusObserver> observers = new ArrayList<>();

    public synchronized void clear() {
        statusMap.clear();
        observers.clear();
    }

    public synchronized void addObserver(StatusObserver observer) {
        observers.add(observer);
    }

    public synchronized void removeObserver(StatusObserver observer) {
        observers.remove(observer);
    }

    /**
     * Also discards any status still pending for that key.
     */
    public synchronized void initStatus(StatusObserver observer) {
        String key = observer.toString();
        statusMap.put(key, STATUS.NONE);
    }

    public synchronized void removeStatus(StatusObserver observer) {
        String key = observer.toString();
        statusMap.remove(key);
    }

    public synchronized STATUS consumeStatus(StatusObserver observer) {
        String key = observer.toString();
        // An observer with no slot always gets NONE.
        if (statusMap.containsKey(key)) {
            STATUS status = statusMap.get(key);
            // A null, which notifyStatus(null) can store, is reported as NONE.
            if (status != null) {
                updateStatus(observer, STATUS.NONE);
            } else {
                status = STATUS.NONE;
            }
            return status;
        } else {
            return STATUS.NONE;
        }
    }

    /**
     * Not synchronized itself; it is only called from consumeStatus, which already holds the lock.
     * It writes only keys that already exist.
     */
    private void updateStatus(StatusObserver observer, STATUS status) {
        String key = observer.toString();
        if (statusMap.containsKey(key)) {
            statusMap.put(key, status);
        }
    }

    public synchronized void notifyStatus(STATUS status) {
        // Records which keys received the status live, so their slots are cleared rather than
        // filled.
        Set<String> hitSet = new HashSet<>();
        if (observers.size() > 0) {
            for (StatusObserver observer : observers) {
                observer.observe(status);
                hitSet.add(observer.toString());
            }
        }

        if (statusMap.size() > 0) {
            // Example: A is live, B is stopped, and both have slots; after
            // notifyStatus(LOGIN_STATUS), A has been called and its slot is NONE, while B's slot
            // holds LOGIN_STATUS until B consumes it.
            List<String> keys = new ArrayList<>(statusMap.keySet());
            for (String _key : keys) {
                if (!hitSet.contains(_key)) {
                    statusMap.put(_key, status);
                } else {
                    // Already delivered live, so the slot is cleared to stop a second delivery on
                    // the next consume.
                    statusMap.put(_key, STATUS.NONE);
                }
            }
        }
    }

    /**
     * The observer gets statuses live again (it stays registered while stopped).
     */
    public synchronized void activate(StatusObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * The observer stops getting statuses live; from now on they wait in its slot.
     */
    public synchronized void deactivate(StatusObserver observer) {
        // Creates the slot if absent and discards any status already pending in it.
        observers.remove(observer);
        statusMap.put(observer.toString(), STATUS.NONE);
    }

    /**
     * The status that arrived while the observer was inactive, delivered once.
     */
    public synchronized STATUS getPendingStatus(StatusObserver observer) {
        return consumeStatus(observer);
    }

    public interface StatusObserver {

        /**
         * Called on the thread that calls notifyStatus, while the center's lock is held.
         */
        void observe(STATUS status);
    }
}
