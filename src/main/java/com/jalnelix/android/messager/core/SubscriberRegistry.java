/*
 * Tracks live receiver objects, grouped by their exact runtime class. Each object is held through
 * a weak reference, so it can be garbage-collected without an unregister call. Cleared entries are
 * pruned whenever the same class registers or unregisters. All public methods synchronize on the
 * registry. The lists are copy-on-write, so callers can iterate a list from getRegistrations while
 * other threads change it.
 */
package com.jalnelix.android.messager.core;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriberRegistry {

    /**
     * Keyed by getClass(), not by declared types, so a subclass instance lands in its own list.
     */
    private final ArrayMap<Class<?>, CopyOnWriteArrayList<Registration>> registrations = new ArrayMap<>();

    public synchronized void register(Object object) {
        register(object, Registration.DEFAULT_ROUTE);
    }

    public synchronized void register(Object object, String route) {
        if (TextUtils.isEmpty(route)) {
            route = Registration.DEFAULT_ROUTE;
        }
        Registration registration = new Registration(object, route);
        Class<?> type = object.getClass();
        // The first object of a class creates the list and returns without the pruning pass or the
        // log.
        CopyOnWriteArrayList<Registration> list = this.registrations.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            list.add(registration);
            this.registrations.put(type, list);
        } else {
            int size = list.size();
            List<Registration> removes = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                Registration r = list.get(i);
                if (r == null || r.target == null) continue;
                Object target = r.target.get();
                if (target == null) {
                    removes.add(r);
                } else if (object == target) {
                    return;
                }
            }
            // Dead entries are removed in one batch after the scan, then the new registration is
            // appended.
            list.removeAll(removes);
            list.add(registration);
            Log.e("messager", "register:" + object.getClass().getName());
        }
    }

    public synchronized void unregister(Object object) {
        unregister(object, Registration.DEFAULT_ROUTE);
    }

    /**
     * Removes only the entries for this exact object whose route matches. An empty route means the
     * default route. For example, an object registered under "a" stays registered after
     * unregister(object), because that call uses the default route.
     */
    public synchronized void unregister(Object object, String route) {
        Class<?> type = object.getClass();
        CopyOnWriteArrayList<Registration> list = registrations.get(type);
        if (list == null) {
            return;
        }
        List<Registration> removes = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Registration r = list.get(i);
            if (r == null) continue;
            Object target = r.target.get();
            if (target == null) {
                removes.add(r);
            } else {
                if (TextUtils.isEmpty(route)) {
                    route = Registration.DEFAULT_ROUTE;
                }
                if (object == target && route.equals(r.route)) {
                    removes.add(r);
                    Log.e("messager", "unregister:" + object.getClass().getName());
                }
            }
        }
        list.removeAll(removes);
    }

    /**
     * Returns the registry's own live list, not a copy, or null if the class never registered.
     */
    public synchronized CopyOnWriteArrayList<Registration> getRegistrations(Class<?> cls) {
        if (cls == null) {
            return null;
        }
        return registrations.get(cls);
    }


    public static class Registration {

        /**
         * Route used when the caller gives none or an empty one.
         */
        public static String DEFAULT_ROUTE = "default_route";
        public String route;
        public WeakReference<Object> target;

        public Registration(Object target, String route) {
            this.target = new WeakReference<>(target);
            this.route = route;
        }
    }
}
