/*
 * Tracks registered caller objects through weak references, grouped by exact runtime class, each
 * entry pairing one object with one route. register adds an entry unless the same instance already
 * holds that route, pruning entries whose object was collected; unregister removes an instance's
 * entries by route. The lists are CopyOnWriteArrayList, so a reader iterating a returned list sees
 * a stable snapshot while the store changes it.
 */
package com.jalnelix.android.messager.core;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallerStore {

    /**
     * Keyed by caller.getClass(), so all instances of one class share a list; a class key stays
     * once added, even when its list becomes empty.
     */
    private final ArrayMap<Class<?>, CopyOnWriteArrayList<CallerRef>> callers;

    public CallerStore() {
        callers = new ArrayMap<>();
    }

    public static class CallerRef {

        /**
         * Used when no route is given; unregistering with it removes every route of that instance.
         */
        public static String defaultRoute = "default_route";

        /**
         * Weak, so registering does not keep the caller alive; readers must handle get() returning
         * null.
         */
        public WeakReference<Object> target;
        public String route;

        public CallerRef(Object target, String route) {
            this.target = new WeakReference<>(target);
            this.route = route;
        }
    }

    public synchronized void register(Object caller) {
        register(caller, CallerRef.defaultRoute);
    }

    public synchronized void register(Object caller, String route) {
        // A null or empty route is stored as the default route.
        if (TextUtils.isEmpty(route)) {
            route = CallerRef.defaultRoute;
        }
        CallerRef callerRef = new CallerRef(caller, route);
        // The caller must be non-null, as getClass() is called on it.
        CopyOnWriteArrayList<CallerRef> callerRefs = callers.get(caller.getClass());
        //如果当前caller没注册过
        if (null == callerRefs) {
            callerRefs = new CopyOnWriteArrayList<>();
            callerRefs.add(callerRef);
            callers.put(caller.getClass(), callerRefs);
            return;
        }

        //去重，以及移除已不存在的引用
        int size = callerRefs.size();
        List<CallerRef> callerRefsToRemove = new ArrayList<>();
        // One pass collects dead entries and looks for a duplicate: the same instance (identity,
        // not equals) with the same route returns at once, leaving dead entries in place for a
        // later call.
        for (int i = 0; i < size; i++) {
            CallerRef ref = callerRefs.get(i);
            if (null == ref) {
                continue;
            }
            WeakReference<Object> objectWeakReference = ref.target;
            if (null == objectWeakReference) {
                continue;
            }
            final Object get = objectWeakReference.get();
            //如果弱引用没有强引用，则将其从列表中删除
            if (null == get) {
                callerRefsToRemove.add(ref);
                continue;
            }
            //如果弱引用与注册的caller是同一对象
            if (caller == get) {
                //如果注册的路由也相同，就是注册过了
                if (route.equals(ref.route)) {
                    return;
                }
            }
        }
        // Removal happens after the loop so the indexes the loop walks stay valid.
        callerRefs.removeAll(callerRefsToRemove);

        //添加当前引用
        callerRefs.add(callerRef);
        Log.e("devuser", "register:" + caller.getClass().getName());
    }

    public synchronized void unregister(Object caller) {
        unregister(caller, CallerRef.defaultRoute);
    }

    public synchronized void unregister(Object caller, String route) {
        // Unlike register, an empty route is not replaced here; it and the default route both
        // remove every entry of this instance, other routes only the matching one. Example: with x
        // under "a" and "b", unregister(x, "a") leaves "b", unregister(x) leaves none.
        CopyOnWriteArrayList<CallerRef> callerRefs = callers.get(caller.getClass());
        if (null == callerRefs) {
            return;
        }

        //需要删除的引用
        List<CallerRef> callerRefsToRemove = new ArrayList<>();

        //遍历callerRefs，并将caller匹配的、已经不存在的引用加入到callerRefsToRemove
        int size = callerRefs.size();
        for (int i = 0; i < size; i++) {
            CallerRef ref = callerRefs.get(i);
            if (null == ref) {
                continue;
            }
            Object get = ref.target.get();
            // Collected objects are pruned here too, whatever the route.
            if (null == get) {
                //弱引用已失效，移除
                callerRefsToRemove.add(ref);
                continue;
            }

            //如果弱引用指向的对象一样
            if (caller == get) {
                //如果路由没有
                if (TextUtils.isEmpty(route)) {
                    callerRefsToRemove.add(ref);
                    Log.e("devuser", "unregister:" + caller.getClass().getName());
                    continue;
                }
                //如果注销的是默认的route，所有路由都移除
                if (route.equals(CallerRef.defaultRoute)) {
                    callerRefsToRemove.add(ref);
                    Log.e("devuser", "unregister:" + caller.getClass().getName());
                    continue;
                }
                //如果路由相同，就移除
                if (route.equals(ref.route)) {
                    callerRefsToRemove.add(ref);
                    Log.e("devuser", "unregister:" + caller.getClass().getName());
                }
            }
        }

        //删除符合条件的
        callerRefs.removeAll(callerRefsToRemove);
    }

    /**
     * Synchronized. Returns the live list, or null for a null or unknown class.
     */
    public synchronized CopyOnWriteArrayList<CallerRef> findCallers(Class<?> caller) {
        if (null == caller) {
            return null;
        }
        return callers.get(caller);
    }
}
