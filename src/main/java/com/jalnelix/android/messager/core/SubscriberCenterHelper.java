/*
 * Reaches a generated host subscriber center class only through reflection, by class name. It
 * calls its static get and put methods and reads its static SUBSCRIBERS map, which is keyed by
 * class name. A bundle center is read the same way from a caller-supplied class name. Casting
 * failures, and any failure in the bundle read, come back as null.
 */
package com.jalnelix.android.messager.core;

import android.text.TextUtils;

import com.jalnelix.android.messager.common.Reflect;

import java.util.List;
import java.util.Map;

/**
 * Accesses the generated subscriber center classes through reflection.
 */
public class SubscriberCenterHelper {

    private static final String HOST_CENTER_CLASS = "com.jalnelix.android.messager_generate.MessagerHostSubscriberCenter";
    public static final String BUNDLE_CENTER_SUFFIX = ".MessagerBundleSubscriberCenter";

    public static List<Subscriber> getSubscribers(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        // Calls a static get(String) on the host center and passes null as the receiver.
        Object mapObj = Reflect.onClass(HOST_CENTER_CLASS).method("get", String.class).invoke(null, className);
        try {
            // The cast checks only that the result is a List. Its element type is not checked at
            // runtime, so a wrong element type shows up later, at use.
            return (List<Subscriber>) mapObj;
        } catch (Exception ignore) {
            return null;
        }
    }


    public static void addSubscriber(String className, Subscriber subscriber) {
        if (TextUtils.isEmpty(className) || subscriber == null) {
            return;
        }
        Reflect.onClass(HOST_CENTER_CLASS).method("put", String.class, Subscriber.class).invoke(null, className,
                subscriber);
    }

    public static Map<String, List<Subscriber>> getSubscriberMap() {
        Object mapObj = Reflect.onClass(HOST_CENTER_CLASS).field("SUBSCRIBERS").get(null);
        try {
            return (Map<String, List<Subscriber>>) mapObj;
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Counts the keys in the map, which are class names, not the subscriber entries in their
     * lists. It returns 0 when the map cannot be read as a Map.
     */
    public static int getSubscriberCount() {
        Map<String, List<Subscriber>> subscribers = getSubscriberMap();
        if (subscribers == null) {
            return 0;
        }
        return subscribers.size();
    }

    public static void ensureHostCenterLoaded() {
        try {
            // Class.forName also initializes the class, so its static initializers run before any
            // of the lookups above.
            Class.forName(HOST_CENTER_CLASS);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(
                    "the " + HOST_CENTER_CLASS + " did not generate success!");
        }
    }

    /**
     * Any failure, including an unknown class name, yields null instead of an exception.
     */
    public static Map<String, List<Subscriber>> getBundleSubscriberMap(String bundleCenterClassName) {
        try {
            Object mapObj = Reflect.onClass(bundleCenterClassName).field("SUBSCRIBERS").get(null);
            return (Map<String, List<Subscriber>>) mapObj;
        } catch (Exception ignore) {
            return null;
        }
    }

}
